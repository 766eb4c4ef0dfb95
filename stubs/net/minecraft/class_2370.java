// Stand-in for Minecraft's SimpleRegistry (class_2370): the registry implementation, in registration order.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class class_2370<T> implements class_2378<T> {
    private final String name;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> idOf = new IdentityHashMap<>();

    public class_2370(String name) {
        this.name = name;
    }

    synchronized void add(class_2960 id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in registry " + name);
        if (idOf.containsKey(value)) throw new IllegalStateException("Value registered twice in registry " + name + ": " + id);
        byId.put(id, value);
        idOf.put(value, id);
    }

    @Override
    public synchronized class_2960 method_10221(T value) {
        return idOf.get(value);
    }

    @Override
    public synchronized T method_63535(class_2960 id) {
        return id == null ? null : byId.get(id);
    }

    @Override
    public synchronized Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    @Override
    public synchronized boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    @Override
    public synchronized Set<class_2960> method_10235() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public synchronized Stream<T> method_10220() {
        return java.util.List.copyOf(byId.values()).stream();
    }

    @Override
    public Iterator<T> iterator() {
        return method_10220().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + name + "]";
    }
}

// Stand-in for Minecraft's SimpleRegistry (class_2370): the registry implementation, ids and values both ways.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_2370<T> implements class_2378<T> {
    private final String name;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> idOf = new IdentityHashMap<>();

    public class_2370(String name) {
        this.name = name;
    }

    /**
     * Nothing freezes this registry, so values can be added at any time, while the game's registry
     * throws once it is frozen.
     */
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
    public String toString() {
        return "Registry[" + name + "]";
    }
}

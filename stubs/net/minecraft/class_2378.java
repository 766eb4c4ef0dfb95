// Stand-in for Minecraft's Registry (class_2378): values registered under identifiers, looked up both ways.
package net.minecraft;

import java.util.Optional;

import org.jetbrains.annotations.Nullable;

public interface class_2378<T> {
    // The id of a registered value; null (or the default id) when it is not registered.
    @Nullable class_2960 method_10221(T value);

    // The value under id; null (or the default value) when there is none.
    @Nullable T method_63535(@Nullable class_2960 id);

    Optional<T> method_17966(@Nullable class_2960 id);

    // Throws IllegalStateException when the id or the value is already registered.
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        ((class_2370<V>) registry).add(id, value);
        return value;
    }
}

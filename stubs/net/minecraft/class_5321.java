// Stand-in for Minecraft's RegistryKey (class_5321): a value's id paired with the id of its registry; keys of
// equal ids are equal. The keys of the registries themselves are in class_7924.
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 value) {
    /** of(registry, id): the key of id in the registry that registry keys. */
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 value) {
        return new class_5321<>(registry.value, value);
    }
}

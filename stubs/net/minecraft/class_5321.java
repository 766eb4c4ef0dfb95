// Stand-in for Minecraft's RegistryKey (class_5321): a value's id within the registry of the given id;
// keys of equal ids are equal.
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 value) {}

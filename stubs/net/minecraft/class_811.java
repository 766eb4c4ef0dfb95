// Stand-in for Minecraft's item display context (class_811): where an item model is shown.
package net.minecraft;

public enum class_811 {
    field_4315,
    field_4322,
    field_4319
}

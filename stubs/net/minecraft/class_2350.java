// Stand-in for Minecraft's Direction (class_2350): the block face a hit lands on (only up is named).
package net.minecraft;

public enum class_2350 {
    field_11036
}

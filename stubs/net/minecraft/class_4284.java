// Stand-in for Minecraft's DataFixTypes (class_4284): which data fixes apply to a piece of saved data.
package net.minecraft;

public enum class_4284 {
    field_45077
}

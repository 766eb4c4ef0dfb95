// Stand-in for Minecraft's SoundCategory (class_3419): the volume channel a sound plays on.
package net.minecraft;

public enum class_3419 {
    field_15245
}

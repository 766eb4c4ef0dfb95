// Stand-in for Minecraft's block-entity render state (class_11954): the base fields filled each frame.
package net.minecraft;

public class class_11954 {
    /** Packed light at the block entity. */
    public int field_62676;
}

// Stand-in for Minecraft's model command renderer (class_11683); only its crumbling overlay type is named.
package net.minecraft;

public final class class_11683 {
    private class_11683() {}

    /** The block-breaking overlay passed to block-entity renderers (none in the stand-in host). */
    public static final class class_11792 {}
}

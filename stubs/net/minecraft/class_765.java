// Stand-in for Minecraft's LightmapTextureManager (class_765): packed light arithmetic.
package net.minecraft;

public final class class_765 {
    private class_765() {}

    /** Raises the block-light part of a packed light value to at least the given emission (0..15). */
    public static int method_62228(int light, int emission) {
        int block = Math.max((light & 0xFFFF) >> 4, emission);
        return (light & 0xFFFF0000) | (block << 4);
    }
}

// Stand-in for Minecraft's render pipelines (class_10799): the pipelines the GUI draws textures with.
// The holder and the pipeline it hands out are one class here.
package net.minecraft;

public final class class_10799 {
    /** Textured GUI quads. */
    public static final class_10799 field_56883 = new class_10799();

    private class_10799() {}
}

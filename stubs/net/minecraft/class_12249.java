// Stand-in for Minecraft's render layers (class_12249): the layer a custom submission draws into.
// The factory and the layer it hands out are one class here; a layer is its texture.
package net.minecraft;

public final class class_12249 {
    public final class_2960 texture;

    private class_12249(class_2960 texture) {
        this.texture = texture;
    }

    /** Textured entity geometry with cut-out transparency. */
    public static class_12249 method_75990(class_2960 texture) {
        return new class_12249(texture);
    }

    /** Textured, opaque entity geometry. */
    public static class_12249 method_75994(class_2960 texture) {
        return new class_12249(texture);
    }

    /** Lines (outlines). */
    public static class_12249 method_76015() {
        return new class_12249(null);
    }
}

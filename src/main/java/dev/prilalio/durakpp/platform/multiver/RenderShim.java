/*
 * Builds vertices for entity geometry and for box outlines by chaining the vertex consumer's
 * per-attribute calls. fillVertEntity writes one complete vertex. renderLineBox packs its color
 * once with channel and hands the twelve edges to line, which writes each edge as two vertices
 * that share the edge's unit direction as their normal.
 */
package dev.prilalio.durakpp.platform.multiver;

import net.minecraft.class_238;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

/** Vertex building whose spelling differs between game versions. */
public final class RenderShim {
    private RenderShim() {
    }

    /** One vertex of entity geometry: position, color, texture, overlay, light and normal. */
    public static void fillVertEntity(class_4588 buffer, class_4587.class_4665 pose, float x, float y, float z,
                                      float normalX, float normalY, float normalZ, float u, float v, int overlay,
                                      int light, int argb) {
        // Each call in the chain sets one attribute of the same vertex, in the order the doc
        // comment above lists them.
        buffer.method_56824(pose, x, y, z)
                .method_39415(argb)
                .method_22913(u, v)
                .method_22922(overlay)
                .method_60803(light)
                .method_60831(pose, normalX, normalY, normalZ);
    }

    /** The twelve edges of the box as line pairs, each with its direction as the normal. */
    public static void renderLineBox(class_4587.class_4665 pose, class_4588 buffer, class_238 box,
                                     float red, float green, float blue, float alpha) {
        // Each channel is clamped to 0..1, scaled to 0..255, rounded and packed as ARGB. For
        // example red 1, green 0.5, blue 0 and alpha 1 give 0xFFFF8000, because 0.5 × 255 = 127.5
        // rounds to 128.
        int argb = channel(alpha) << 24 | channel(red) << 16 | channel(green) << 8 | channel(blue);
        float x0 = (float) box.field_1323, y0 = (float) box.field_1322, z0 = (float) box.field_1321;
        float x1 = (float) box.field_1320, y1 = (float) box.field_1325, z1 = (float) box.field_1324;
        // Each pass draws the four-edge rectangle at one height, bottom then top, which gives
        // eight edges. The four calls after the loop add the vertical corner edges.
        for (float y : new float[] {y0, y1}) {
            line(pose, buffer, argb, x0, y, z0, x1, y, z0);
            line(pose, buffer, argb, x1, y, z0, x1, y, z1);
            line(pose, buffer, argb, x1, y, z1, x0, y, z1);
            line(pose, buffer, argb, x0, y, z1, x0, y, z0);
        }
        line(pose, buffer, argb, x0, y0, z0, x0, y1, z0);
        line(pose, buffer, argb, x1, y0, z0, x1, y1, z0);
        line(pose, buffer, argb, x1, y0, z1, x1, y1, z1);
        line(pose, buffer, argb, x0, y0, z1, x0, y1, z1);
    }

    private static void line(class_4587.class_4665 pose, class_4588 buffer, int argb,
                             float fromX, float fromY, float fromZ, float toX, float toY, float toZ) {
        float dx = toX - fromX, dy = toY - fromY, dz = toZ - fromZ;
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero-length edge, as on a flat box, keeps a zero normal instead of dividing by zero
        // into NaN components.
        if (length > 0) {
            dx /= length;
            dy /= length;
            dz /= length;
        }
        buffer.method_56824(pose, fromX, fromY, fromZ).method_39415(argb).method_60831(pose, dx, dy, dz);
        buffer.method_56824(pose, toX, toY, toZ).method_39415(argb).method_60831(pose, dx, dy, dz);
    }

    private static int channel(float value) {
        return Math.round(Math.clamp(value, 0.0f, 1.0f) * 255.0f);
    }
}

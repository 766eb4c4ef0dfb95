/*
 * Draws a dye-tinted border frame as four flat strips, each 0.075 wide, around a 2×2 area at
 * height 0.9425, just above the 0.938125 tabletop drawn by BlockEntityMinoTableRenderer.
 */
package dev.prilalio.durakpp.render;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.platform.multiver.RenderShim;

import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1767;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4608;

final class ColoredTableFrameRenderer {
    private static final class_2960 TEXTURE =
            Mino.vanillaId("textures/block/white_concrete.png");
    private static final float EDGE = 0.075f;
    private static final float Y = 0.9425f;

    private ColoredTableFrameRenderer() {}

    static void submit(class_1767 dye, int light, class_4587 stack,
                       class_11659 sink) {
        // Keeps the dye's RGB and forces alpha to 0xff, so the white concrete texture takes on the
        // dye's color fully opaque.
        int color = 0xff000000 | (dye.method_7787() & 0xffffff);
        // The front and back strips span the full width including the corners; the side strips run
        // only from EDGE to 2 - EDGE, so no corner is drawn twice.
        quad(sink, stack, 0, 0, 2, EDGE, light, color);
        quad(sink, stack, 0, 2 - EDGE, 2, 2, light, color);
        quad(sink, stack, 0, EDGE, EDGE, 2 - EDGE, light, color);
        quad(sink, stack, 2 - EDGE, EDGE, 2, 2 - EDGE, light, color);
    }

    /**
     * Each strip is its own submission: one upward-facing quad carrying the whole texture, tinted
     * by color.
     */
    private static void quad(class_11659 sink, class_4587 stack,
                             float minX, float minZ, float maxX, float maxZ,
                             int light, int color) {
        sink.method_73483(stack, class_12249.method_75990(TEXTURE),
                (pose, buffer) -> {
                    class_4587 matrices = new class_4587();
                    matrices.method_34425(pose.method_23761());
                    RenderShim.fillVertEntity(buffer, matrices.method_23760(), minX, Y,
                            minZ, 0f, 1f, 0f, 0f, 0f, class_4608.field_21444, light,
                            color);
                    RenderShim.fillVertEntity(buffer, matrices.method_23760(), minX, Y,
                            maxZ, 0f, 1f, 0f, 0f, 1f, class_4608.field_21444, light,
                            color);
                    RenderShim.fillVertEntity(buffer, matrices.method_23760(), maxX, Y,
                            maxZ, 0f, 1f, 0f, 1f, 1f, class_4608.field_21444, light,
                            color);
                    RenderShim.fillVertEntity(buffer, matrices.method_23760(), maxX, Y,
                            minZ, 0f, 1f, 0f, 1f, 0f, class_4608.field_21444, light,
                            color);
                });
    }
}

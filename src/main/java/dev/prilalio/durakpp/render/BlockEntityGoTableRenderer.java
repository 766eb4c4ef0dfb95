/*
 * Draws a Go table in two passes: method_74331 copies the table's game, colour and leaderboard
 * data into a State, and method_3569 draws from that State. The game snapshot is refreshed only
 * when the table's renderRevision differs from the one last copied. Drawing submits the
 * leaderboard and coloured frame, then one batch of grid-line quads with the PIXEL texture and one
 * batch of stone quads with the STONE texture. Every line and stone is a flat quad from emitQuad,
 * laid out inside a 2-by-2 area in x and z.
 */
package dev.prilalio.durakpp.render;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.block.BlockEntityGoTable;
import dev.prilalio.durakpp.block.BlockMinoTable;
import dev.prilalio.durakpp.go.GoColor;
import dev.prilalio.durakpp.go.GoGame;
import dev.prilalio.durakpp.platform.multiver.RenderShim;

import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_11954;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_1767;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_827;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public final class BlockEntityGoTableRenderer implements class_827<BlockEntityGoTable, BlockEntityGoTableRenderer.State> {
    private static final class_2960 PIXEL = Mino.vanillaId("textures/block/white_concrete.png");
    private static final class_2960 STONE = Mino.vanillaId("textures/item/snowball.png");

    public static final class State extends class_11954 {
        /**
         * Snapshot from the table game's copy(); while null, only the leaderboard and frame are
         * drawn.
         */
        public @Nullable GoGame game;
        /**
         * Revision the snapshot was taken from; Integer.MIN_VALUE makes the first extract normally
         * see a change and copy.
         */
        public int sourceRevision = Integer.MIN_VALUE;
        /**
         * Default used until extract reads TABLE_COLOR from the block state.
         */
        public class_1767 tableColor = class_1767.field_7957;
        public final TableLeaderboardRenderer.RenderState leaderboard =
                new TableLeaderboardRenderer.RenderState();
    }

    private final TableLeaderboardRenderer leaderboardRenderer;

    public BlockEntityGoTableRenderer(class_5614.class_5615 context) {
        this.leaderboardRenderer = new TableLeaderboardRenderer(context);
    }

    @Override
    public void method_3569(@NonNull State state, @NonNull class_4587 stack, @NonNull class_11659 sink, @NonNull class_12075 camera) {
        leaderboardRenderer.submit(state.leaderboard, state.field_62676, stack, sink, camera);
        ColoredTableFrameRenderer.submit(state.tableColor, state.field_62676, stack, sink);
        // Leaderboard and frame are submitted before this check, so they still appear without a
        // game snapshot.
        if (state.game == null) return;
        int size = state.game.size();
        float margin = 0.12F;
        float span = 2.0F - margin * 2.0F;
        // Grid spacing is the 1.76 span between margins split into size - 1 gaps: size 19 gives
        // about 0.0978, size 9 gives 0.22.
        float step = span / (size - 1);
        float surface = 0.939375F;
        int light = state.field_62676;
        GoGame game = state.game;
        // All 2 * size line quads go into one submission; the callback builds its own matrix stack
        // from the supplied pose.
        sink.method_73483(stack, class_12249.method_75990(PIXEL), (pose, buffer) -> {
            class_4587 matrices = new class_4587();
            matrices.method_34425(pose.method_23761());
            for (int i = 0; i < size; i++) {
                float p = margin + i * step;
                // Line along x at row p, 0.008 thick (p ± 0.004), from margin to 2 - margin; the
                // next call is the matching line along z.
                emitQuad(buffer, matrices.method_23760(), margin, p - 0.004F, 2.0F - margin, p + 0.004F, surface, light, 0xFF302010);
                emitQuad(buffer, matrices.method_23760(), p - 0.004F, margin, p + 0.004F, 2.0F - margin, surface, light, 0xFF302010);
            }
        });
        // Stone half-width is 44% of the spacing, capped at 0.075: size 19 gives min(0.043, 0.075)
        // = 0.043, size 9 gives min(0.0968, 0.075) = 0.075.
        float half = Math.min(step * 0.44F, 0.075F);
        sink.method_73483(stack, class_12249.method_75990(STONE), (pose, buffer) -> {
            class_4587 matrices = new class_4587();
            matrices.method_34425(pose.method_23761());
            for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) {
                // An empty Optional means no stone here; it becomes null and is skipped.
                GoColor stone = game.stoneAt(x, y).orElse(null);
                if (stone == null) continue;
                float px = margin + x * step;
                // The board row y maps to world z, matching the grid lines at margin + index *
                // step.
                float pz = margin + y * step;
                int color = stone == GoColor.BLACK ? 0xFF101010 : 0xFFF4F1E8;
                // Raised 0.002 above the grid so stone quads lie just above the line quads instead
                // of in the same plane.
                emitQuad(buffer, matrices.method_23760(), px - half, pz - half, px + half, pz + half, surface + 0.002F, light, color);
            }
        });
    }

    /**
     * Emits one quad as four vertices at height y, in the corner order (minX,minZ), (minX,maxZ),
     * (maxX,maxZ), (maxX,minZ). Each vertex gets the same (0, 1, 0) triple, a 0-to-1 pair that
     * follows its corner, a fixed overlay value, and the given light and ARGB colour.
     */
    private static void emitQuad(class_4588 buffer, class_4587.class_4665 pose, float minX, float minZ, float maxX, float maxZ, float y, int light, int color) {
        RenderShim.fillVertEntity(buffer, pose, minX, y, minZ, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, class_4608.field_21444, light, color);
        RenderShim.fillVertEntity(buffer, pose, minX, y, maxZ, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, class_4608.field_21444, light, color);
        RenderShim.fillVertEntity(buffer, pose, maxX, y, maxZ, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, class_4608.field_21444, light, color);
        RenderShim.fillVertEntity(buffer, pose, maxX, y, minZ, 0.0F, 1.0F, 0.0F, 1.0F, 0.0F, class_4608.field_21444, light, color);
    }

    public boolean method_3563() { return false; }

    @Override
    public @NonNull State method_74335() {
        return new State();
    }

    @Override
    public void method_74331(@NonNull BlockEntityGoTable table, @NonNull State state, float partialTicks,
                             @NonNull class_243 cameraPosition, class_11683.@Nullable class_11792 breakProgress) {
        class_827.super.method_74331(table, state, partialTicks, cameraPosition, breakProgress);
        // The game is copied only when renderRevision has changed, so an unchanged board reuses
        // its snapshot instead of being copied on every extract.
        if (state.sourceRevision != table.renderRevision) {
            state.game = table.game.copy();
            state.sourceRevision = table.renderRevision;
        }
        // Colour is reread from the block state on every extract, with no revision check.
        state.tableColor = table.method_11010().method_11654(BlockMinoTable.TABLE_COLOR);
        leaderboardRenderer.extract(table, state.leaderboard, cameraPosition);
    }
}

/*
 * Draws a Gomoku table in two passes: method_74331 fills a State from the table, and method_3569
 * draws only from that State and the leaderboard renderer. A copy of the game is taken only when
 * the table's renderRevision changes. Drawing submits the leaderboard and coloured frame, then one
 * batched mesh of grid lines and one of stones, each built from emitQuad quads. Unlike the Go
 * renderer, spacing is fixed at 14 gaps, loops run to GomokuGame.BOARD_SIZE, and empty points are
 * the Stone.EMPTY value.
 */
package dev.prilalio.durakpp.render;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.block.BlockEntityGomokuTable;
import dev.prilalio.durakpp.block.BlockMinoTable;
import dev.prilalio.durakpp.gomoku.GomokuGame;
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

public final class BlockEntityGomokuTableRenderer implements class_827<BlockEntityGomokuTable, BlockEntityGomokuTableRenderer.State> {
    private static final class_2960 PIXEL = Mino.vanillaId("textures/block/white_concrete.png");
    private static final class_2960 STONE = Mino.vanillaId("textures/item/snowball.png");

    public static final class State extends class_11954 {
        /**
         * Snapshot from the table game's copy(); while null, only the leaderboard and frame are
         * submitted.
         */
        public @Nullable GomokuGame game;
        /**
         * Revision of the current snapshot; starting at Integer.MIN_VALUE forces a copy on the
         * first extract unless the table's revision equals it.
         */
        public int sourceRevision = Integer.MIN_VALUE;
        /**
         * Default colour until extract reads TABLE_COLOR.
         */
        public class_1767 tableColor = class_1767.field_7957;
        public final TableLeaderboardRenderer.RenderState leaderboard =
                new TableLeaderboardRenderer.RenderState();
    }

    private final TableLeaderboardRenderer leaderboardRenderer;

    /**
     * The context is only used to build the leaderboard renderer.
     */
    public BlockEntityGomokuTableRenderer(class_5614.class_5615 context) {
        this.leaderboardRenderer = new TableLeaderboardRenderer(context);
    }

    @Override
    public void method_3569(@NonNull State state, @NonNull class_4587 poseStack, @NonNull class_11659 sink, @NonNull class_12075 camera) {
        leaderboardRenderer.submit(state.leaderboard, state.field_62676, poseStack, sink, camera);
        ColoredTableFrameRenderer.submit(state.tableColor, state.field_62676, poseStack, sink);
        // The leaderboard and frame are submitted first, so they show even without a game.
        if (state.game == null) return;
        float margin = 0.12F;
        float span = 2.0F - margin * 2.0F;
        // Spacing splits the 1.76 span between margins into 14 gaps, about 0.1257 each; it is
        // fixed rather than derived from BOARD_SIZE.
        float step = span / 14.0F;
        float y = 0.939375F;
        int light = state.field_62676;
        GomokuGame game = state.game;

        // Batched line mesh.
        sink.method_73483(poseStack, class_12249.method_75990(PIXEL), (pose, buffer) -> {
            class_4587 matrices = new class_4587();
            matrices.method_34425(pose.method_23761());
            for (int i = 0; i < GomokuGame.BOARD_SIZE; i++) {
                float p = margin + i * step;
                // Line along x at row p, 0.01 thick (p ± 0.005), running from margin to 2 -
                // margin; the next call draws the matching line along z.
                emitQuad(buffer, matrices.method_23760(), margin, p - 0.005F, 2.0F - margin, p + 0.005F, y, light, 0xFF24170F);
                emitQuad(buffer, matrices.method_23760(), p - 0.005F, margin, p + 0.005F, 2.0F - margin, y, light, 0xFF24170F);
            }
        });

        // All stones in one mesh.
        float half = step * 0.43F;
        // Stones use a half-width of 43% of the spacing, about 0.054, with no cap because the
        // spacing is fixed.
        sink.method_73483(poseStack, class_12249.method_75990(STONE), (pose, buffer) -> {
            class_4587 matrices = new class_4587();
            matrices.method_34425(pose.method_23761());
            for (int row = 0; row < GomokuGame.BOARD_SIZE; row++) for (int column = 0; column < GomokuGame.BOARD_SIZE; column++) {
                // stoneAt takes the column first and the row second; the row maps to world z
                // below.
                GomokuGame.Stone stone = game.stoneAt(column, row);
                if (stone == GomokuGame.Stone.EMPTY) continue;
                float x = margin + column * step;
                float z = margin + row * step;
                int color = stone == GomokuGame.Stone.BLACK ? 0xFF111111 : 0xFFF3F0E8;
                // Raised 0.002 above the lines so stone quads sit above them rather than in the
                // same plane.
                emitQuad(buffer, matrices.method_23760(), x - half, z - half, x + half, z + half, y + 0.002F, light, color);
            }
        });
    }

    /**
     * Writes four vertices at height y in the order (minX,minZ), (minX,maxZ), (maxX,maxZ),
     * (maxX,minZ). Each vertex carries a constant (0, 1, 0) triple, a 0-to-1 pair matching its
     * corner, a fixed overlay value, and the given light and ARGB colour.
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
    public void method_74331(@NonNull BlockEntityGomokuTable table, @NonNull State state, float partialTicks,
                             @NonNull class_243 cameraPosition, class_11683.@Nullable class_11792 breakProgress) {
        // Base extraction runs first; the fields below are specific to this renderer.
        class_827.super.method_74331(table, state, partialTicks, cameraPosition, breakProgress);
        // The copy happens only on a revision change, so unchanged boards keep their previous
        // snapshot across extracts.
        if (state.sourceRevision != table.renderRevision) {
            state.game = table.game.copy();
            state.sourceRevision = table.renderRevision;
        }
        // Table colour comes from the block state's TABLE_COLOR property on every extract.
        state.tableColor = table.method_11010().method_11654(BlockMinoTable.TABLE_COLOR);
        // Leaderboard data is gathered with the camera position for the submit pass to draw.
        leaderboardRenderer.extract(table, state.leaderboard, cameraPosition);
    }
}

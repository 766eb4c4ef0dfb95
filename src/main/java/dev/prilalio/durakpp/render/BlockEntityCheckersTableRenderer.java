/*
 * Draws a Russian checkers table: method_74331 copies the table's game (only when renderRevision
 * changes), the selected square, the color and the leaderboard data into a State, and method_3569
 * draws from that State. Each draw submits the leaderboard and colored frame. If a game snapshot
 * exists, it then draws an 8 by 8 board of alternating squares, a frame around the selected
 * square, and a stack of beveled cylinders for each piece, with a gold cross on kings. Every shape
 * is built from per-vertex-colored vertices on one texture, and layers rise in small steps so that
 * none share a height.
 */
package dev.prilalio.durakpp.render;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.block.BlockEntityCheckersTable;
import dev.prilalio.durakpp.block.BlockMinoTable;
import dev.prilalio.durakpp.checkers.RussianCheckersGame;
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

public final class BlockEntityCheckersTableRenderer
        implements class_827<BlockEntityCheckersTable, BlockEntityCheckersTableRenderer.State> {
    private static final class_2960 SOLID = Mino.vanillaId("textures/block/white_concrete.png");
    /**
     * Segment count per cylinder; each segment emits two quads, so more sides give rounder pieces
     * and more vertices.
     */
    private static final int SIDES = 12;
    private final TableLeaderboardRenderer leaderboardRenderer;

    public BlockEntityCheckersTableRenderer(class_5614.class_5615 context) {
        leaderboardRenderer = new TableLeaderboardRenderer(context);
    }

    @Override
    public void method_3569(@NonNull State state, @NonNull class_4587 stack, @NonNull class_11659 sink, @NonNull class_12075 camera) {
        leaderboardRenderer.submit(state.leaderboard, state.field_62676, stack, sink, camera);
        ColoredTableFrameRenderer.submit(state.tableColor, state.field_62676, stack, sink);
        if (state.game == null) return;
        // The board fills 2 units minus a .08 margin on each side: cell = (2 − .16) / 8 = .23, so
        // squares run from .08 to 1.92 on both x and z.
        float margin = .08F;
        float cell = (2 - margin * 2) / 8;
        float surface = 0.9396875F;
        RussianCheckersGame game = state.game;
        int selected = state.selected;
        int light = state.field_62676;
        sink.method_73483(stack, class_12249.method_75990(SOLID), (pose, buffer) -> {
            for (int row = 0; row < 8; row++) {
                for (int column = 0; column < 8; column++) {
                    float x = margin + column * cell;
                    float z = margin + row * cell;
                    // Squares whose column plus row is even take the first color, so (0,0) and
                    // (1,1) match while (1,0) differs.
                    int color = ((column + row) & 1) == 0 ? 0xFFE3C999 : 0xFF583721;
                    quad(buffer, pose, x, z, x + cell, z + cell, surface, light, color);
                }
            }
            // selected is the square index row × 8 + column, with -1 for none; 19 gives column 3,
            // row 2. The frame sits .002 above the board and pieces .004 above it.
            if (selected >= 0) {
                int selectedX = selected % 8;
                int selectedY = selected / 8;
                selectionFrame(buffer, pose, margin + selectedX * cell, margin + selectedY * cell,
                        cell, surface + .002F, light);
            }
            for (int row = 0; row < 8; row++) for (int column = 0; column < 8; column++) {
                // Each piece is centered in its square, (column + .5) and (row + .5) cells past
                // the margin.
                RussianCheckersGame.Piece piece = game.at(column, row);
                if (piece == RussianCheckersGame.Piece.EMPTY) continue;
                checker(buffer, pose, margin + (column + .5F) * cell, margin + (row + .5F) * cell, cell,
                        surface + .004F, light, piece.color() == RussianCheckersGame.Color.WHITE, piece.king());
            }
        });
    }
    /**
     * Builds a piece from the bottom up, with every size a fraction of cell: a straight base of
     * radius .385 cell, a bevel narrowing to .335, then a thin inset disc. Each part starts .001
     * above the previous top so their caps do not coincide. With cell .23 the base radius is about
     * .0886 and its height about .0212.
     */
    private static void checker(class_4588 buffer, class_4587.class_4665 pose, float x, float z, float cell, float y,
                                int light, boolean white, boolean king) {
        int lowerSide = white ? 0xFF9F9685 : 0xFF100D0B;
        int bevel = white ? 0xFFD8CFBB : 0xFF2A211B;
        int top = white ? 0xFFF4ECD9 : 0xFF3A2D25;
        int insetSide = white ? 0xFFB8AE9A : 0xFF17120F;
        int insetTop = white ? 0xFFE4DBC7 : 0xFF241C17;
        float radius = cell * .385F;
        float baseTop = y + cell * .092F;
        float bevelTop = y + cell * .142F;
        cylinder(buffer, pose, x, z, y, baseTop, radius, radius, light, lowerSide, bevel);
        cylinder(buffer, pose, x, z, baseTop, bevelTop, radius, cell * .335F,
                light, bevel, top);
        float insetBottom = bevelTop + .001F;
        float insetTopY = insetBottom + cell * .025F;
        cylinder(buffer, pose, x, z, insetBottom, insetTopY,
                cell * .255F, cell * .235F, light, insetSide, insetTop);
        // Regular pieces stop after the inset disc; only kings get the crown and cross.
        if (!king) return;
        float crownBottom = insetTopY + .001F;
        float crownBandTop = crownBottom + cell * .075F;
        float crownTop = crownBandTop + cell * .045F;
        cylinder(buffer, pose, x, z, crownBottom, crownBandTop,
                cell * .285F, cell * .285F, light, lowerSide, bevel);
        cylinder(buffer, pose, x, z, crownBandTop, crownTop,
                cell * .285F, cell * .235F, light, bevel, top);
        float markY = crownTop + .001F;
        float arm = cell * .170F;
        float width = cell * .055F;
        int goldSide = 0xFF9B681D;
        int goldTop = 0xFFF2C14E;
        // Two crossed bars form the mark, one long along z and one along x, each .34 cell long,
        // .11 cell wide and .022 cell tall.
        cuboid(buffer, pose, x - width, markY, z - arm, x + width, markY + cell * .022F,
                z + arm, light, goldSide, goldTop);
        cuboid(buffer, pose, x - arm, markY, z - width, x + arm, markY + cell * .022F,
                z + width, light, goldSide, goldTop);
    }
    /**
     * Four quads make a square ring inside a cell: the top and bottom strips span the full width,
     * and the side strips fill only between them, so no corner is drawn twice. With cell .23 the
     * ring is inset about .0127 and is about .0127 thick.
     */
    private static void selectionFrame(class_4588 buffer, class_4587.class_4665 pose, float x, float z,
                                       float cell, float y, int light) {
        float inset = cell * .055F;
        float thickness = cell * .055F;
        float min = inset;
        float max = cell - inset;
        int color = 0xFFFFD43B;
        quad(buffer, pose, x + min, z + min, x + max, z + min + thickness, y, light, color);
        quad(buffer, pose, x + min, z + max - thickness, x + max, z + max, y, light, color);
        quad(buffer, pose, x + min, z + min + thickness, x + min + thickness, z + max - thickness, y, light, color);
        quad(buffer, pose, x + max - thickness, z + min + thickness, x + max, z + max - thickness, y, light, color);
    }
    /**
     * Each segment emits a side quad between the two radii and a top-cap wedge, a quad whose first
     * and last vertices are both the center, so it covers one triangle. Equal radii give a
     * straight wall, unequal radii a tapered one. Angles start half a segment in, so with 12 sides
     * segment 0 spans 15° to 45° and its normal points at 30°. No bottom cap is drawn.
     */
    private static void cylinder(class_4588 buffer, class_4587.class_4665 pose, float centerX, float centerZ,
                                 float minY, float maxY, float bottomRadius, float topRadius,
                                 int light, int sideColor, int topColor) {
        for (int index = 0; index < SIDES; index++) {
            double angleA = Math.PI * 2 * index / SIDES + Math.PI / SIDES;
            double angleB = Math.PI * 2 * (index + 1) / SIDES + Math.PI / SIDES;
            float sinA = (float) Math.sin(angleA);
            float cosA = (float) Math.cos(angleA);
            float sinB = (float) Math.sin(angleB);
            float cosB = (float) Math.cos(angleB);
            float normalX = (float) Math.cos((angleA + angleB) * .5D);
            float normalZ = (float) Math.sin((angleA + angleB) * .5D);
            // Side texture u advances by index / SIDES around the rim, while the cap maps cos and
            // sin into 0 to 1 around a center at .5.
            float u0 = (float) index / SIDES;
            float u1 = (float) (index + 1) / SIDES;
            vertex(buffer, pose, centerX + cosA * bottomRadius, minY, centerZ + sinA * bottomRadius,
                    normalX, 0, normalZ, u0, 1, light, sideColor);
            vertex(buffer, pose, centerX + cosA * topRadius, maxY, centerZ + sinA * topRadius,
                    normalX, 0, normalZ, u0, 0, light, sideColor);
            vertex(buffer, pose, centerX + cosB * topRadius, maxY, centerZ + sinB * topRadius,
                    normalX, 0, normalZ, u1, 0, light, sideColor);
            vertex(buffer, pose, centerX + cosB * bottomRadius, minY, centerZ + sinB * bottomRadius,
                    normalX, 0, normalZ, u1, 1, light, sideColor);
            vertex(buffer, pose, centerX, maxY, centerZ, 0, 1, 0, .5F, .5F, light, topColor);
            vertex(buffer, pose, centerX + cosB * topRadius, maxY, centerZ + sinB * topRadius,
                    0, 1, 0, .5F + cosB * .5F, .5F + sinB * .5F, light, topColor);
            vertex(buffer, pose, centerX + cosA * topRadius, maxY, centerZ + sinA * topRadius,
                    0, 1, 0, .5F + cosA * .5F, .5F + sinA * .5F, light, topColor);
            vertex(buffer, pose, centerX, maxY, centerZ, 0, 1, 0, .5F, .5F, light, topColor);
        }
    }
    /**
     * Emits the four vertical faces and the top face, each with its outward normal; no bottom face
     * is drawn.
     */
    private static void cuboid(class_4588 buffer, class_4587.class_4665 pose,
                               float minX, float minY, float minZ,
                               float maxX, float maxY, float maxZ,
                               int light, int sideColor, int topColor) {
        face(buffer, pose, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, maxX, minY, minZ,
                0, 0, -1, light, sideColor);
        face(buffer, pose, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, minX, minY, maxZ,
                0, 0, 1, light, sideColor);
        face(buffer, pose, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, minX, minY, minZ,
                -1, 0, 0, light, sideColor);
        face(buffer, pose, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, maxX, minY, maxZ,
                1, 0, 0, light, sideColor);
        face(buffer, pose, minX, maxY, minZ, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ,
                0, 1, 0, light, topColor);
    }
    /**
     * Corners are emitted in the order given and receive texture coordinates (0,1), (0,0), (1,0),
     * (1,1).
     */
    private static void face(class_4588 buffer, class_4587.class_4665 pose,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3,
                             float normalX, float normalY, float normalZ, int light, int color) {
        vertex(buffer, pose, x0, y0, z0, normalX, normalY, normalZ, 0, 1, light, color);
        vertex(buffer, pose, x1, y1, z1, normalX, normalY, normalZ, 0, 0, light, color);
        vertex(buffer, pose, x2, y2, z2, normalX, normalY, normalZ, 1, 0, light, color);
        vertex(buffer, pose, x3, y3, z3, normalX, normalY, normalZ, 1, 1, light, color);
    }
    /**
     * Every vertex passes through RenderShim.fillVertEntity with the same constant
     * class_4608.field_21444.
     */
    private static void vertex(class_4588 buffer, class_4587.class_4665 pose,
                               float x, float y, float z, float normalX, float normalY, float normalZ,
                               float u, float v, int light, int color) {
        RenderShim.fillVertEntity(buffer, pose, x, y, z, normalX, normalY, normalZ, u, v,
                class_4608.field_21444, light, color);
    }
    /**
     * Flat quad facing up at height y, corners (x0,z0), (x0,z1), (x1,z1), (x1,z0).
     */
    private static void quad(class_4588 buffer, class_4587.class_4665 pose, float x0, float z0, float x1, float z1,
                             float y, int light, int color) {
        RenderShim.fillVertEntity(buffer, pose, x0, y, z0, 0, 1, 0, 0, 0, class_4608.field_21444, light, color);
        RenderShim.fillVertEntity(buffer, pose, x0, y, z1, 0, 1, 0, 0, 1, class_4608.field_21444, light, color);
        RenderShim.fillVertEntity(buffer, pose, x1, y, z1, 0, 1, 0, 1, 1, class_4608.field_21444, light, color);
        RenderShim.fillVertEntity(buffer, pose, x1, y, z0, 0, 1, 0, 1, 0, class_4608.field_21444, light, color);
    }
    public boolean method_3563() { return false; }

    @Override
    public @NonNull State method_74335() {
        return new State();
    }

    /**
     * Color, selection and leaderboard are refreshed on every call, but the game is copied only
     * when renderRevision differs from the last copied revision, so drawing works on a snapshot
     * rather than the live game.
     */
    @Override
    public void method_74331(@NonNull BlockEntityCheckersTable table, @NonNull State state, float partialTicks, @NonNull class_243 cameraPosition, class_11683.@Nullable class_11792 breakProgress) {
        class_827.super.method_74331(table, state, partialTicks, cameraPosition, breakProgress);
        if (state.sourceRevision != table.renderRevision) {
            state.game = table.game.copy();
            state.sourceRevision = table.renderRevision;
        }
        state.tableColor = table.method_11010().method_11654(BlockMinoTable.TABLE_COLOR);
        state.selected = table.selected;
        leaderboardRenderer.extract(table, state.leaderboard, cameraPosition);
    }

    /**
     * selected starts at -1, so no frame is drawn before extract sets it. sourceRevision starts at
     * Integer.MIN_VALUE, so the first extract copies the game unless renderRevision equals that
     * value.
     */
    public static final class State extends class_11954 {
        public @Nullable RussianCheckersGame game;
        public int sourceRevision = Integer.MIN_VALUE, selected = -1;
        public class_1767 tableColor = class_1767.field_7957;
        public final TableLeaderboardRenderer.RenderState leaderboard = new TableLeaderboardRenderer.RenderState();
    }
}

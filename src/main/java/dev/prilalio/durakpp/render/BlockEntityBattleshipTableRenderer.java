/*
 * Draws a Battleship table in two stages: method_74331 copies the table's game, setup flags, color
 * and leaderboard data into a State, and method_3569 draws from that State alone. Each draw
 * submits the leaderboard and colored frame. When a game snapshot exists, it also draws both
 * boards side by side as flat colored quads, plus each side's setup buttons while the game is
 * neither active nor finished. The game is copied again only when the table's renderRevision
 * changes, and the local player's side decides which board shows its unshot ships.
 */
package dev.prilalio.durakpp.render;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.battleship.BattleshipGame;
import dev.prilalio.durakpp.battleship.BattleshipTableLayout;
import dev.prilalio.durakpp.block.BlockEntityBattleshipTable;
import dev.prilalio.durakpp.block.BlockMinoTable;
import dev.prilalio.durakpp.network.C2SPrivateTableStatePacket;
import dev.prilalio.durakpp.platform.multiver.RenderShim;

import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_11954;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_1767;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_746;
import net.minecraft.class_827;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public final class BlockEntityBattleshipTableRenderer
        implements class_827<BlockEntityBattleshipTable, BlockEntityBattleshipTableRenderer.State> {
    /**
     * One texture is bound for every quad drawn here; a quad's look comes from its vertex color,
     * and texture coordinates span the whole image.
     */
    private static final class_2960 PIXEL = Mino.vanillaId("textures/block/white_concrete.png");
    private final TableLeaderboardRenderer leaderboardRenderer;

    public BlockEntityBattleshipTableRenderer(class_5614.class_5615 context) {
        leaderboardRenderer = new TableLeaderboardRenderer(context);
    }

    @Override
    public void method_3569(@NonNull State state, @NonNull class_4587 stack, @NonNull class_11659 sink, @NonNull class_12075 camera) {
        // The leaderboard and frame are submitted before the null check, so they still appear
        // before any game snapshot exists.
        leaderboardRenderer.submit(state.leaderboard, state.field_62676, stack, sink, camera);
        ColoredTableFrameRenderer.submit(state.tableColor, state.field_62676, stack, sink);
        if (state.game == null) return;
        BattleshipGame game = state.game;
        int light = state.field_62676;
        // All board and control quads go into one submission; the callback's pose matrix is
        // applied to a fresh matrix stack, whose entry is passed to the helpers.
        sink.method_73483(stack, class_12249.method_75990(PIXEL), (pose, buffer) -> {
            class_4587 matrices = new class_4587();
            matrices.method_34425(pose.method_23761());
            // The second board starts 1.0 further along x (1.08 against .08); only the board whose
            // side matches the local side shows unshot ships.
            drawBoard(buffer, matrices.method_23760(), game, BattleshipGame.Side.FIRST, .08F, state.localSide == BattleshipGame.Side.FIRST, light);
            drawBoard(buffer, matrices.method_23760(), game, BattleshipGame.Side.SECOND, 1.08F, state.localSide == BattleshipGame.Side.SECOND, light);
            // Setup controls appear only before play, and are hidden once the game is active or
            // finished.
            if (!state.active && !state.finished) {
                controls(buffer, matrices.method_23760(), BattleshipGame.Side.FIRST, state.firstHorizontal, state.firstReady, light);
                controls(buffer, matrices.method_23760(), BattleshipGame.Side.SECOND, state.secondHorizontal, state.secondReady, light);
            }
        });
    }
    /**
     * Lays one side's grid at height .94, one quad per cell, columns along x and rows along z from
     * .58. Column 2, row 1 on the first board starts at x = .08 + 2 × .084 = .248 and z = .58 +
     * .084 = .664.
     */
    private static void drawBoard(class_4588 buffer, class_4587.class_4665 pose, BattleshipGame game, BattleshipGame.Side owner,
                                  float startX, boolean ownBoard, int light) {
        float cell = .084F;
        float startZ = .58F;
        float y = .94F;
        for (int row = 0; row < BattleshipGame.SIZE; row++) for (int column = 0; column < BattleshipGame.SIZE; column++) {
            float x = startX + column * cell;
            float z = startZ + row * cell;
            BattleshipGame.Shot shot = game.shotAt(owner, column, row);
            int ship = game.shipAt(owner, column, row);
            // A shot result outranks a ship. A hit switches to the sunk color once isSunk reports
            // that ship sunk. An unshot ship cell is shown only on the viewer's own board or after
            // the game ends, so the opponent's fleet stays hidden.
            int color = 0xFF176B87;
            if (shot == BattleshipGame.Shot.MISS) color = 0xFFDDEEFF;
            else if (shot == BattleshipGame.Shot.HIT) color = game.isSunk(owner, ship) ? 0xFF7A1111 : 0xFFFF3B30;
            else if ((ownBoard || game.finished()) && ship > 0) color = 0xFF48545C;
            // Each quad is inset .004 on every edge, leaving a .076-wide fill with a .008 gap
            // between neighbouring cells.
            quad(buffer, pose, x + .004F, z + .004F, x + cell - .004F, z + cell - .004F, y, light, color);
        }
    }
    /**
     * Emits one upward-facing quad at height y, corners (x0,z0), (x0,z1), (x1,z1), (x1,z0), with
     * texture coordinates from 0 to 1.
     */
    private static void quad(class_4588 buffer, class_4587.class_4665 pose, float x0, float z0, float x1, float z1,
                             float y, int light, int color) {
        RenderShim.fillVertEntity(buffer, pose, x0, y, z0, 0, 1, 0, 0, 0, class_4608.field_21444, light, color);
        RenderShim.fillVertEntity(buffer, pose, x0, y, z1, 0, 1, 0, 0, 1, class_4608.field_21444, light, color);
        RenderShim.fillVertEntity(buffer, pose, x1, y, z1, 0, 1, 0, 1, 1, class_4608.field_21444, light, color);
        RenderShim.fillVertEntity(buffer, pose, x1, y, z0, 0, 1, 0, 1, 0, class_4608.field_21444, light, color);
    }
    /**
     * An outer quad at .945 and an inner quad inset .025 per edge and raised slightly form a
     * button, so a .025 rim of the outer color surrounds the fill. Both layers sit above the
     * board's .94, so no two layers share a height.
     */
    private static void button(class_4588 buffer, class_4587.class_4665 pose, float x0, float z0, float x1, float z1,
                               int light, int color) {
        quad(buffer, pose, x0, z0, x1, z1, .945F, light, 0xFF171717);
        quad(buffer, pose, x0 + .025F, z0 + .025F, x1 - .025F, z1 - .025F, .94625F, light, color);
    }

    /**
     * Button bounds come from BattleshipTableLayout.button for each action, so the drawn controls
     * match the bounds that layout gives for that side.
     */
    private static void controls(class_4588 buffer, class_4587.class_4665 pose, BattleshipGame.Side side,
                                 boolean horizontal, boolean ready, int light) {
        BattleshipTableLayout.Bounds rotate = BattleshipTableLayout.button(side, BattleshipTableLayout.SetupAction.ROTATE);
        BattleshipTableLayout.Bounds reset = BattleshipTableLayout.button(side, BattleshipTableLayout.SetupAction.RESET);
        BattleshipTableLayout.Bounds readyButton = BattleshipTableLayout.button(side, BattleshipTableLayout.SetupAction.READY);
        button(buffer, pose, rotate.minX(), rotate.minZ(), rotate.maxX(), rotate.maxZ(), light, 0xFFE4A11B);
        button(buffer, pose, reset.minX(), reset.minZ(), reset.maxX(), reset.maxZ(), light, 0xFFB52B2B);
        button(buffer, pose, readyButton.minX(), readyButton.minZ(), readyButton.maxX(), readyButton.maxZ(), light,
                ready ? 0xFF15572B : 0xFF269447);
        // A mark at the center of the rotate button, raised to .9475, shows orientation: a .14 by
        // .04 bar along x when horizontal, otherwise a .04 by .16 bar along z.
        float centerX = (rotate.minX() + rotate.maxX()) * .5F;
        float centerZ = (rotate.minZ() + rotate.maxZ()) * .5F;
        if (horizontal) quad(buffer, pose, centerX - .07F, centerZ - .02F, centerX + .07F, centerZ + .02F, .9475F, light, 0xFFF4F4F4);
        else quad(buffer, pose, centerX - .02F, centerZ - .08F, centerX + .02F, centerZ + .08F, .9475F, light, 0xFFF4F4F4);
    }
    public boolean method_3563() { return false; }

    @Override
    public @NonNull State method_74335() {
        return new State();
    }

    /**
     * Setup flags, local side and color are refreshed on every call, but the game is copied only
     * when renderRevision differs from the revision last copied. Drawing therefore reads a
     * snapshot, not the table's live game.
     */
    @Override
    public void method_74331(@NonNull BlockEntityBattleshipTable table, @NonNull State state, float partialTicks, @NonNull class_243 cameraPosition, class_11683.@Nullable class_11792 breakProgress) {
        class_827.super.method_74331(table, state, partialTicks, cameraPosition, breakProgress);
        class_746 player = class_310.method_1551().field_1724;
        // localSide is null when there is no client player or when sideOf gives no side; neither
        // board then shows unshot ships until the game ends.
        state.localSide = player == null ? null : table.sideOf(player.method_5667());
        if (state.localSide != null)
            C2SPrivateTableStatePacket.Client.requestBattleshipIfSeated(table.method_11016(), table);
        if (state.sourceRevision != table.renderRevision) {
            state.game = table.game.copy();
            state.sourceRevision = table.renderRevision;
        }
        state.active = table.active;
        state.finished = table.isFinished();
        state.firstHorizontal = table.firstHorizontal;
        state.secondHorizontal = table.secondHorizontal;
        state.firstReady = table.firstReady;
        state.secondReady = table.secondReady;
        state.tableColor = table.method_11010().method_11654(BlockMinoTable.TABLE_COLOR);
        leaderboardRenderer.extract(table, state.leaderboard, cameraPosition);
    }

    /**
     * sourceRevision starts at Integer.MIN_VALUE, so a new State copies the game on its first
     * extract unless the table's renderRevision equals that value.
     */
    public static final class State extends class_11954 {
        public @Nullable
        BattleshipGame game;
        public int sourceRevision = Integer.MIN_VALUE;
        public BattleshipGame.Side localSide;
        public boolean active;
        public boolean finished;
        public boolean firstHorizontal;
        public boolean secondHorizontal;
        public boolean firstReady;
        public boolean secondReady;
        public class_1767 tableColor = class_1767.field_7957;
        public final TableLeaderboardRenderer.RenderState leaderboard = new TableLeaderboardRenderer.RenderState();
    }
}

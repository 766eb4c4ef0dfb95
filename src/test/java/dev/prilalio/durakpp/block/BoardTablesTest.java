/*
 * Plays the board tables (chess, checkers, go, gomoku, battleship) on a fresh in-memory server
 * through block-use clicks and board-control packets alone, then checks the outcome, seat rules,
 * wager settlement and profile statistics. place() sets the shared core field that click() and
 * control() aim at, so each test calls it before any click. click() turns a tabletop coordinate,
 * measured from the core's corner, into the table part under it and a hit point on that part's top
 * face. square(), point() and cell() turn board indices into such coordinates for the three kinds
 * of board.
 */
package dev.prilalio.durakpp.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.battleship.BattleshipGame;
import dev.prilalio.durakpp.checkers.CheckersBot;
import dev.prilalio.durakpp.checkers.RussianCheckersGame;
import dev.prilalio.durakpp.entity.EntityAutoPlayer;
import dev.prilalio.durakpp.game.AutoPlayer;
import dev.prilalio.durakpp.go.GoColor;
import dev.prilalio.durakpp.gomoku.GomokuGame;
import dev.prilalio.durakpp.network.C2SBoardControlPacket;
import dev.prilalio.durakpp.profile.GlobalProfileData;
import dev.prilalio.durakpp.wager.WagerPolicy;
import dev.prilalio.durakpp.wager.WagerServerConfig;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BoardTablesTest {
    /** A fleet of 4,3,3,2,2,2,1,1,1,1 as horizontal ships at these (x, z) origins. */
    private static final int[][] FLEET = {{0, 0}, {5, 0}, {0, 2}, {4, 2}, {7, 2}, {0, 4}, {3, 4}, {5, 4}, {7, 4}, {9, 4}};
    /**
     * LENGTHS[i] is the length of the ship whose origin is FLEET[i]; each row leaves at least one
     * empty cell between ships and an empty row between rows, e.g. the 4-ship covers x 0-3 and the
     * next starts at x 5.
     */
    private static final int[] LENGTHS = {4, 3, 3, 2, 2, 2, 1, 1, 1, 1};
    // The slow-action guard remembers each player and table, so every table gets its own place.
    private static int tables;

    /**
     * Rebuilt with both players before every test, so wins and game counts start from zero in each
     * one.
     */
    private MinecraftServer server;
    private class_3222 alice;
    private class_3222 bob;
    /**
     * Set by place() and read by click() and control(); it always points at the most recently
     * placed table.
     */
    private class_2338 core;

    @BeforeEach
    void setUp() {
        MinecraftServer.bootstrap(new Mino());
        server = new MinecraftServer();
        alice = server.addPlayer("Alice");
        bob = server.addPlayer("Bob");
    }

    @AfterEach
    void tearDown() {
        // Leaving makes the packet guard forget the players' budgets.
        List.copyOf(server.method_3760().method_14571()).forEach(server::removePlayer);
        // One test installs a wager policy; putting FAIL_CLOSED back keeps it from reaching later
        // tests.
        WagerPolicy.set(WagerServerConfig.FAIL_CLOSED);
    }

    @Test
    void chessIsPlayedToMateByClicks() {
        BlockEntityChessTable table = place(Mino.BLOCK_CHESS_TABLE.get(), BlockEntityChessTable.class);
        click(alice, square(0), square(0));
        click(bob, square(0), square(0));
        control(alice, C2SBoardControlPacket.START);
        assertTrue(table.active);
        // Fool's mate: f3 e5 g4 Qh4#.
        int[][] moves = {{5, 6, 5, 5}, {4, 1, 4, 3}, {6, 6, 6, 4}, {3, 0, 7, 4}};
        for (int i = 0; i < moves.length; i++) {
            // Alice took the first seat and moves on even plies as white; Bob answers as black.
            class_3222 mover = i % 2 == 0 ? alice : bob;
            click(mover, square(moves[i][0]), square(moves[i][1]));
            click(mover, square(moves[i][2]), square(moves[i][3]));
        }
        assertFalse(table.active);
        assertEquals("game.durakpp.chess.won[Bob]", lastOverlay(alice));
        assertSettled(table, bob, WagerServerConfig.CHESS_GAME_ID);
    }

    @Test
    void checkersIsPlayedToTheEndByClicks() {
        BlockEntityCheckersTable table = place(Mino.BLOCK_CHECKERS_TABLE.get(), BlockEntityCheckersTable.class);
        click(alice, square(0), square(0));
        click(bob, square(0), square(0));
        // Bob sends START here, so either seated player can start the game.
        control(bob, C2SBoardControlPacket.START);
        // The 400-ply cap ends the loop even if the bot's moves never finish the game, so the
        // assertion below fails instead of the test hanging.
        for (int ply = 0; table.active && ply < 400; ply++) {
            RussianCheckersGame.Move move = CheckersBot.choose(table.game);
            class_3222 mover = table.game.turn() == RussianCheckersGame.Color.WHITE ? alice : bob;
            // The from-square is clicked only when the table has some other square selected, which
            // covers a multi-jump where the jumping piece stays selected.
            if (table.selected != move.fromY() * 8 + move.fromX()) click(mover, square(move.fromX()), square(move.fromY()));
            click(mover, square(move.toX()), square(move.toY()));
        }
        assertTrue(table.isFinished());
        String result = lastOverlay(bob);
        assertTrue(result.startsWith("game.durakpp.checkers.won") || result.equals("game.durakpp.checkers.draw"), result);
        // The result may be a win for either side or a draw, so only Alice's game count is
        // checked, not who won.
        assertEquals(1, GlobalProfileData.get(server.method_30002()).profile(alice.method_5667())
                .stats(WagerServerConfig.CHECKERS_GAME_ID).games());
    }

    @Test
    void goEndsOnTwoPassesAndIsScored() {
        BlockEntityGoTable table = place(Mino.BLOCK_GO_TABLE.get(), BlockEntityGoTable.class);
        // (1.0, 1.0) is the table's centre, on the part at core+(1,0,1); a click there away from
        // any game action takes a seat.
        click(alice, 1.0, 1.0);
        click(bob, 1.0, 1.0);
        control(alice, C2SBoardControlPacket.START);
        // point(4, 9) = 0.12 + 4 * 0.22 = 1.0, the centre intersection of the 9x9 board, so the
        // stone lands on (4, 4).
        click(alice, point(4, 9), point(4, 9));
        assertEquals(GoColor.BLACK, table.game.stoneAt(4, 4).orElse(null));
        // Bob passes first since Alice's stone made it his turn; Alice's answering pass is the
        // second in a row and ends the game.
        control(bob, C2SBoardControlPacket.PASS);
        control(alice, C2SBoardControlPacket.PASS);
        assertFalse(table.active);
        assertTrue(lastOverlay(bob).startsWith("game.durakpp.go.result"), lastOverlay(bob));
        assertSettled(table, alice, WagerServerConfig.GO_GAME_ID);
    }

    @Test
    void gomokuIsWonWithFiveInARow() {
        BlockEntityGomokuTable table = place(Mino.BLOCK_GOMOKU_TABLE.get(), BlockEntityGomokuTable.class);
        click(alice, 1.0, 1.0);
        click(bob, 1.0, 1.0);
        control(alice, C2SBoardControlPacket.START);
        for (int i = 0; i < 5; i++) {
            click(alice, point(i, 15), point(0, 15));
            if (i < 4) click(bob, point(i, 15), point(5, 15));
        }
        assertEquals(GomokuGame.Stone.WHITE, table.game.stoneAt(3, 5));
        assertFalse(table.active);
        assertEquals("game.durakpp.gomoku.black_won", lastOverlay(bob));
        assertSettled(table, alice, WagerServerConfig.GOMOKU_GAME_ID);
    }

    @Test
    void battleshipIsWonBySinkingTheFleet() {
        BlockEntityBattleshipTable table = playBattleshipToTheEnd();
        assertEquals("game.durakpp.battleship.won[Alice]", lastOverlay(bob));
        assertSettled(table, alice, WagerServerConfig.BATTLESHIP_GAME_ID);
    }

    @Test
    void aTableTakesFourBlocksAndIsBrokenWhole() {
        place(Mino.BLOCK_GO_TABLE.get(), BlockEntityGoTable.class);
        class_3218 level = server.method_30002();
        // The tabletop spans the 2x2 blocks from core to core+(1,0,1); the far corner must resolve
        // back to the core.
        class_2338 corner = core.method_34592(1, 0, 1);
        assertEquals(core, BlockMinoTable.getCore(level.method_8320(corner), corner));
        // A chess table one block to the west would overlap this table's parts, so placing it
        // fails and returns null.
        assertNull(server.placeBlock(alice, core.method_34592(-1, 0, 0), Mino.BLOCK_CHESS_TABLE.get()));
        server.breakBlock(alice, corner);
        for (BlockMinoTable.TablePartType part : BlockMinoTable.TablePartType.values()) {
            // Breaking only the corner must leave every part of the table as air.
            assertTrue(level.method_8320(part.from(core)).method_26215(), part.toString());
        }
    }

    @Test
    void aSeatHeldWithoutAGameIsReleasedAfterThreeMinutes() {
        BlockEntityChessTable table = place(Mino.BLOCK_CHESS_TABLE.get(), BlockEntityChessTable.class);
        click(alice, 1.0, 1.0);
        // At 20 ticks per second three minutes are 3600 ticks; after 3590 the seat is still held,
        // after 3610 it is released.
        server.tick(3590);
        assertEquals(alice.method_5667(), table.whitePlayer);
        server.tick(20);
        assertNull(table.whitePlayer);
        assertEquals("game.durakpp.play.seat_timeout", lastOverlay(alice));
    }

    @Test
    void onlyAnAdminResetsATable() {
        BlockEntityGoTable table = place(Mino.BLOCK_GO_TABLE.get(), BlockEntityGoTable.class);
        click(alice, 1.0, 1.0);
        click(bob, 1.0, 1.0);
        control(alice, C2SBoardControlPacket.START);
        // Bob is seated but lacks permission level 2, so his reset is refused and the game stays
        // active.
        control(bob, C2SBoardControlPacket.ADMIN_RESET);
        assertEquals("gui.durakpp.admin.denied", bob.systemMessages().getLast().getString());
        assertTrue(table.active);
        class_3222 admin = server.addPlayer("Admin");
        // The admin is moved to the table's centre before sending, like the seated players in
        // place().
        admin.method_5814(core.method_10263() + 1.0, 0.0, core.method_10260() + 1.0);
        admin.setPermissionLevel(2);
        control(admin, C2SBoardControlPacket.ADMIN_RESET);
        assertFalse(table.active);
        assertTrue(table.seatedPlayerIds().isEmpty());
    }

    @Test
    void aSeatedPlayerNeverTakesTheOtherSeat() {
        List<class_2248> blocks = List.of(Mino.BLOCK_CHESS_TABLE.get(), Mino.BLOCK_GO_TABLE.get(),
                Mino.BLOCK_GOMOKU_TABLE.get(), Mino.BLOCK_BATTLESHIP_TABLE.get());
        for (class_2248 block : blocks) {
            // Checkers is not among these four blocks; each of them is cast to WaitingSeatTable.
            WaitingSeatTable table = place(block, WaitingSeatTable.class);
            click(alice, 1.0, 1.0);
            click(bob, 1.0, 1.0);
            control(alice, C2SBoardControlPacket.RESET_SEATS);
            // After the reset Bob clicks again; he must end up in exactly one seat, and Alice, who
            // did not click again, in none.
            click(bob, 1.0, 1.0);
            assertEquals(List.of(bob.method_5667()), List.copyOf(table.seatedPlayerIds()), block.toString());
        }
    }

    @Test
    void battleshipStartsAfreshWhenTheWinnerLeavesOrABotSeatIsTakenOver() {
        BlockEntityBattleshipTable table = playBattleshipToTheEnd();
        // The winner leaving clears the finished game: the ready flag, the shots fired at the
        // second board and its placed ships are all reset.
        control(alice, C2SBoardControlPacket.LEAVE);
        assertFalse(table.isFinished());
        assertFalse(table.secondReady);
        assertEquals(BattleshipGame.Shot.UNKNOWN, table.game.shotAt(BattleshipGame.Side.SECOND, 0, 0));
        assertEquals(0, table.game.placedShipCount(BattleshipGame.Side.SECOND));

        // Bob's seat passes to an idle bot after the game; Carol takes it over.
        table = playBattleshipToTheEnd();
        // A bot entity is spawned and written straight into Bob's seat, standing in for a seat
        // passed to a bot after the game.
        EntityAutoPlayer bot = Mino.ENTITY_TYPE_AUTO_PLAYER.get().method_5883(server.method_30002());
        bot.applyConfig(new EntityAutoPlayer.Config(false, false, "", new AutoPlayer(), Optional.empty(), false));
        server.method_30002().method_8649(bot);
        table.secondPlayer = bot.method_5667();
        class_3222 carol = server.addPlayer("Carol");
        // Carol's seat click takes over the bot's seat and starts a fresh game, so the first
        // side's ships and ready flag are cleared too.
        click(carol, 1.0, 1.0);
        assertEquals(carol.method_5667(), table.secondPlayer);
        assertFalse(table.isFinished());
        assertFalse(table.firstReady);
        assertEquals(0, table.game.placedShipCount(BattleshipGame.Side.FIRST));
    }

    @Test
    void battleshipReadyButtonTellsWhenWagersAreMissing() {
        // Wagers are switched on for battleship only, and no wager is ever offered here, so the
        // ready press must be refused.
        WagerPolicy.set(new WagerServerConfig(true, WagerServerConfig.Mode.ANY_ITEM, Optional.empty(), 1, 64,
                Set.of(WagerServerConfig.BATTLESHIP_GAME_ID), false, true));
        BlockEntityBattleshipTable table = place(Mino.BLOCK_BATTLESHIP_TABLE.get(), BlockEntityBattleshipTable.class);
        click(alice, 1.0, 1.0);
        click(bob, 1.0, 1.0);
        placeFleet(alice, 0.08);
        // (0.73, 0.3) lies beside Alice's board, where this test presses the ready button after
        // her fleet is placed.
        click(alice, 0.73, 0.3);
        assertEquals("game.durakpp.wager.not_ready", lastOverlay(alice));
        assertFalse(table.firstReady);
    }

    @Test
    void clicksLandOnTheCellsAsDrawn() {
        BlockEntityChessTable chess = place(Mino.BLOCK_CHESS_TABLE.get(), BlockEntityChessTable.class);
        click(alice, 1.0, 1.0);
        click(bob, 1.0, 1.0);
        control(alice, C2SBoardControlPacket.START);
        // 0.28 lies in the first drawn square (0.08-0.31).
        click(alice, 0.28, square(6));
        // Selected squares are stored as y * 8 + x, so square (0, 6) gives 48.
        assertEquals(6 * 8, chess.selected);

        BlockEntityCheckersTable checkers = place(Mino.BLOCK_CHECKERS_TABLE.get(), BlockEntityCheckersTable.class);
        click(alice, square(0), square(0));
        click(bob, square(0), square(0));
        control(alice, C2SBoardControlPacket.START);
        // 0.27 lies in the first drawn square, where a white man stands (the second square is empty).
        click(alice, 0.27, square(5));
        assertEquals(5 * 8, checkers.selected);

        BlockEntityGoTable go = place(Mino.BLOCK_GO_TABLE.get(), BlockEntityGoTable.class);
        click(alice, 1.0, 1.0);
        click(bob, 1.0, 1.0);
        // Two size steps from the default reach the 19x19 board the click below relies on.
        control(alice, C2SBoardControlPacket.CYCLE_SIZE);
        control(alice, C2SBoardControlPacket.CYCLE_SIZE);
        control(alice, C2SBoardControlPacket.START);
        // Exactly on the corner intersection of the 19x19 grid.
        click(alice, 0.12, 0.12);
        assertEquals(GoColor.BLACK, go.game.stoneAt(0, 0).orElse(null));

        BlockEntityGomokuTable gomoku = place(Mino.BLOCK_GOMOKU_TABLE.get(), BlockEntityGomokuTable.class);
        click(alice, 1.0, 1.0);
        click(bob, 1.0, 1.0);
        control(alice, C2SBoardControlPacket.START);
        // Just inside the last line, towards the centre.
        click(alice, point(14, 15) - 0.02, point(14, 15) - 0.02);
        assertEquals(GomokuGame.Stone.BLACK, gomoku.game.stoneAt(14, 14));
    }

    /**
     * Seats Alice first and Bob second, places both fleets, starts, and has Alice fire at every
     * cell of Bob's fleet; twenty hits sink all ten ships.
     */
    private BlockEntityBattleshipTable playBattleshipToTheEnd() {
        BlockEntityBattleshipTable table = place(Mino.BLOCK_BATTLESHIP_TABLE.get(), BlockEntityBattleshipTable.class);
        click(alice, 1.0, 1.0);
        click(bob, 1.0, 1.0);
        // Alice's board starts at x 0.08 and Bob's at 1.08; both share the z origin 0.58.
        placeFleet(alice, 0.08);
        placeFleet(bob, 1.08);
        control(alice, C2SBoardControlPacket.START);
        control(bob, C2SBoardControlPacket.START);
        assertTrue(table.active);
        // Alice (first) fires at the second board; every hit keeps her turn.
        for (int ship = 0; ship < FLEET.length; ship++) {
            for (int i = 0; i < LENGTHS[ship]; i++) click(alice, cell(1.08, FLEET[ship][0] + i), cell(0.58, FLEET[ship][1]));
        }
        assertFalse(table.active);
        return table;
    }

    private void placeFleet(class_3222 player, double boardMinX) {
        // One click on each origin places one ship, in FLEET order, so the k-th click places the
        // ship of length LENGTHS[k].
        for (int[] origin : FLEET) click(player, cell(boardMinX, origin[0]), cell(0.58, origin[1]));
    }

    private <T> T place(class_2248 block, Class<T> type) {
        // Tables sit 4 blocks apart along x so two tables never overlap; the counter is static, so
        // it keeps growing across tests.
        core = new class_2338(4 * tables++, 0, 0);
        assertNotNull(server.placeBlock(alice, core, block));
        // Both players are put at the table's centre, so their clicks and packets come from beside
        // the table.
        for (class_3222 player : List.of(alice, bob)) player.method_5814(core.method_10263() + 1.0, 0.0, core.method_10260() + 1.0);
        class_2586 blockEntity = server.method_30002().method_8321(core);
        return type.cast(blockEntity);
    }

    /** A click on the tabletop at (x, z) from the core's corner, on whichever part lies there. */
    private void click(class_3222 player, double x, double z) {
        // floor(x) and floor(z) pick the part: x in [0, 1) hits the core column, [1, 2) the next
        // one; e.g. (0.28, 1.46) uses core+(0,0,1).
        class_2338 part = core.method_34592((int) Math.floor(x), 0, (int) Math.floor(z));
        server.useBlock(player, part, new class_243(core.method_10263() + x, core.method_10264() + 1.0, core.method_10260() + z));
    }

    private void control(class_3222 player, int action) {
        class_2540 buf = new class_2540(Unpooled.buffer());
        // The packet carries the table's core position and then the action code, the order
        // handleC2S reads them in.
        buf.method_10807(core);
        buf.method_53002(action);
        C2SBoardControlPacket.handleC2S(server, player, buf);
        // Running queued server tasks makes the packet's effect visible to the assertions that
        // follow.
        server.runTasks();
    }

    /**
     * The chess and checkers grid starts at 0.08 with squares 0.23 wide; index 0 gives the
     * square's centre 0.195 and index 7 gives 1.805.
     */
    private static double square(int index) {
        return 0.08 + (index + 0.5) * 0.23;
    }

    /**
     * Go and gomoku lines run from 0.12 to 1.88 in lines - 1 equal gaps; on 9 lines each gap is
     * 0.22.
     */
    private static double point(int index, int lines) {
        return 0.12 + index * 1.76 / (lines - 1);
    }

    /**
     * Battleship cells are 0.084 wide from the board's edge, so cell(0.08, 0) = 0.122, the centre
     * of the first cell.
     */
    private static double cell(double boardMin, int index) {
        return boardMin + (index + 0.5) * 0.084;
    }

    /**
     * Returns an empty string when no overlay was sent, so a missing message fails an equality
     * check rather than throwing.
     */
    private static String lastOverlay(class_3222 player) {
        List<class_2561> messages = player.overlayMessages();
        return messages.isEmpty() ? "" : messages.getLast().getString();
    }

    /**
     * A fresh server per test means the winner has exactly one recorded win for that game, and
     * tops the table's leaderboard by wins.
     */
    private void assertSettled(WagerTable table, class_3222 winner, class_2960 gameId) {
        assertTrue(table.wagerResultSettled());
        assertEquals(winner.method_5667(), table.leaderboard().topByWins(1).getFirst().playerId());
        assertEquals(1, GlobalProfileData.get(server.method_30002()).profile(winner.method_5667()).stats(gameId).wins());
    }
}

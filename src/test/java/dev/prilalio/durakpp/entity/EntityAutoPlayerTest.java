/*
 * Runs the auto-player bot entity on a test server. Bots spawned beside a table join it and play
 * durak, and then each board game, through to the end. A chess demo is paused and resumed. The
 * bot's settings, saving and removal go through the config packet, and a restricted bot refuses a
 * non-admin. boot bootstraps once for the class, each test gets its own server through the
 * instance field, and disconnect detaches the loopback and removes every player after each test;
 * tickUntil ticks the server until a condition holds or fails the test.
 */
package dev.prilalio.durakpp.entity;

import static org.junit.jupiter.api.Assertions.*;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.block.BlockEntityBattleshipTable;
import dev.prilalio.durakpp.block.BlockEntityCheckersTable;
import dev.prilalio.durakpp.block.BlockEntityChessTable;
import dev.prilalio.durakpp.block.BlockEntityGoTable;
import dev.prilalio.durakpp.block.BlockEntityGomokuTable;
import dev.prilalio.durakpp.block.BlockEntityMinoTable;
import dev.prilalio.durakpp.block.BlockMinoTable;
import dev.prilalio.durakpp.block.BotDemoControl;
import dev.prilalio.durakpp.chess.ChessGame;
import dev.prilalio.durakpp.game.AutoPlayer;
import dev.prilalio.durakpp.game.shard.GameWonShard;
import dev.prilalio.durakpp.game.shard.SystemShard;
import dev.prilalio.durakpp.network.C2SAutoPlayerConfigPacket;
import dev.prilalio.durakpp.platform.RegistryObject;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.fabricmc.fabric.impl.networking.Loopback;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EntityAutoPlayerTest {
    private final MinecraftServer server = new MinecraftServer();
    /**
     * Read once from this test's server; table() looks up block entities in it, and spawnBot and
     * clientCopy create their entities in it.
     */
    private final class_3218 level = server.method_30002();

    @BeforeAll
    static void boot() {
        // Static and run before the first test instance exists, so the bootstrap happens before
        // any MinecraftServer field is built.
        MinecraftServer.bootstrap(new Mino());
    }

    @AfterEach
    void disconnect() {
        // Null drops the player a packet test connected, so each test starts with no loopback
        // player.
        Loopback.connect(null);
        // Leaving makes the packet guard forget the players' budgets.
        List.copyOf(server.method_3760().method_14571()).forEach(server::removePlayer);
    }

    @Test
    void twoBotsPlayAWholeDurakGame() {
        BlockEntityMinoTable table = table(Mino.BLOCK_MINO_TABLE, new class_2338(0, 0, 0));
        spawnBot(table, -0.5, 0.5);
        spawnBot(table, 2.5, 1.5);
        // The game has to start within 10 ticks of the two bots arriving, and both bots must then
        // be seated.
        tickUntil(() -> table.game != null, 10);
        assertEquals(2, table.getPlayersList().size());
        // A finished game sets game back to null; the bots get up to 2000 ticks to play it out.
        tickUntil(() -> table.game == null, 2000);
        // Won (the winner heads the finished panel) or drawn; either way no rematch before the rest.
        assertTrue(table.stateShards.stream().anyMatch(shard -> shard instanceof GameWonShard
                || shard instanceof SystemShard system && system.message().getString().endsWith("draw_game")));
        server.tick(100);
        assertNull(table.game);
    }

    @Test
    void botsPlayEachBoardGameToTheEnd() {
        // Each board's table block is paired with a check that casts the block entity to that
        // board's type; Map.of fixes no iteration order, so the tables are set up in no fixed
        // sequence.
        Map<RegistryObject<? extends BlockMinoTable>, Predicate<class_2586>> boards = Map.of(
                Mino.BLOCK_CHESS_TABLE, t -> ((BlockEntityChessTable) t).isFinished(),
                Mino.BLOCK_CHECKERS_TABLE, t -> ((BlockEntityCheckersTable) t).isFinished(),
                Mino.BLOCK_GO_TABLE, t -> ((BlockEntityGoTable) t).isFinished(),
                Mino.BLOCK_GOMOKU_TABLE, t -> ((BlockEntityGomokuTable) t).isFinished(),
                Mino.BLOCK_BATTLESHIP_TABLE, t -> ((BlockEntityBattleshipTable) t).isFinished());
        int x = 0;
        for (var board : boards.entrySet()) {
            // x goes 10, 20, 30, 40, 50, so each table and its two bots stand ten blocks along
            // from the previous set.
            class_2586 table = table(board.getKey(), new class_2338(x += 10, 0, 0));
            spawnBot(table, -0.5, 0.5);
            spawnBot(table, 2.5, 1.5);
            tickUntil(() -> board.getValue().test(table), 5000);
        }
    }

    @Test
    void aPausedDemoTableStandsStillAndResumes() {
        BlockEntityChessTable table = table(Mino.BLOCK_CHESS_TABLE, new class_2338(0, 0, 0));
        EntityAutoPlayer white = spawnBot(table, -0.5, 0.5);
        spawnBot(table, 2.5, 1.5);
        // fullmoveNumber reaches 2 right after black's first reply, so white is to move when the
        // loop stops.
        tickUntil(() -> table.game.fullmoveNumber() > 1, 10);
        // Stopping the table with the white bot's method_5667 value pauses the demo rather than
        // ending the game.
        table.stop(white.method_5667());
        assertTrue(BotDemoControl.isPaused(table));
        server.tick(50);
        assertFalse(table.active);
        // White still being to move after 50 ticks shows no move was made while paused.
        assertEquals(ChessGame.Color.WHITE, table.game.turn());
        BotDemoControl.resume(table);
        server.tick(3);
        assertTrue(table.active);
        // Three ticks after resuming, white has moved (black to move) or the move count has gone
        // up.
        assertTrue(table.game.turn() == ChessGame.Color.BLACK || table.game.fullmoveNumber() > 1);
    }

    @Test
    void settingsChangeAndTheBotIsRemovedThroughThePacket() {
        // Alice is connected through Loopback, so the Client send calls below reach the server as
        // her packets.
        class_3222 player = server.addPlayer("Alice");
        Loopback.connect(player);
        BlockEntityMinoTable table = table(Mino.BLOCK_MINO_TABLE, new class_2338(2, 0, 2));
        EntityAutoPlayer bot = spawnBot(table, -0.5, 0.5);
        server.tick();
        assertEquals(1, table.getPlayersList().size());

        // What the screen sends: the client's copy of the bot with the edited settings.
        EntityAutoPlayer edited = clientCopy(bot, new EntityAutoPlayer.Config(false, true, "Steve", ai(1, true),
                Optional.of(class_2561.method_43470("Dealer")), false));
        C2SAutoPlayerConfigPacket.Client.sendC2S(edited);
        server.tick();
        EntityAutoPlayer.Config applied = bot.getConfig();
        // Checks every edited field at once: active false, noPush true, skin Steve, noDelay 1,
        // startGame true, and the name given as an Optional text coming back from method_5797.
        assertEquals(List.of(false, true, "Steve", (byte) 1, true, "Dealer"), List.of(applied.active(), applied.noPush(),
                applied.skin(), applied.aiConfig().noDelay, applied.aiConfig().startGame, bot.method_5797().getString()));

        // The settings are saved with the bot.
        class_11372 saved = class_11372.create();
        // The bot is written into saved and read back into a fresh, unspawned entity; a tablePos
        // equal to the table's position shows the seat link is saved as well.
        bot.method_5652(saved);
        EntityAutoPlayer loaded = Mino.ENTITY_TYPE_AUTO_PLAYER.get().method_5883(level);
        loaded.method_5749(class_11368.ofNbt(saved.nbt()));
        assertEquals(List.of("Steve", (byte) 1, "Dealer", table.method_11016()), List.of(loaded.getSkin(),
                loaded.getConfig().aiConfig().noDelay, loaded.method_5797().getString(), loaded.tablePos()));

        C2SAutoPlayerConfigPacket.Client.sendDeleteC2S(bot);
        server.tick();
        assertTrue(bot.method_31481());
        assertTrue(table.getPlayersList().isEmpty(), "the bot gave up its seat");
    }

    @Test
    void aRestrictedBotRefusesANonAdmin() {
        class_3222 player = server.addPlayer("Bob");
        Loopback.connect(player);
        EntityAutoPlayer bot = spawnBot(table(Mino.BLOCK_MINO_TABLE, new class_2338(2, 0, 2)), -0.5, 0.5);
        // The last Config field is the edit restriction: restricted keeps the bot active and
        // locked, while off clears both.
        EntityAutoPlayer.Config restricted = new EntityAutoPlayer.Config(true, false, "", ai(2, false), Optional.empty(), true);
        bot.applyConfig(restricted);
        EntityAutoPlayer.Config off = new EntityAutoPlayer.Config(false, false, "", ai(2, false), Optional.empty(), false);

        // An edit and a delete are both queued before one tick, and both must be refused for Bob
        // at permission level 0.
        C2SAutoPlayerConfigPacket.Client.sendC2S(clientCopy(bot, off));
        C2SAutoPlayerConfigPacket.Client.sendDeleteC2S(bot);
        server.tick();
        assertTrue(bot.getConfig().active() && bot.getConfig().configEditRestricted() && !bot.method_31481());
        assertEquals("gui.durakpp.admin.denied", player.systemMessages().get(0).getString());

        // An admin may lift the restriction; a non-admin then edits but cannot set it again.
        player.setPermissionLevel(2);
        C2SAutoPlayerConfigPacket.Client.sendC2S(clientCopy(bot, off));
        server.tick();
        // At level 2 the off config is applied in full, including lifting the restriction.
        assertFalse(bot.getConfig().active() || bot.getConfig().configEditRestricted());
        player.setPermissionLevel(0);
        // Back at level 0, the active flag of the restricted config is applied but its restriction
        // flag is dropped.
        C2SAutoPlayerConfigPacket.Client.sendC2S(clientCopy(bot, restricted));
        server.tick();
        assertTrue(bot.getConfig().active());
        assertFalse(bot.getConfig().configEditRestricted());
    }

    @SuppressWarnings("unchecked")
    private <T extends class_2586> T table(RegistryObject<? extends BlockMinoTable> block, class_2338 core) {
        assertNotNull(server.placeBlock(null, core, block.get()));
        return (T) level.method_8321(core);
    }

    /** A bot that moves every tick, beside the table's core. */
    private EntityAutoPlayer spawnBot(class_2586 table, double dx, double dz) {
        EntityAutoPlayer bot = Mino.ENTITY_TYPE_AUTO_PLAYER.get().method_5883(level);
        class_2338 core = table.method_11016();
        bot.method_5814(core.method_10263() + dx, core.method_10264(), core.method_10260() + dz);
        bot.applyConfig(new EntityAutoPlayer.Config(true, false, "", ai(2, false), Optional.empty(), false));
        assertTrue(level.method_8649(bot));
        return bot;
    }

    /**
     * Creates an unspawned entity holding the given bot's method_5667 value and the given config;
     * the packet tests send it and check the effect on the spawned bot.
     */
    private EntityAutoPlayer clientCopy(EntityAutoPlayer bot, EntityAutoPlayer.Config config) {
        EntityAutoPlayer copy = Mino.ENTITY_TYPE_AUTO_PLAYER.get().method_5883(level);
        copy.method_5826(bot.method_5667());
        copy.applyConfig(config);
        return copy;
    }

    private static AutoPlayer ai(int noDelay, boolean startGame) {
        AutoPlayer ai = new AutoPlayer();
        ai.noDelay = (byte) noDelay;
        ai.startGame = startGame;
        return ai;
    }

    /**
     * The condition is checked before each tick, so a condition that already holds costs no ticks;
     * after maxTicks the test fails with the limit in the message.
     */
    private void tickUntil(BooleanSupplier done, int maxTicks) {
        for (int tick = 0; tick < maxTicks && !done.getAsBoolean(); tick++) server.tick();
        assertTrue(done.getAsBoolean(), "not reached in " + maxTicks + " ticks");
    }
}

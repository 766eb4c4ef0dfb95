/*
 * Drives the screens end to end through a ClientHost that runs a server and Alice's client in a
 * temporary run directory. Each test sets up a table or a bot, opens a screen with a use on the
 * client, clicks widgets by translation key or by type, and calls sync so the server acts before
 * its state is checked. Each test creates host itself or through gomokuWithAliceAndBob. close
 * shuts the host down and resets WagerPolicy to DEFAULT after every test, since two tests set a
 * wager policy.
 */
package dev.prilalio.durakpp.gui;

import static org.junit.jupiter.api.Assertions.*;

import dev.prilalio.durakpp.ClientHost;
import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.block.BlockEntityGomokuTable;
import dev.prilalio.durakpp.block.BlockEntityMinoTable;
import dev.prilalio.durakpp.block.BotDemoControl;
import dev.prilalio.durakpp.entity.EntityAutoPlayer;
import dev.prilalio.durakpp.game.AutoPlayer;
import dev.prilalio.durakpp.wager.WagerPolicy;
import dev.prilalio.durakpp.wager.WagerServerConfig;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each screen opened from its opener on the client, its button reaching the server. */
class ClientScreensTest {
    /**
     * Every table in these tests is placed here, and the screen openers use this position.
     */
    private static final class_2338 CORE = new class_2338(2, 0, 2);

    /**
     * JUnit gives each test a new temporary directory.
     */
    @TempDir
    File runDirectory;
    private ClientHost host;

    @AfterEach
    void close() {
        host.close();
        WagerPolicy.set(WagerServerConfig.DEFAULT);
    }

    @Test
    void theSeatControlScreenStartsTheBoardGame() {
        BlockEntityGomokuTable table = gomokuWithAliceAndBob();
        openSeatScreen();
        host.click("gui.durakpp.seats.start");
        // The click is only sent; sync lets the server act on it before the table is checked.
        host.sync();
        assertTrue(table.active);
        assertNull(host.client.field_1755, "the screen closes after its action");
    }

    @Test
    void theWagerSlotOpensTheSelectionWhoseSlotIsDeposited() {
        // Wagers are on in ANY_ITEM mode with gomoku's id among the games, so the seat screen at a
        // gomoku table offers a wager slot.
        WagerPolicy.set(new WagerServerConfig(true, WagerServerConfig.Mode.ANY_ITEM, Optional.empty(), 1, 64,
                Set.of(WagerServerConfig.GOMOKU_GAME_ID), false, true));
        BlockEntityGomokuTable table = gomokuWithAliceAndBob();
        // Five items go in slot 3; the deposit is expected to leave that slot empty.
        host.player.method_31548().method_5447(3, new class_1799(class_1802.field_8477, 5));
        openSeatScreen();
        host.click(widget -> widget instanceof WagerSlotButton);
        assertInstanceOf(WagerSelectionScreen.class, host.client.field_1755);

        // Picking an inventory slot deposits it and returns to the seat screen.
        host.click(widget -> widget instanceof WagerInventorySlotButton);
        host.sync();
        assertTrue(table.wagerPot().hasDeposit(host.player.method_5667()));
        assertTrue(host.player.method_31548().method_5438(3).method_7960());
        assertInstanceOf(BoardSeatControlScreen.class, host.client.field_1755, "back to the seat screen");
    }

    @Test
    void theRuleScreenOpensOnASneakingUseAndSendsTheEditedRules() {
        host = new ClientHost(runDirectory, "Alice");
        host.server.placeBlock(null, CORE, Mino.BLOCK_MINO_TABLE.get());
        BlockEntityMinoTable table = (BlockEntityMinoTable) host.server.method_30002().method_8321(CORE);
        host.useOnServer(host.player, CORE);
        host.sync();

        host.player.method_5660(true);
        // Unlike openSeatScreen, the sneaking use targets CORE.method_34592(1, 0, 0), and on this
        // mino table it opens the rule screen.
        host.useOnClient(CORE.method_34592(1, 0, 0), class_243.method_24953(CORE));
        assertInstanceOf(TableRuleConfigScreen.class, host.client.field_1755);
        // The toggle reaches the table only after Done and a sync.
        host.click("gui.durakpp.table_rules.deck_52");
        host.click("gui.done");
        host.sync();
        assertTrue(table.rules.use52CardDeck());
        assertNull(host.client.field_1755);
    }

    @Test
    void theBotScreenOpensOnAUseAndSavesOrRemovesTheBot() {
        host = new ClientHost(runDirectory, "Alice");
        EntityAutoPlayer bot = Mino.ENTITY_TYPE_AUTO_PLAYER.get().method_5883(host.server.method_30002());
        bot.method_5814(4.5, 0, 4.5);
        bot.applyConfig(new EntityAutoPlayer.Config(true, false, "Steve", new AutoPlayer(),
                Optional.of(class_2561.method_43470("Dealer")), false));
        host.server.method_30002().method_8649(bot);
        host.sync();
        // This is the bot as the client sees it after sync; the screens are opened on this copy,
        // not on the server entity.
        EntityAutoPlayer seen = host.client.field_1687.method_18467(EntityAutoPlayer.class, bot.method_5829()).get(0);

        // The screen shows the bot's settings as the client got them, so Done keeps the unedited ones.
        seen.method_5688(host.client.field_1724, class_1268.field_5808);
        assertInstanceOf(AutoPlayerScreen.class, host.client.field_1755);
        // The bot was configured active, so one click turns active off.
        host.click("gui.durakpp.bot_config.active");
        host.click("gui.done");
        host.sync();
        assertEquals(List.of(false, "Steve", "Dealer"), List.of(bot.getConfig().active(), bot.getSkin(), bot.method_5797().getString()));

        seen.method_5688(host.client.field_1724, class_1268.field_5808);
        // Remove acts without Done.
        host.click("gui.durakpp.bot_config.remove");
        host.sync();
        assertTrue(bot.method_31481());
        assertTrue(seen.method_31481(), "the client's copy goes with it");
    }

    @Test
    void anOnlookerSeesTheSeatedBotsAsBotsAndStopsTheirDemo() {
        WagerPolicy.set(new WagerServerConfig(true, WagerServerConfig.Mode.ANY_ITEM, Optional.empty(), 1, 64,
                Set.of(WagerServerConfig.GOMOKU_GAME_ID), false, true));
        host = new ClientHost(runDirectory, "Alice");
        host.server.placeBlock(null, CORE, Mino.BLOCK_GOMOKU_TABLE.get());
        BlockEntityGomokuTable table = (BlockEntityGomokuTable) host.server.method_30002().method_8321(CORE);
        // Two bots at x offsets -0.5 and 2.5 from CORE, both at z + 0.5.
        for (double dx : new double[] {-0.5, 2.5}) {
            EntityAutoPlayer bot = Mino.ENTITY_TYPE_AUTO_PLAYER.get().method_5883(host.server.method_30002());
            bot.method_5814(CORE.method_10263() + dx, 0, CORE.method_10260() + 0.5);
            bot.applyConfig(new EntityAutoPlayer.Config(true, false, "", new AutoPlayer(), Optional.empty(), false));
            host.server.method_30002().method_8649(bot);
        }
        host.sync();
        // The bots start the game with no player involved.
        assertTrue(table.active, "the bots started their game");

        openSeatScreen();
        // With bots seated, the seat screen shows the wager as disabled.
        assertTrue(host.frame().texts.contains("gui.durakpp.wager.disabled_bots"));
        host.click("gui.durakpp.seats.stop");
        host.sync();
        assertTrue(BotDemoControl.isPaused(table));
        assertFalse(table.active);
    }

    /** Alice (the client) and Bob sit at a gomoku table, which Alice's client has loaded. */
    private BlockEntityGomokuTable gomokuWithAliceAndBob() {
        host = new ClientHost(runDirectory, "Alice");
        host.server.placeBlock(null, CORE, Mino.BLOCK_GOMOKU_TABLE.get());
        host.useOnServer(host.player, CORE);
        // Bob is only added on the server, so there is no client for him here.
        host.useOnServer(host.server.addPlayer("Bob"), CORE);
        host.sync();
        return (BlockEntityGomokuTable) host.server.method_30002().method_8321(CORE);
    }

    private void openSeatScreen() {
        // Sneaking is on only for the use itself, so later uses in the test are plain ones.
        host.player.method_5660(true);
        host.useOnClient(CORE, class_243.method_24953(CORE));
        host.player.method_5660(false);
        assertInstanceOf(BoardSeatControlScreen.class, host.client.field_1755);
    }
}

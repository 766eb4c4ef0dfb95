/*
 * Places one of each of the six table kinds eight blocks apart and has two bots sit at each until
 * every table reports a game in play. It then renders each table's client-side block entity into a
 * fresh queue and checks that something is drawn. For the card table it also checks the talon as
 * item layers, the trump texture, the leaderboard lines, and that the trump disappears once the
 * client's deck is empty. Last, it checks the hand-card item in the player's hand, drawn as a fan
 * of backs. The map's insertion order ties each table block to its in-play check, and cores and
 * checks are read in that same order.
 */
package dev.prilalio.durakpp.render;

import static org.junit.jupiter.api.Assertions.*;

import dev.prilalio.durakpp.ClientHost;
import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.block.BlockEntityBattleshipTable;
import dev.prilalio.durakpp.block.BlockEntityCheckersTable;
import dev.prilalio.durakpp.block.BlockEntityChessTable;
import dev.prilalio.durakpp.block.BlockEntityGoTable;
import dev.prilalio.durakpp.block.BlockEntityGomokuTable;
import dev.prilalio.durakpp.block.BlockEntityMinoTable;
import dev.prilalio.durakpp.block.BlockMinoTable;
import dev.prilalio.durakpp.entity.EntityAutoPlayer;
import dev.prilalio.durakpp.item.ItemHandCards;
import dev.prilalio.durakpp.platform.RegistryObject;
import dev.prilalio.durakpp.wager.WagerPolicy;
import dev.prilalio.durakpp.wager.WagerServerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.class_11659;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_4587;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableRenderersTest {
    private ClientHost host;

    @AfterEach
    void close() {
        host.close();
    }

    @Test
    void everyTableInPlayDrawsItsGameAndTheTopThree(@TempDir File runDirectory) {
        WagerPolicy.set(WagerServerConfig.DEFAULT);
        host = new ClientHost(runDirectory, "Alice");
        class_3218 level = host.server.method_30002();
        // A LinkedHashMap keeps insertion order, so index i in cores and in checks always names
        // the same table.
        Map<RegistryObject<? extends BlockMinoTable>, Predicate<class_2586>> inPlay = new LinkedHashMap<>();
        inPlay.put(Mino.BLOCK_MINO_TABLE, table -> ((BlockEntityMinoTable) table).game != null);
        inPlay.put(Mino.BLOCK_CHESS_TABLE, table -> ((BlockEntityChessTable) table).active);
        inPlay.put(Mino.BLOCK_CHECKERS_TABLE, table -> ((BlockEntityCheckersTable) table).active);
        inPlay.put(Mino.BLOCK_GO_TABLE, table -> ((BlockEntityGoTable) table).active);
        inPlay.put(Mino.BLOCK_GOMOKU_TABLE, table -> ((BlockEntityGomokuTable) table).active);
        inPlay.put(Mino.BLOCK_BATTLESHIP_TABLE, table -> ((BlockEntityBattleshipTable) table).active);
        List<class_2338> cores = new ArrayList<>();
        for (RegistryObject<? extends BlockMinoTable> block : inPlay.keySet()) {
            // x = 8 times the count so far, giving 0, 8, 16, ..., so each table and its bots stand
            // well apart.
            class_2338 core = new class_2338(8 * cores.size(), 0, 0);
            host.server.placeBlock(null, core, block.get());
            cores.add(core);
        }

        // Two slow bots at each table fill the seats and start.
        for (class_2338 core : cores) {
            // One bot stands half a block below the core's x and one two and a half blocks above
            // it, both at z + 0.5, on either side of the table.
            for (double dx : new double[] {-0.5, 2.5}) {
                EntityAutoPlayer bot = Mino.ENTITY_TYPE_AUTO_PLAYER.get().method_5883(level);
                bot.method_5814(core.method_10263() + dx, 0, core.method_10260() + 0.5);
                level.method_8649(bot);
            }
        }
        List<Predicate<class_2586>> checks = List.copyOf(inPlay.values());
        // The loop runs up to 400 ticks for the slow bots and stops as soon as all six tables are
        // in play; the assert below fails if that never happens.
        for (int tick = 0; tick < 400 && !allInPlay(level, cores, checks); tick++) host.server.tick();
        assertTrue(allInPlay(level, cores, checks));
        BlockEntityMinoTable cardTable = (BlockEntityMinoTable) level.method_8321(cores.get(0));
        // One recorded win gives the leaderboard a single entry; sync sends the table and
        // host.sync applies it before rendering.
        cardTable.leaderboard.recordWin(host.player.method_5667(), "Alice", List.of());
        cardTable.sync();
        host.sync();

        // Each table must add vertices; render itself fails if the renderer reports no success.
        cores.forEach(core -> assertTrue(render(core).vertices > 0, () -> "nothing drawn at " + core));
        // The card table: its talon (item layers), the trump card beside it, and the top three.
        class_11659 cardTableQueue = render(cores.get(0));
        assertTrue(cardTableQueue.items > 0);
        Predicate<class_11659> trumpDrawn = queue -> queue.layers.stream().anyMatch(layer -> layer.texture != null
                && layer.texture.equals(Mino.id("textures/card/" + cardTable.game.trumpIndicator.textureFileName())));
        assertTrue(trumpDrawn.test(cardTableQueue));
        List<String> texts = cardTableQueue.texts.stream().map(Object::toString).toList();
        // Texts are untranslated keys with arguments: the Durak title, then Alice's line with her
        // one win.
        assertEquals(List.of("gui.durakpp.leaderboard.title[gui.durakpp.game.durak]", "1. Alice  gui.durakpp.leaderboard.wins[1]"), texts);
        // Once the talon is drawn, its bottom card (the trump) goes too.
        ((BlockEntityMinoTable) host.client.field_1687.method_8321(cores.get(0))).game.deck.clear();
        assertFalse(trumpDrawn.test(render(cores.get(0))));

        // A bot's cards held in the player's hand, drawn through their item definition: the fan of backs,
        // as many as the bot holds.
        int emptyHanded = host.client.renderWorld(1.0f).items;
        // Slot 0 gets hand cards tied to the card table and its first player, one of the bots.
        host.player.method_31548().method_5447(0, ItemHandCards.create(cores.get(0), cardTable.game.players.get(0).uuid));
        assertEquals(cardTable.game.players.get(0).visibleHandSize(), host.client.renderWorld(1.0f).items - emptyHanded);
    }

    private class_11659 render(class_2338 core) {
        class_11659 queue = new class_11659();
        // The renderer works on the client's block entity, at partial tick 1.0 with a fresh matrix
        // stack.
        assertTrue(host.client.method_31975().method_3555(host.client.field_1687.method_8321(core), 1.0f, new class_4587(), queue));
        return queue;
    }

    private static boolean allInPlay(class_3218 level, List<class_2338> cores, List<Predicate<class_2586>> checks) {
        for (int i = 0; i < cores.size(); i++) {
            // Check i belongs to core i through the shared insertion order; the first table not
            // yet in play ends the scan.
            if (!checks.get(i).test(level.method_8321(cores.get(i)))) return false;
        }
        return true;
    }
}

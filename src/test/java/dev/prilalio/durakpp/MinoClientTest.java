/*
 * Drives the games menu through a full ClientHost: a key press opens the menu and every tab draws,
 * and rating-filter clicks are timed against the server's packet guard. Each test builds its own
 * host in a temporary run directory. Each test closes the host at the end, so its players leave
 * before the next test.
 */
package dev.prilalio.durakpp;

import static org.junit.jupiter.api.Assertions.*;

import dev.prilalio.durakpp.gui.BlocktopGamesScreen;
import dev.prilalio.durakpp.profile.GlobalProfileData;
import dev.prilalio.durakpp.wager.WagerServerConfig;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MinoClientTest {
    @Test
    void theMenuKeyOpensTheGamesMenuAndEveryTabBuilds(@TempDir File runDirectory) {
        ClientHost host = new ClientHost(runDirectory, "Alice");
        // Presses the key code through the key-binding table. Only the client tick after it turns
        // the press into the open screen that is checked next.
        class_304.method_1420(class_3675.method_15985(71, 0));
        host.client.method_1574();
        assertInstanceOf(BlocktopGamesScreen.class, host.client.field_1755);

        // The profile tab's query is answered; each tab then draws what it is about.
        host.sync();
        assertTrue(host.frame().texts.contains("Alice"));
        Map<String, String> shown = Map.of(
                "gui.durakpp.hub.tab.cosmetics", "Classic",
                "gui.durakpp.hub.tab.rating", "gui.durakpp.hub.rating.player",
                "gui.durakpp.hub.tab.settings", "gui.durakpp.hub.settings.title");
        // Each tab is clicked and then synced, so the frame that is checked holds that tab's
        // server answer rather than the previous tab's content.
        shown.forEach((tab, text) -> {
            host.click(tab);
            host.sync();
            assertTrue(host.frame().texts.contains(text), tab);
        });
        host.close();
    }

    @Test
    void twoRatingFilterChangesInARowEachGetTheirOwnList(@TempDir File runDirectory) throws InterruptedException {
        ClientHost host = new ClientHost(runDirectory, "Alice");
        UUID alice = host.player.method_5667();
        UUID bob = UUID.randomUUID();
        UUID carol = UUID.randomUUID();
        Map<UUID, String> names = Map.of(alice, "Alice", bob, "Bob", carol, "Carol");
        GlobalProfileData profiles = GlobalProfileData.get(host.server.method_30002());
        // Alice beat Bob at gomoku and Carol beat Bob at chess. So Carol belongs only in the
        // unfiltered list, and Alice and Bob appear in both lists.
        profiles.recordGame(WagerServerConfig.GOMOKU_GAME_ID, List.of(alice, bob), Set.of(alice), false, names, Map.of());
        profiles.recordGame(WagerServerConfig.CHESS_GAME_ID, List.of(carol, bob), Set.of(carol), false, names, Map.of());
        host.client.method_1507(new BlocktopGamesScreen());
        host.sync();
        host.click("gui.durakpp.hub.tab.rating");
        host.sync();
        // A new second: the profile queries of opening the menu are behind the guard's window.
        Thread.sleep(1100);

        host.click("gui.durakpp.game.gomoku");
        host.sync();
        // Rating rows end with the player's name, so endsWith finds Carol's row whatever rank or
        // score comes before it.
        assertFalse(host.frame().texts.stream().anyMatch(text -> text.endsWith("Carol")), "Carol played no gomoku");
        // The next chip within the guard's second, past the server's 750 ms between two answers.
        Thread.sleep(850);
        host.click("gui.durakpp.game.all");
        host.sync();
        assertTrue(host.frame().texts.stream().anyMatch(text -> text.endsWith("Carol")), "the whole list");
        host.close();
    }
}

package dev.prilalio.durakpp;

import static org.junit.jupiter.api.Assertions.*;

import dev.prilalio.durakpp.gui.BlocktopGamesScreen;

import java.io.File;
import java.util.Map;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MinoClientTest {
    @Test
    void theMenuKeyOpensTheGamesMenuAndEveryTabBuilds(@TempDir File runDirectory) {
        ClientHost host = new ClientHost(runDirectory, "Alice");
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
        shown.forEach((tab, text) -> {
            host.click(tab);
            host.sync();
            assertTrue(host.frame().texts.contains(text), tab);
        });
        host.close();
    }
}

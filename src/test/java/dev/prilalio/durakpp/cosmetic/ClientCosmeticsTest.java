package dev.prilalio.durakpp.cosmetic;

import static org.junit.jupiter.api.Assertions.*;

import dev.prilalio.durakpp.ClientHost;
import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.gui.BlocktopGamesScreen;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientCosmeticsTest {
    private static final String DESCRIPTION = "gui.durakpp.hub.cosmetics.description.server";
    @TempDir
    Path dir;

    @Test
    void aServerDeckIsDownloadedInChunksAndCached() throws IOException {
        // A noisy atlas does not compress: it takes three chunks of at most 49152 bytes.
        BufferedImage atlas = new BufferedImage(256, 128, BufferedImage.TYPE_INT_ARGB);
        Random random = new Random(7);
        for (int y = 0; y < 128; y++) for (int x = 0; x < 256; x++) atlas.setRGB(x, y, random.nextInt());
        Path deck = Files.createDirectories(dir.resolve("server/config/blocktop-games/decks/noir")).resolve("deck.png");
        ImageIO.write(atlas, "png", deck.toFile());

        Path gameDir = FabricLoader.getInstance().getGameDir();
        FabricLoader.getInstance().setGameDir(dir.resolve("server"));
        try {
            MinecraftServer.bootstrap(new Mino());
            MinecraftServer server = new MinecraftServer();
            server.start();
            ClientHost host = new ClientHost(server, dir.resolve("client").toFile(), "Deckhand");
            assertNull(ClientCosmeticState.cachedPath("noir"));
            // Once the catalog is in, and until the deck arrives, the cosmetics tab shows the
            // download notice in place of its description.
            host.client.method_1574();
            host.client.method_1507(new BlocktopGamesScreen());
            host.click("gui.durakpp.hub.tab.cosmetics");
            assertTrue(host.frame().texts.contains("gui.durakpp.hub.cosmetics.download"));
            assertFalse(host.frame().texts.contains(DESCRIPTION));
            // The client's tick asks for the deck it lacks (no other test makes it ask, so its
            // 2.1 s gap has passed); the chunks come back.
            host.sync();
            Path cached = ClientCosmeticState.cachedPath("noir");
            assertNotNull(cached);
            assertTrue(host.frame().texts.contains(DESCRIPTION));
            assertTrue(cached.startsWith(dir.resolve("client")));
            assertArrayEquals(Files.readAllBytes(deck), Files.readAllBytes(cached));
            assertEquals(Mino.id("dynamic/deck/" + DeckLoader.sha256(Files.readAllBytes(deck))), ClientDeckTextures.atlas("noir"));
            host.close();

            // The server's deck is redrawn under the same id; on rejoin (the new atlas already
            // cached) the tables show the new one.
            atlas.setRGB(0, 0, ~atlas.getRGB(0, 0));
            ImageIO.write(atlas, "png", deck.toFile());
            String sha256 = DeckLoader.sha256(Files.readAllBytes(deck));
            Files.copy(deck, cached.resolveSibling(sha256 + ".png"));
            server = new MinecraftServer();
            server.start();
            host = new ClientHost(server, dir.resolve("client").toFile(), "Deckhand");
            host.sync();
            assertEquals(Mino.id("dynamic/deck/" + sha256), ClientDeckTextures.atlas("noir"));
            host.close();
        } finally {
            FabricLoader.getInstance().setGameDir(gameDir);
            DeckCatalog.replace(List.of());
        }
    }

    @Test
    void theMenuSettingsAreSavedAndReadBack() throws IOException {
        new class_310(dir.toFile());
        ClientMenuSettings.cycleTheme();
        ClientMenuSettings.toggleCompactStatistics();
        ClientMenuSettings.cycleLeaderboardRows();
        List<Object> saved = settings();
        Path file = dir.resolve("config/blocktop-games/client-settings.json");
        String text = Files.readString(file);

        // Changed again (and saved), then the first file is read back.
        ClientMenuSettings.cycleTheme();
        ClientMenuSettings.toggleCompactStatistics();
        ClientMenuSettings.cycleLeaderboardRows();
        assertNotEquals(saved, settings());
        Files.writeString(file, text);
        ClientMenuSettings.load();
        assertEquals(saved, settings());
    }

    private static List<Object> settings() {
        return List.of(ClientMenuSettings.theme(), ClientMenuSettings.compactStatistics(), ClientMenuSettings.leaderboardRows());
    }
}

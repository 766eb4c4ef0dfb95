/*
 * Checks the hooks that run on server start and on join, using files in a temporary game
 * directory. Deck folders are read into DeckCatalog, wagers.json is written, read and sent to a
 * joining client, and winnings queued for an offline player are delivered. Each test points
 * FabricLoader's game directory at the temporary one. The after-each step restores it and clears
 * the static WagerPolicy and DeckCatalog, because both outlive any one server.
 */
package dev.prilalio.durakpp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.prilalio.durakpp.cosmetic.DeckCatalog;
import dev.prilalio.durakpp.cosmetic.DeckDefinition;
import dev.prilalio.durakpp.cosmetic.DeckLoader;
import dev.prilalio.durakpp.wager.ClientWagerPolicy;
import dev.prilalio.durakpp.wager.WagerDeliveryData;
import dev.prilalio.durakpp.wager.WagerPolicy;
import dev.prilalio.durakpp.wager.WagerServerConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the server does on start (decks, wager policy) and when a player joins. */
class ServerHooksTest {
    @TempDir
    Path dir;
    private Path config;
    private Path gameDir;

    /**
     * Bootstrapping runs once for the class. Each test then starts as many servers as it needs.
     */
    @BeforeAll
    static void bootstrap() {
        MinecraftServer.bootstrap(new Mino());
        class_310.bootstrap(new MinoClient());
    }

    @BeforeEach
    void gameDir() {
        // The previous game directory is kept, so reset can put it back for other test classes.
        gameDir = FabricLoader.getInstance().getGameDir();
        FabricLoader.getInstance().setGameDir(dir);
        // The decks folder and wagers.json both live under this config path.
        config = dir.resolve("config").resolve("blocktop-games");
    }

    @AfterEach
    void reset() {
        WagerPolicy.set(null);
        DeckCatalog.replace(List.of());
        FabricLoader.getInstance().setGameDir(gameDir);
    }

    @Test
    void decksLoadFromTheirFolderSkippingABadOne() throws IOException {
        Path decks = config.resolve("decks");
        Files.createDirectories(decks.resolve("good"));
        Files.write(decks.resolve("good").resolve("deck.png"), template());
        Files.writeString(decks.resolve("good").resolve("deck.json"), "{\"name\": \"Good\", \"author\": \"Ann\"}");
        Files.createDirectories(decks.resolve("bad"));
        // Three bytes are not a readable PNG, so this deck must be skipped and is missing from the
        // custom deck list checked below.
        Files.write(decks.resolve("bad").resolve("deck.png"), new byte[] {1, 2, 3});
        // A deck.json that is not UTF-8 leaves that deck its folder name.
        Files.createDirectories(decks.resolve("latin"));
        Files.write(decks.resolve("latin").resolve("deck.png"), template());
        Files.write(decks.resolve("latin").resolve("deck.json"), new byte[] {'{', '"', 'n', (byte) 0xE9, '"', '}'});

        // Starting a server is what scans the decks folder. Deck ids are the folder names, here
        // expected in the order good, latin.
        new MinecraftServer().start();
        assertEquals("latin", DeckCatalog.get("latin").displayName());
        assertEquals(List.of("good", "latin"), DeckCatalog.customDecks().stream().map(DeckDefinition::id).toList());
        assertEquals("Good", DeckCatalog.get("good").displayName());
        // Loading also writes the atlas template image into the decks folder itself.
        assertTrue(Files.isRegularFile(decks.resolve(DeckLoader.ATLAS_TEMPLATE_FILE)));
    }

    @Test
    void theWagerPolicyFileIsWrittenReadAndSent() throws IOException {
        Path file = config.resolve("wagers.json");
        new MinecraftServer().start();
        // With no file present, start writes the commented template exactly, and the policy's
        // fixed item is a diamond.
        assertEquals(WagerServerConfig.createCommentedTemplate(), read(file));
        assertEquals(class_2960.method_60656("diamond"), WagerPolicy.get().fixedItem().orElseThrow());

        // Only enabled and min differ from the template. Finding both on the client proves that
        // the server reads the edited file and sends its values on join.
        JsonObject edited = WagerServerConfig.createCommentedTemplate();
        edited.addProperty("enabled", true);
        edited.addProperty("min", 2);
        Files.writeString(file, edited.toString());
        MinecraftServer server = new MinecraftServer();
        server.start();
        class_310 client = new class_310(dir.resolve("client").toFile());
        client.join(server, "Dan");
        // One client tick receives the policy the server sent when Dan joined.
        client.method_1574();
        assertTrue(ClientWagerPolicy.get().enabled());
        assertEquals(2, ClientWagerPolicy.get().min());
        client.method_18099();

        // An empty file is filled from the template again, which keeps wagers off.
        Files.writeString(file, "");
        new MinecraftServer().start();
        assertEquals(WagerServerConfig.createCommentedTemplate(), read(file));
        assertFalse(WagerPolicy.get().enabled());
    }

    @Test
    void winningsQueuedWhileAwayAreDeliveredOnJoin() {
        MinecraftServer server = new MinecraftServer();
        server.start();
        class_3222 erin = server.addPlayer("Erin");
        UUID id = erin.method_5667();
        server.removePlayer(erin);
        // Erin is offline, so the four diamonds must go into the queue. They can only reach her
        // through the join hook below.
        WagerDeliveryData.deliverOrQueue(server.method_30002(), id, new class_1799(class_1802.field_8477, 4));

        erin = server.addPlayer("Erin");
        int diamonds = 0;
        // Only the first 36 slots are summed, so all four diamonds must have landed there.
        for (int slot = 0; slot < 36; slot++) {
            class_1799 stack = erin.method_31548().method_5438(slot);
            if (stack.method_7909() == class_1802.field_8477) diamonds += stack.method_7947();
        }
        assertEquals(4, diamonds);
        // In this test setup a translated message's text is its key followed by its arguments in
        // brackets, so [4] is the delivered count.
        assertEquals("game.durakpp.wager.delivery_received[4]", erin.systemMessages().getLast().getString());
    }

    private static JsonElement read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file));
    }

    private static byte[] template() throws IOException {
        // The bundled template is a valid deck image, so it serves as the texture of the decks
        // that should load.
        try (InputStream in = Mino.class.getResourceAsStream("/assets/durakpp/textures/gui/deck_template.png")) {
            return in.readAllBytes();
        }
    }
}

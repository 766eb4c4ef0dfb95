package dev.prilalio.durakpp.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.MinoClient;
import dev.prilalio.durakpp.block.BlockEntityGomokuTable;
import dev.prilalio.durakpp.block.BlockEntityMinoTable;
import dev.prilalio.durakpp.cosmetic.ClientCosmeticState;
import dev.prilalio.durakpp.cosmetic.DeckCatalog;
import dev.prilalio.durakpp.cosmetic.DeckDefinition;
import dev.prilalio.durakpp.cosmetic.DeckLoader;
import dev.prilalio.durakpp.game.Card;
import dev.prilalio.durakpp.game.CardGame;
import dev.prilalio.durakpp.game.TableRuleConfig;
import dev.prilalio.durakpp.platform.ClientPlatform;
import dev.prilalio.durakpp.profile.ClientProfileState;
import dev.prilalio.durakpp.profile.GameKind;
import dev.prilalio.durakpp.profile.GlobalProfileData;
import dev.prilalio.durakpp.wager.WagerPolicy;
import dev.prilalio.durakpp.wager.WagerServerConfig;

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each channel from the client's send through the loopback to the server's effect, and back. */
class ChannelsTest {
    // The client throttles hand requests per table position, so every test has its own place.
    private static int tables;
    private final class_2338 core = new class_2338(4 * tables++, 0, 2);

    @TempDir
    Path dir;
    private MinecraftServer server;
    private class_310 client;
    private class_3222 alice;

    @BeforeAll
    static void bootstrap() {
        MinecraftServer.bootstrap(new Mino());
        class_310.bootstrap(new MinoClient());
    }

    @BeforeEach
    void join() {
        FabricLoader.getInstance().setGameDir(dir);
        server = new MinecraftServer();
        server.start();
        client = new class_310(dir.resolve("client").toFile());
        alice = client.join(server, "Alice");
        client.method_1574();
    }

    @AfterEach
    void leave() {
        client.method_18099();
        // Leaving makes the packet guard forget each player's budgets.
        List.copyOf(server.method_3760().method_14571()).forEach(server::removePlayer);
        WagerPolicy.set(null);
        DeckCatalog.replace(List.of());
    }

    @Test
    void aProfileQueryIsAnsweredWithASnapshot() {
        C2SProfileQueryPacket.Client.request(GameKind.CHESS);
        roundTrip();
        assertEquals(GameKind.CHESS, ClientProfileState.get().filter());
        assertEquals("Alice", ClientProfileState.get().self().name());
    }

    @Test
    void aSelectedDeckIsStoredAndTheCatalogComesBack() {
        C2SCosmeticPacket.Client.select("anime");
        roundTrip();
        assertEquals("anime", GlobalProfileData.get(server.method_30002()).profile(alice.method_5667())
                .cosmetic(DeckCatalog.COSMETIC_TYPE, "default"));
        assertEquals("anime", ClientCosmeticState.selectedDeck());
    }

    @Test
    void aServerDeckIsSentInChunksAndCached() throws IOException {
        byte[] png;
        try (InputStream in = Mino.class.getResourceAsStream("/assets/durakpp/textures/gui/deck_template.png")) {
            png = in.readAllBytes();
        }
        DeckCatalog.replace(List.of(new DeckDefinition("neon", "Neon", "Ann", DeckLoader.sha256(png), png)));
        // Selecting it brings the catalog that names it; the client's tick then asks for its picture.
        C2SCosmeticPacket.Client.select("neon");
        roundTrip();
        roundTrip();
        roundTrip();
        assertNotNull(ClientCosmeticState.cachedPath("neon"));
    }

    @Test
    void aStakeIsDepositedAndRefunded() {
        WagerPolicy.set(new WagerServerConfig(true, WagerServerConfig.Mode.ANY_ITEM, Optional.empty(), 1, 64,
                Set.of(WagerServerConfig.GOMOKU_GAME_ID), false, true));
        BlockEntityGomokuTable table = place(Mino.BLOCK_GOMOKU_TABLE.get(), BlockEntityGomokuTable.class);
        server.useBlock(alice, core, new class_243(core.method_10263() + 1.0, 1.0, core.method_10260() + 1.0));
        alice.method_31548().method_5447(5, new class_1799(class_1802.field_8477, 3));

        C2SWagerPacket.Client.deposit(core, 5);
        roundTrip();
        assertTrue(table.wagerPot().hasDeposit(alice.method_5667()));
        assertTrue(alice.method_31548().method_5438(5).method_7960());
        assertTrue(((BlockEntityGomokuTable) client.field_1687.method_8321(core)).wagerPot().hasDeposit(alice.method_5667()),
                "the client's table shows the stake");

        C2SWagerPacket.Client.refund(core);
        roundTrip();
        assertFalse(table.wagerPot().hasDeposit(alice.method_5667()));
        int diamonds = 0;
        for (int slot = 0; slot < 36; slot++) {
            class_1799 stack = alice.method_31548().method_5438(slot);
            if (stack.method_7909() == class_1802.field_8477) diamonds += stack.method_7947();
        }
        assertEquals(3, diamonds);
        assertEquals("game.durakpp.wager.refunded[1, 64]", alice.systemMessages().getLast().getString());
    }

    @Test
    void aBoardControlReachesTheTable() {
        BlockEntityGomokuTable table = place(Mino.BLOCK_GOMOKU_TABLE.get(), BlockEntityGomokuTable.class);
        server.useBlock(alice, core, new class_243(core.method_10263() + 1.0, 1.0, core.method_10260() + 1.0));
        assertTrue(table.seatedPlayerIds().contains(alice.method_5667()));
        C2SBoardControlPacket.Client.send(core, C2SBoardControlPacket.LEAVE);
        roundTrip();
        assertFalse(table.seatedPlayerIds().contains(alice.method_5667()));
    }

    @Test
    void theOwnHandIsSentOnRequest() {
        BlockEntityMinoTable table = startCardGame(alice);
        // The last block update hid the own hand again, and the client asked for it on applying it.
        BlockEntityMinoTable seen = (BlockEntityMinoTable) client.field_1687.method_8321(core);
        assertTrue(seen.game.deAmputate(alice.method_5667()).isHandRedacted());
        roundTrip();
        assertEquals(table.game.privateHand(alice.method_5667()), seen.game.deAmputate(alice.method_5667()).hand);
    }

    @Test
    void rulesAreStoredOnTheTableAndSynced() {
        BlockEntityMinoTable table = place(Mino.BLOCK_MINO_TABLE.get(), BlockEntityMinoTable.class);
        server.useBlock(alice, core, class_243.method_24953(core));
        TableRuleConfig rules = new TableRuleConfig(true, 4, false, false, false, true);
        C2STableRuleConfigPacket.Client.sendC2S(core, rules);
        roundTrip();
        assertEquals(rules, table.rules);
        assertEquals(rules, ((BlockEntityMinoTable) client.field_1687.method_8321(core)).rules);
    }

    @Test
    void theSelectedCardIsPlayed() {
        BlockEntityMinoTable table = startCardGame(alice);
        roundTrip();
        Card lowest = table.game.privateHand(alice.method_5667()).stream().sorted().findFirst().orElseThrow();
        // Alice uses her hand cards: the client sends the first card of the sorted hand.
        assertEquals(class_1269.field_5812, Mino.ITEM_HAND_CARDS.get().method_7836(client.field_1687, client.field_1724, class_1268.field_5808));
        roundTrip();
        assertEquals(List.of(new CardGame.AttackPair(lowest, null, alice.method_5667())), table.game.table);
        assertEquals(1, ((BlockEntityMinoTable) client.field_1687.method_8321(core)).game.table.size());
    }

    @Test
    void thePileTakesForTheDefenderButAStalePassIsRefused() {
        BlockEntityMinoTable table = startCardGame(server.addPlayer("Bob"));
        CardGame game = table.game;
        UUID bob = game.players.get(game.attackerIndex).uuid;
        table.playCard(bob, game.privateHand(bob).getFirst());
        roundTrip();

        class_2540 pass = new class_2540(Unpooled.buffer());
        pass.method_10807(core);
        pass.method_52997(C2SPlayCardPacket.PASS);
        ClientPlatform.sendPacketToServer(C2SPlayCardPacket.ID, pass);
        roundTrip();
        assertEquals(CardGame.DurakPhase.DEFEND, game.phase);

        C2SPlayCardPacket.Client.playNoCard(core);
        roundTrip();
        assertEquals(CardGame.DurakPhase.THROW_IN_AFTER_TAKE, game.phase);
    }

    /** Alice and Bob sit at a card table; the starter starts and attacks. */
    private BlockEntityMinoTable startCardGame(class_3222 starter) {
        BlockEntityMinoTable table = place(Mino.BLOCK_MINO_TABLE.get(), BlockEntityMinoTable.class);
        class_3222 bob = starter == alice ? server.addPlayer("Bob") : starter;
        bob.method_5814(core.method_10263(), 0.0, core.method_10260());
        table.rules = new TableRuleConfig(false, 6, true, true, false, false);
        server.useBlock(alice, core, class_243.method_24953(core));
        server.useBlock(bob, core, class_243.method_24953(core));
        server.useBlock(starter, core, class_243.method_24953(core));
        roundTrip();
        return table;
    }

    private <T> T place(class_2248 block, Class<T> type) {
        assertNotNull(server.placeBlock(null, core, block));
        alice.method_5814(core.method_10263(), 0.0, core.method_10260());
        return type.cast(server.method_30002().method_8321(core));
    }

    /** The server runs what arrived and sends its updates; the client applies them. */
    private void roundTrip() {
        server.tick();
        client.method_1574();
    }
}

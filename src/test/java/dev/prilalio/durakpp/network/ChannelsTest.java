/*
 * Drives each client-to-server channel end to end over one in-process server and client. A client
 * helper sends, roundTrip lets the server tick to handle it and then lets the client apply what
 * came back, and the test checks both the server's state and the client's copy. Setup points the
 * Fabric game directory at a temporary dir, starts the server and joins Alice. Teardown
 * disconnects, removes every player, and resets the global wager policy, deck catalog and game
 * directory so no test sees another's settings. The private helpers place a table at this test's
 * own core, seat Alice and Bob, and start a card game.
 */
package dev.prilalio.durakpp.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.MinoClient;
import dev.prilalio.durakpp.battleship.BattleshipGame;
import dev.prilalio.durakpp.block.BlockEntityBattleshipTable;
import dev.prilalio.durakpp.block.BlockEntityGomokuTable;
import dev.prilalio.durakpp.block.BlockEntityMinoTable;
import dev.prilalio.durakpp.cosmetic.ClientCosmeticState;
import dev.prilalio.durakpp.cosmetic.DeckCatalog;
import dev.prilalio.durakpp.game.Card;
import dev.prilalio.durakpp.game.CardGame;
import dev.prilalio.durakpp.game.TableRuleConfig;
import dev.prilalio.durakpp.item.ItemHandCards;
import dev.prilalio.durakpp.platform.ClientPlatform;
import dev.prilalio.durakpp.profile.ClientProfileState;
import dev.prilalio.durakpp.profile.GameKind;
import dev.prilalio.durakpp.profile.GlobalProfileData;
import dev.prilalio.durakpp.wager.WagerPolicy;
import dev.prilalio.durakpp.wager.WagerServerConfig;

import io.netty.buffer.Unpooled;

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
    /**
     * tables is static while this field is set per instance, and JUnit makes a new instance for
     * each test, so cores run x = 0, 4, 8, ... and no two tests share a position.
     */
    private final class_2338 core = new class_2338(4 * tables++, 0, 2);

    @TempDir
    Path dir;
    private MinecraftServer server;
    private class_310 client;
    private class_3222 alice;
    private Path gameDir;

    @BeforeAll
    static void bootstrap() {
        // Both sides are bootstrapped once for the class, before any server or client is created.
        MinecraftServer.bootstrap(new Mino());
        class_310.bootstrap(new MinoClient());
    }

    @BeforeEach
    void join() {
        // The real game directory is kept here and restored in leave, so the redirect to the
        // temporary dir doesn't outlast the test.
        gameDir = FabricLoader.getInstance().getGameDir();
        FabricLoader.getInstance().setGameDir(dir);
        server = new MinecraftServer();
        server.start();
        client = new class_310(dir.resolve("client").toFile());
        alice = client.join(server, "Alice");
        // The first client step applies what the join sent, so each test starts with the join sync
        // done.
        client.method_1574();
    }

    @AfterEach
    void leave() {
        client.method_18099();
        // Leaving makes the packet guard forget each player's budgets.
        List.copyOf(server.method_3760().method_14571()).forEach(server::removePlayer);
        // Both are global, and some tests change them; resetting them here keeps later tests from
        // inheriting them.
        WagerPolicy.set(null);
        DeckCatalog.replace(List.of());
        FabricLoader.getInstance().setGameDir(gameDir);
    }

    @Test
    void aProfileQueryIsAnsweredWithASnapshot() {
        C2SProfileQueryPacket.Client.request(GameKind.CHESS);
        // The reply echoes the requested kind as its filter and carries Alice's own entry.
        roundTrip();
        assertEquals(GameKind.CHESS, ClientProfileState.get().filter());
        assertEquals("Alice", ClientProfileState.get().self().name());
    }

    @Test
    void aSelectedDeckIsStoredAndTheCatalogComesBack() {
        C2SCosmeticPacket.Client.select("anime");
        roundTrip();
        // The server stores the choice in Alice's global profile under the deck cosmetic type; the
        // client's state is checked next.
        assertEquals("anime", GlobalProfileData.get(server.method_30002()).profile(alice.method_5667())
                .cosmetic(DeckCatalog.COSMETIC_TYPE, "default"));
        assertEquals("anime", ClientCosmeticState.selectedDeck());
    }

    @Test
    void anotherPlayersDeckReachesTheClientWhenChangedAndOnJoin() {
        class_3222 bob = server.addPlayer("Bob");
        GlobalProfileData.get(server.method_30002()).selectCosmetic(bob, DeckCatalog.COSMETIC_TYPE, "anime");
        // Bob's selection is made on the server, and the broadcast sends it to connected clients;
        // one round trip lets Alice's client apply it.
        S2CPlayerCosmeticPacket.broadcast(bob);
        roundTrip();
        assertEquals("anime", ClientCosmeticState.deckFor(bob.method_5667()));

        // Alice comes back: the join sync tells her again.
        client.method_18099();
        server.removePlayer(alice);
        // Disconnecting clears the client's record of other players' decks, so Bob reads as the
        // default until the join sync restores it.
        assertEquals(DeckCatalog.DEFAULT_ID, ClientCosmeticState.deckFor(bob.method_5667()));
        alice = client.join(server, "Alice");
        client.method_1574();
        assertEquals("anime", ClientCosmeticState.deckFor(bob.method_5667()));
    }

    @Test
    void aStakeIsDepositedAndRefunded() {
        // Wagers are on for any item in amounts of 1 to 64, on gomoku only; the bounds reappear in
        // the refund message below.
        WagerPolicy.set(new WagerServerConfig(true, WagerServerConfig.Mode.ANY_ITEM, Optional.empty(), 1, 64,
                Set.of(WagerServerConfig.GOMOKU_GAME_ID), false, true));
        BlockEntityGomokuTable table = place(Mino.BLOCK_GOMOKU_TABLE.get(), BlockEntityGomokuTable.class);
        server.useBlock(alice, core, at(1.0, 1.0));
        // The stack of three goes into slot 5, the slot the deposit names.
        alice.method_31548().method_5447(5, new class_1799(class_1802.field_8477, 3));

        C2SWagerPacket.Client.deposit(core, 5);
        roundTrip();
        assertTrue(table.wagerPot().hasDeposit(alice.method_5667()));
        assertTrue(alice.method_31548().method_5438(5).method_7960());
        // The round trip also updated the client's own block entity, which now shows the same
        // deposit.
        assertTrue(((BlockEntityGomokuTable) client.field_1687.method_8321(core)).wagerPot().hasDeposit(alice.method_5667()),
                "the client's table shows the stake");

        C2SWagerPacket.Client.refund(core);
        roundTrip();
        assertFalse(table.wagerPot().hasDeposit(alice.method_5667()));
        // A refund can land in any slot, so slots 0 to 35 are summed; all three items must be
        // back.
        int diamonds = 0;
        for (int slot = 0; slot < 36; slot++) {
            class_1799 stack = alice.method_31548().method_5438(slot);
            if (stack.method_7909() == class_1802.field_8477) diamonds += stack.method_7947();
        }
        assertEquals(3, diamonds);
        // Messages are compared as their untranslated key with arguments, here the configured 1
        // and 64.
        assertEquals("game.durakpp.wager.refunded[1, 64]", alice.systemMessages().getLast().getString());
    }

    @Test
    void aBoardControlReachesTheTable() {
        BlockEntityGomokuTable table = place(Mino.BLOCK_GOMOKU_TABLE.get(), BlockEntityGomokuTable.class);
        server.useBlock(alice, core, at(1.0, 1.0));
        assertTrue(table.seatedPlayerIds().contains(alice.method_5667()));
        // LEAVE is the control code that unseats the sender.
        C2SBoardControlPacket.Client.send(core, C2SBoardControlPacket.LEAVE);
        roundTrip();
        assertFalse(table.seatedPlayerIds().contains(alice.method_5667()));
    }

    @Test
    void aBattleshipFleetIsSentOnlyToItsOwner() {
        BlockEntityBattleshipTable table = place(Mino.BLOCK_BATTLESHIP_TABLE.get(), BlockEntityBattleshipTable.class);
        class_3222 bob = server.addPlayer("Bob");
        server.useBlock(alice, core, at(1.0, 1.0));
        server.useBlock(bob, core, at(1.0, 1.0));
        // Each places a ship on the own half (Alice's board from x 0.08, Bob's from 1.08).
        server.useBlock(bob, core, at(1.12, 0.62));
        server.useBlock(alice, core, at(0.12, 0.62));
        // The fleet sent with each change comes before the block update, which forgets it and asks again.
        roundTrip();
        roundTrip();
        BlockEntityBattleshipTable seen = (BlockEntityBattleshipTable) client.field_1687.method_8321(core);
        assertTrue(seen.hasPrivateFleet(alice.method_5667()));
        // Alice clicked first and holds side FIRST; her client's copy matches the server's fleet
        // exactly.
        assertEquals(table.game.privateFleet(BattleshipGame.Side.FIRST), seen.game.privateFleet(BattleshipGame.Side.FIRST));
        // Bob placed a ship on the server, yet his side shows none on Alice's client.
        assertEquals(0, seen.game.placedShipCount(BattleshipGame.Side.SECOND), "Bob's ship stays hidden");
    }

    @Test
    void rulesAreStoredForASeatedPlayerBetweenGamesAndSynced() {
        BlockEntityMinoTable table = place(Mino.BLOCK_MINO_TABLE.get(), BlockEntityMinoTable.class);
        TableRuleConfig before = table.rules;
        TableRuleConfig rules = new TableRuleConfig(true, 4, false, false, false, true);
        C2STableRuleConfigPacket.Client.sendC2S(core, rules);
        roundTrip();
        // Alice isn't seated yet, so the server ignores her rules.
        assertEquals(before, table.rules, "not seated");

        server.useBlock(alice, core, class_243.method_24953(core));
        C2STableRuleConfigPacket.Client.sendC2S(core, rules);
        roundTrip();
        assertEquals(rules, table.rules);
        assertEquals(rules, ((BlockEntityMinoTable) client.field_1687.method_8321(core)).rules);

        class_3222 bob = server.addPlayer("Bob");
        server.useBlock(bob, core, class_243.method_24953(core));
        // Bob's seat followed by Alice's second use starts a game, and the rules are locked while
        // it runs.
        server.useBlock(alice, core, class_243.method_24953(core));
        assertNotNull(table.game);
        C2STableRuleConfigPacket.Client.sendC2S(core, before);
        roundTrip();
        // Sending the old rules back is refused, because a game is running.
        assertEquals(rules, table.rules, "a game is running");
    }

    @Test
    void theSelectedCardIsPlayed() {
        BlockEntityMinoTable table = startCardGame(alice);
        roundTrip();
        List<Card> sorted = table.game.privateHand(alice.method_5667()).stream().sorted().toList();
        // The client's hand index is clamped into 0..size-1 of the sorted hand, the same card the
        // client sends, even if the index points past the end.
        Card selected = sorted.get(Math.clamp(ItemHandCards.getClientHandIndex(client.field_1724), 0, sorted.size() - 1));
        // Alice uses her hand cards: the client sends the selected card of the sorted hand.
        assertEquals(class_1269.field_5812, Mino.ITEM_HAND_CARDS.get().method_7836(client.field_1687, client.field_1724, class_1268.field_5808));
        roundTrip();
        // The play opens one attack pair, with no defending card yet, owned by Alice.
        assertEquals(List.of(new CardGame.AttackPair(selected, null, alice.method_5667())), table.game.table);
        assertEquals(1, ((BlockEntityMinoTable) client.field_1687.method_8321(core)).game.table.size());
    }

    @Test
    void noCardFromTheDefenderIsSentAsATakeAndAPassIsRefused() {
        // Bob is the starter, so he attacks and Alice, whose client sends below, defends.
        BlockEntityMinoTable table = startCardGame(server.addPlayer("Bob"));
        CardGame game = table.game;
        UUID bob = game.players.get(game.attackerIndex).uuid;
        // The attack is played straight on the server, which leaves Alice to answer it.
        table.playCard(bob, game.privateHand(bob).getFirst());
        roundTrip();

        // The pass is written by hand as the core position followed by the PASS code, on the same
        // channel the play helper uses.
        class_2540 pass = new class_2540(Unpooled.buffer());
        pass.method_10807(core);
        pass.method_52997(C2SPlayCardPacket.PASS);
        ClientPlatform.sendPacketToServer(C2SPlayCardPacket.ID, pass);
        roundTrip();
        // The defender's pass is refused, so the phase stays DEFEND.
        assertEquals(CardGame.DurakPhase.DEFEND, game.phase);

        C2SPlayCardPacket.Client.playNoCard(core);
        roundTrip();
        // The defender's no-card is taken as a take, and the game moves to throw-ins after the
        // take.
        assertEquals(CardGame.DurakPhase.THROW_IN_AFTER_TAKE, game.phase);
    }

    /** Alice and Bob sit at a card table; the starter starts and attacks. */
    private BlockEntityMinoTable startCardGame(class_3222 starter) {
        BlockEntityMinoTable table = place(Mino.BLOCK_MINO_TABLE.get(), BlockEntityMinoTable.class);
        // When Alice starts, a new Bob is added; otherwise the given starter plays Bob's part.
        class_3222 bob = starter == alice ? server.addPlayer("Bob") : starter;
        bob.method_5814(core.method_10263(), 0.0, core.method_10260());
        // Rules are set directly on the server before anyone sits, so each card game starts with
        // the same settings.
        table.rules = new TableRuleConfig(false, 6, true, true, false, false);
        server.useBlock(alice, core, class_243.method_24953(core));
        server.useBlock(bob, core, class_243.method_24953(core));
        // Alice and Bob sit down, then the starter's second use starts the game and makes the
        // starter the attacker.
        server.useBlock(starter, core, class_243.method_24953(core));
        roundTrip();
        return table;
    }

    private <T> T place(class_2248 block, Class<T> type) {
        // A null result fails the test here, before the cast below could hide it.
        assertNotNull(server.placeBlock(null, core, block));
        alice.method_5814(core.method_10263(), 0.0, core.method_10260());
        return type.cast(server.method_30002().method_8321(core));
    }

    /** A point on the tabletop, from the core's corner. */
    private class_243 at(double x, double z) {
        // Points lie on the tabletop at y = 1.0; at(1.12, 0.62) with a core at x = 8, z = 2 gives
        // (9.12, 1.0, 2.62).
        return new class_243(core.method_10263() + x, 1.0, core.method_10260() + z);
    }

    /** The server runs what arrived and sends its updates; the client applies them. */
    private void roundTrip() {
        // The order matters: the server first handles what the client sent and queues its replies,
        // then the client applies them; the other way round, checks would see stale state.
        server.tick();
        client.method_1574();
    }
}

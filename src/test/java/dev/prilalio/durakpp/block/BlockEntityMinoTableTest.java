/*
 * Tests the durak table block entity on a fresh server for each test. It covers seating by use,
 * starting with and without wager stakes, bouts played through playCard and playNoCard, forfeits,
 * payouts and profile records, save and load, and what a client is sent. Helpers seat players, rig
 * the dealt hands and the trump suit, and read results from action-bar messages, inventory counts
 * and the text of the table's SystemShards. After each test the static wager policy is reset to
 * its default and every player is removed.
 */
package dev.prilalio.durakpp.block;

import static org.junit.jupiter.api.Assertions.*;

import dev.prilalio.durakpp.ClientHost;
import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.MinoClient;
import dev.prilalio.durakpp.game.Card;
import dev.prilalio.durakpp.game.CardGame;
import dev.prilalio.durakpp.game.CardPlayer;
import dev.prilalio.durakpp.game.shard.GameWonShard;
import dev.prilalio.durakpp.game.shard.PlayShard;
import dev.prilalio.durakpp.game.shard.SystemShard;
import dev.prilalio.durakpp.item.ItemHandCards;
import dev.prilalio.durakpp.profile.GlobalProfileData;
import dev.prilalio.durakpp.wager.WagerPolicy;
import dev.prilalio.durakpp.wager.WagerServerConfig;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlockEntityMinoTableTest {
    /**
     * All uses aim at a neighbouring part of the table and rely on it resolving to the entity at
     * this core.
     */
    private static final class_2338 CORE = new class_2338(1, 0, 1);

    private MinecraftServer server;
    private BlockEntityMinoTable table;

    @BeforeAll
    static void bootstrap() {
        MinecraftServer.bootstrap(new Mino());
        class_310.bootstrap(new MinoClient());
    }

    @BeforeEach
    void placeTable() {
        server = new MinecraftServer();
        // The block is placed with no placer, and the entity is then fetched back from the core
        // position.
        server.placeBlock(null, CORE, Mino.BLOCK_MINO_TABLE.get());
        table = (BlockEntityMinoTable) server.method_30002().method_8321(CORE);
    }

    @AfterEach
    void leave() {
        WagerPolicy.set(WagerServerConfig.DEFAULT);
        // Leaving makes the packet guard forget the players' budgets.
        List.copyOf(server.method_3760().method_14571()).forEach(server::removePlayer);
    }

    @Test
    void aUseSeatsThePlayerWithHandCardsBoundToTheCore() {
        var alice = server.addPlayer("Alice");
        use(alice);
        // A second use by someone already seated does not seat them again. With only one seat
        // taken it becomes a refused start request.
        use(alice);
        assertEquals(List.of(alice.method_5667()), table.seatedPlayerIds());
        assertEquals(CORE, ItemHandCards.getHandCardGamePos(alice));
        assertEquals(table.getPlayersList().get(0), ItemHandCards.getCardPlayer(alice));
        assertEquals(1, count(alice, Mino.ITEM_HAND_CARDS.get()), "a second use gives no second hand");
    }

    @Test
    void startIsRefusedAloneAndBeforeEveryStakeThenDealsSixEach() {
        var alice = server.addPlayer("Alice");
        use(alice);
        use(alice);
        assertNull(table.game);
        assertEquals(key("game.durakpp.play.need_players"), last(alice));

        var bob = server.addPlayer("Bob");
        use(bob);
        // With wagers on, a start needs a stake from every seated player. Only Alice has staked,
        // so Bob's start request is refused as not ready.
        enableWagers();
        stake(alice);
        use(bob);
        assertNull(table.game);
        assertEquals(key("game.durakpp.wager.not_ready"), last(bob));

        stake(bob);
        use(bob);
        assertEquals(2, table.game.players.size());
        table.game.players.forEach(player -> assertEquals(6, player.hand.size()));
        assertTrue(text(table).contains("game.durakpp.play.game_started"));
    }

    @Test
    void aBoutIsAttackedBeatenAndDeclaredBeaten() {
        // start sets hearts as trump, so none of these cards is trump. A spade can therefore only
        // be beaten by a higher spade.
        var game = start("6S 8C", "9D 7S");
        UUID attacker = attacker(game), defender = defender(game);
        table.playCard(attacker, card("6S"));
        assertTrue(table.stateShards.contains(new PlayShard(attacker, card("6S"), false)));

        table.playCard(defender, card("9D"));
        assertEquals(CardGame.DurakPhase.DEFEND, game.phase);
        // The 9D neither follows the suit of 6S nor is trump, so it is refused and the phase stays
        // DEFEND.
        assertTrue(last(player(defender)).getString().startsWith("game.durakpp.play.invalid_defense"));
        assertTrue(table.stateShards.contains(new PlayShard(attacker, card("6S"), false)), "a refused card changes nothing");

        table.playCard(defender, card("7S"));
        assertEquals(CardGame.DurakPhase.THROW_IN, game.phase);
        // The attacker adds nothing, which closes the bout. Both cards go to the discard pile, and
        // the defender who beat the bout becomes the next attacker.
        table.playNoCard(attacker);
        assertEquals(List.of(card("6S"), card("7S")), game.discardDeck);
        assertEquals(defender, attacker(game), "the defender who beat the bout attacks next");
        assertTrue(text(table).contains("game.durakpp.play.beaten"));
    }

    @Test
    void theDefenderTakesTheAttackAndWhatIsThrownIn() {
        var game = start("6S 6C 10C", "7D 8D");
        UUID attacker = attacker(game), defender = defender(game);
        table.playCard(attacker, card("6S"));
        // The defender plays no card, which means taking. The attacker then throws in 6C and
        // passes, so the defender picks up both sixes.
        table.playNoCard(defender);
        assertEquals(CardGame.DurakPhase.THROW_IN_AFTER_TAKE, game.phase);
        table.playCard(attacker, card("6C"));
        table.playNoCard(attacker);
        assertTrue(game.deAmputate(defender).hand.containsAll(List.of(card("6S"), card("6C"))));
        assertEquals(attacker, attacker(game), "the taker is skipped");
        assertTrue(text(table).contains("game.durakpp.play.taken"));

        // Saved and loaded, the game keeps every hand.
        var registries = new class_7225.class_7874() {};
        var loaded = new BlockEntityMinoTable(CORE, table.method_11010());
        // The update tag from the live table is loaded into a fresh entity built at the same
        // position and block state.
        loaded.method_58690(table.method_38244(registries), registries);
        assertEquals(game.deAmputate(defender).hand, loaded.game.deAmputate(defender).hand);
        assertEquals(table.seatedPlayerIds(), loaded.seatedPlayerIds());
    }

    @Test
    void leavingMidGameForfeitsToTheOthersAndTakesTheHandCards() {
        var game = start("6S", "7D");
        UUID leaver = attacker(game), other = defender(game);
        table.leave(leaver);
        assertNull(table.game);
        assertEquals(List.of(other), table.seatedPlayerIds());
        assertEquals(0, count(player(leaver), Mino.ITEM_HAND_CARDS.get()));
        assertTrue(text(table).contains("game.durakpp.play.forfeit"));
        // A forfeit counts as a win, under the default game id, for the player who stays.
        var stats = GlobalProfileData.get(server.method_30002()).profile(other).stats(WagerServerConfig.DEFAULT_GAME_ID);
        assertEquals(1, stats.wins());
    }

    @Test
    void theLastPlayerHoldingCardsIsTheDurakAndTheWinnerIsPaidAndRecorded() {
        var alice = server.addPlayer("Alice");
        var bob = server.addPlayer("Bob");
        use(alice);
        use(bob);
        enableWagers();
        stake(alice);
        stake(bob);
        // Alice and Bob are already seated, so start only sends the start request and rigs the
        // hands. Each of them staked five diamonds.
        var game = start("6S", "7D 8D");
        // With an empty deck nobody draws. Playing 6S empties the winner's hand, and the durak is
        // left holding cards.
        game.deck.clear();
        UUID winner = attacker(game), durak = defender(game);
        table.playCard(winner, card("6S"));
        table.playNoCard(durak);

        assertNull(table.game, "the finished game is dropped");
        // The 3 in the map is the durak's card count: 7D, 8D and the 6S he took.
        assertTrue(table.stateShards.contains(new GameWonShard(winner, Map.of(durak, 3))));
        assertTrue(text(table).contains("game.durakpp.play.durak"));
        // The winner receives both stakes of five from the pot, which makes ten diamonds.
        assertEquals(10, count(player(winner), class_1802.field_8477));
        var profiles = GlobalProfileData.get(server.method_30002());
        assertEquals(1, profiles.profile(winner).stats(WagerServerConfig.DEFAULT_GAME_ID).wins());
        assertEquals(1, profiles.profile(durak).stats(WagerServerConfig.DEFAULT_GAME_ID).losses());
    }

    @Test
    void seatedPlayersStakeByUsingTheTableStartAndTheWinnerIsPaid(@TempDir File runDirectory) {
        enableWagers();
        // The client skips a repeated hand request for one table position within 250 ms: a table of its own.
        server.placeBlock(null, CORE.method_34592(0, 0, 4), Mino.BLOCK_MINO_TABLE.get());
        table = (BlockEntityMinoTable) server.method_30002().method_8321(CORE.method_34592(0, 0, 4));
        var alice = new ClientHost(server, runDirectory, "Alice");
        // Alice's first use seats her. Her second use, with the five diamonds in the selected slot
        // 0, stakes them.
        alice.player.method_31548().method_5447(0, new class_1799(class_1802.field_8477, 5));
        use(alice);
        use(alice);
        assertTrue(table.wagerPot.hasDeposit(alice.player.method_5667()));
        assertNull(table.game, "a stake does not start the game");

        // Bob's client joins (the one local client is now his).
        var bob = new ClientHost(server, runDirectory, "Bob");
        var bobInventory = bob.player.method_31548();
        bobInventory.method_5447(0, new class_1799(class_1802.field_8477, 3));
        bobInventory.method_5447(2, new class_1799(class_1802.field_8687, 1));
        use(bob);
        use(bob);
        // Bob offers three diamonds against Alice's five, and the table refuses them with
        // must_match_first.
        assertTrue(bob.player.systemMessages().getLast().getString().startsWith("game.durakpp.wager.must_match_first"));
        bobInventory.method_5447(0, new class_1799(class_1802.field_8477, 5));
        use(bob);
        assertTrue(table.wagerPot.hasDeposit(bob.player.method_5667()));

        // Every stake is in, but a use holding the emerald takes Bob's back and starts nothing.
        bobInventory.field_7545 = 2;
        use(bob);
        assertNull(table.game);
        // Bob's five diamonds are back in his inventory.
        assertEquals(5, count(bob.player, class_1802.field_8477));
        bobInventory.field_7545 = 0;
        // Selecting the diamonds again stakes them again, but it still does not start the game.
        use(bob);
        assertTrue(table.wagerPot.hasDeposit(bob.player.method_5667()));
        assertNull(table.game);
        // With the hand cards the use starts the game.
        bobInventory.field_7545 = 1;
        use(bob);
        CardGame game = table.game;
        assertNotNull(game);
        deal(game.players.get(game.attackerIndex), "6S");
        deal(game.players.get(game.defenderIndex), "7D 8D");
        game.trumpSuit = Card.Suit.HEARTS;
        game.deck.clear();
        UUID winner = attacker(game), durak = defender(game);
        table.playCard(winner, card("6S"));
        table.playNoCard(durak);
        // The winner receives the pot of ten diamonds, and the durak, whose stake went into the
        // pot, ends with none.
        assertEquals(10, count(player(winner), class_1802.field_8477));
        assertEquals(0, count(player(durak), class_1802.field_8477));
        bob.close();
    }

    @Test
    void clientsSeeOnlyThePublicViewAndTheirOwnHandForTheCurrentRound(@TempDir File runDirectory) {
        // A bare client joins this test's own server as Alice. Bob exists only on the server, so
        // only Alice's hand can reach a client.
        var client = new class_310(runDirectory);
        var alice = client.join(server, "Alice");
        var bob = server.addPlayer("Bob");
        use(alice);
        use(bob);
        // Alice's second use, with both players seated, starts the game.
        use(alice);
        // The block update reaches the client, which asks for its hand; the answer comes back.
        server.tick();
        client.method_1574();
        server.tick();
        client.method_1574();

        var seen = (BlockEntityMinoTable) client.field_1687.method_8321(CORE);
        CardPlayer own = seen.game.deAmputate(alice.method_5667());
        CardPlayer other = seen.game.deAmputate(bob.method_5667());
        assertFalse(own.isHandRedacted());
        assertEquals(table.game.privateHand(alice.method_5667()), own.hand);
        assertTrue(other.isHandRedacted());
        // The redacted hand holds no cards yet still reports a count of six.
        assertEquals(List.of(0, 6), List.of(other.hand.size(), other.visibleHandSize()));
        assertEquals(table.game.deck.size(), seen.game.deck.size());

        // The hand is tagged with the next round id, so it does not match the client's current
        // round and must not fill Bob's hand.
        seen.applyPrivateHand(bob.method_5667(), seen.game.roundId + 1, table.game.privateHand(bob.method_5667()));
        assertTrue(other.isHandRedacted(), "a hand for another round is dropped");
        client.method_18099();
    }

    /** Seats Alice and Bob if no one sits yet, starts, and deals the given hands to attacker and defender. */
    private CardGame start(String attackerHand, String defenderHand) {
        if (table.getPlayersList().isEmpty()) {
            use(server.addPlayer("Alice"));
            use(server.addPlayer("Bob"));
        }
        // A use by the first seated player is the start request.
        use(player(table.getPlayersList().get(0).uuid));
        CardGame game = table.game;
        deal(game.players.get(game.attackerIndex), attackerHand);
        deal(game.players.get(game.defenderIndex), defenderHand);
        game.trumpSuit = Card.Suit.HEARTS;
        return game;
    }

    private void use(class_3222 player) {
        // Any part of the table reaches the entity at its core.
        class_2338 part = CORE.method_34592(1, 0, 1);
        server.useBlock(player, part, class_243.method_24953(part));
    }

    /** Both halves of a use, the client's first, as the client of host sends them. */
    private void use(ClientHost host) {
        // The offset is measured from the table actually in use, because one test moves the table
        // away from CORE.
        class_2338 part = table.method_11016().method_34592(1, 0, 1);
        host.useOnClient(part, class_243.method_24953(part));
        host.useOnServer(host.player, part);
        // sync lets the block update, the client's hand request and its answer settle before the
        // next use.
        host.sync();
    }

    private void enableWagers() {
        // Wagers are enabled in any-item mode and only for the default game. The remaining
        // arguments are passed as they stand.
        WagerPolicy.set(new WagerServerConfig(true, WagerServerConfig.Mode.ANY_ITEM, Optional.empty(), 1, 64,
                Set.of(WagerServerConfig.DEFAULT_GAME_ID), false, true));
    }

    private void stake(class_3222 player) {
        // The five diamonds are put straight into the pot, so the player needs none in the
        // inventory.
        table.wagerPot.depositStack(player.method_5667(), new class_1799(class_1802.field_8477, 5),
                WagerServerConfig.DEFAULT_GAME_ID, WagerPolicy.get());
    }

    private class_3222 player(UUID id) {
        return server.method_3760().method_14602(id);
    }

    private static UUID attacker(CardGame game) {
        return game.players.get(game.attackerIndex).uuid;
    }

    private static UUID defender(CardGame game) {
        return game.players.get(game.defenderIndex).uuid;
    }

    private static void deal(CardPlayer player, String hand) {
        player.hand.clear();
        for (String code : hand.split(" ")) player.hand.add(card(code));
    }

    /** "10D" is the ten of diamonds; suits S, C, D, H. */
    private static Card card(String code) {
        String rank = code.substring(0, code.length() - 1);
        // Any final letter other than S, C or D is read as hearts.
        var suit = switch (code.charAt(code.length() - 1)) {
            case 'S' -> Card.Suit.SPADES;
            case 'C' -> Card.Suit.CLUBS;
            case 'D' -> Card.Suit.DIAMONDS;
            default -> Card.Suit.HEARTS;
        };
        // A numeric rank indexes Rank.values() at the number minus two, so "10" takes index 8. A
        // letter rank other than J, Q or K is read as ACE.
        return new Card(suit, rank.matches("\\d+") ? Card.Rank.values()[Integer.parseInt(rank) - 2]
                : Card.Rank.valueOf(switch (rank) { case "J" -> "JACK"; case "Q" -> "QUEEN"; case "K" -> "KING"; default -> "ACE"; }));
    }

    private static int count(class_3222 player, class_1792 item) {
        int total = 0;
        // Every slot is summed, so the count holds wherever the table put the items.
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (stack.method_7909() == item) total += stack.method_7947();
        }
        return total;
    }

    private static class_2561 key(String key) {
        return class_2561.method_43471(key);
    }

    private static class_2561 last(class_3222 player) {
        // Refusals from the table arrive as action-bar messages, so the newest one is read here.
        return player.overlayMessages().get(player.overlayMessages().size() - 1);
    }

    /** Every message of the table's state shards. */
    private static String text(BlockEntityMinoTable table) {
        // Only SystemShards carry text, so all other shards are left out of the joined string.
        return table.stateShards.stream().filter(shard -> shard instanceof SystemShard)
                .map(shard -> ((SystemShard) shard).message().getString()).toList().toString();
    }
}

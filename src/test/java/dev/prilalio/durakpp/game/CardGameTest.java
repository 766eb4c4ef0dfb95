/*
 * Tests the durak rules in CardGame directly, without a server. It covers dealing and the choice
 * of first attacker, a bout with transfer, defence, throw-in and taking, the refill and end of a
 * game, the AutoPlayer's moves, and codec round trips. players builds seats with random ids.
 * rigged starts a real game and then overwrites hands, talon, trump and attack limit so a bout
 * runs from known cards. play and card turn short codes such as "10D" into playCard calls under
 * RULES.
 */
package dev.prilalio.durakpp.game;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.game.shard.DrawShard;
import dev.prilalio.durakpp.game.shard.PassShard;
import dev.prilalio.durakpp.game.shard.PlayShard;
import dev.prilalio.durakpp.game.shard.SystemShard;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class CardGameTest {
    // Transfer on, the initiator starts.
    private static final TableRuleConfig RULES = new TableRuleConfig(false, 6, true, true, false, true);

    @Test
    void initiateDealsSixEachAndTheLowestTrumpAttacks() {
        var p = players(3);
        var game = new CardGame(new ArrayList<>(p));
        var report = game.initiate(p.get(2), 6);
        assertFalse(report.rejected());
        // Three hands of six take 18 cards, so a talon of 18 means a 36-card deck.
        assertEquals(18, game.deck.size());
        p.forEach(player -> assertEquals(6, player.hand.size()));
        assertEquals(game.trumpIndicator, game.deck.get(0));
        assertEquals(game.trumpIndicator.suit, game.trumpSuit);
        // lowestTrump gives 99 to a hand without trumps, so only players holding a trump are
        // really tested: none may hold a lower trump than the attacker.
        int attackerTrump = lowestTrump(p.get(game.attackerIndex), game.trumpSuit);
        p.forEach(player -> assertTrue(lowestTrump(player, game.trumpSuit) >= attackerTrump));
        assertEquals(game.attackerIndex, game.currentPlayerIndex);
        // The defender is the next seat; for example, attacker 2 gives defender (2 + 1) % 3 = 0.
        assertEquals((game.attackerIndex + 1) % 3, game.defenderIndex);
        assertInstanceOf(SystemShard.class, report.shards.get(0));
        assertEquals(List.of(Mino.id("game.play"), Mino.id("game.turn_notice")),
                report.sounds.stream().map(ActionReport.Sound::id).toList());
        assertEquals(p.get(game.attackerIndex).uuid, report.sounds.get(1).onlyFor());
        // With one player there is no game, and the shared NO_GAME report itself is returned.
        assertSame(ActionReport.NO_GAME, new CardGame(new ArrayList<>(p.subList(0, 1))).initiate(p.get(0), 6));
    }

    @Test
    void boutWithTransferDefenceThrowInAndTake() {
        var p = players(3);
        var a = p.get(0);
        var b = p.get(1);
        var c = p.get(2);
        // Hearts are trumps and the talon is empty; attackLimit starts at min(6, 3) from b's three
        // cards.
        var game = rigged(p, List.of(), "7S KD 8D", "7C 9D QS", "9C 8S 6D 10D");
        assertTrue(play(game, b, "7C").rejected(), "not b's turn");
        assertInstanceOf(PlayShard.class, play(game, a, "7S").shards.get(0));
        // b passes the attack on with the same rank; c now faces both cards.
        play(game, b, "7C");
        // b now attacks while c defends and moves; the limit of 4 matches c's four cards.
        assertEquals(List.of(1, 2, 2, 4), List.of(game.attackerIndex, game.defenderIndex, game.currentPlayerIndex, game.attackLimit));
        assertTrue(play(game, c, "6D").rejected(), "6D beats nothing");
        play(game, c, "9C");
        assertEquals(card("9C"), game.table.get(1).defense(), "the latest attack is beaten first");
        // 8S beats 7S, so both attacks are beaten and b, seat 1, moves next to throw in.
        play(game, c, "8S");
        assertEquals(CardGame.DurakPhase.THROW_IN, game.phase);
        assertEquals(1, game.currentPlayerIndex);
        assertTrue(play(game, b, "QS").rejected(), "no queen on the table");
        // 9D is allowed because a nine, the 9C, lies on the table.
        play(game, b, "9D");
        // c takes; b passes and a throws in the last card the limit allows.
        game.playNoCard(c, RULES);
        assertEquals(CardGame.DurakPhase.THROW_IN_AFTER_TAKE, game.phase);
        assertInstanceOf(PassShard.class, game.playNoCard(b, RULES).shards.get(0));
        var taken = play(game, a, "8D");
        // c takes all six table cards (7S, 7C, 9D, 8D and the defences 9C, 8S): 2 cards left in
        // hand plus 6 gives 8.
        assertTrue(taken.shards.contains(new DrawShard(c.uuid, 6)));
        assertEquals(8, c.hand.size());
        assertTrue(game.table.isEmpty());
        // c at seat 2 took, so the next bout passes over c and goes to a at seat 0, attacking b at
        // seat 1.
        assertEquals(List.of(0, 1), List.of(game.attackerIndex, game.defenderIndex), "the taker is skipped");
        assertEquals(CardGame.DurakPhase.OPEN_ATTACK, game.phase);
    }

    @Test
    void beatenBoutRefillsAndTheLastPlayerHoldingCardsIsTheDurak() {
        var p = players(2);
        var a = p.get(0);
        var b = p.get(1);
        // One trump is left in the talon; attackLimit is min(6, 2) from b's two cards.
        var game = rigged(p, List.of(card("6H")), "6S 8C", "7S AH");
        assertTrue(game.playNoCard(a, RULES).rejected(), "the first attack cannot be skipped");
        play(game, a, "6S");
        play(game, b, "7S");
        var beaten = game.playNoCard(a, RULES);
        assertTrue(beaten.shards.contains(new DrawShard(a.uuid, 1)), "a draws the last card of the talon");
        // Both bout cards go to the discard pile, the attack before the defence.
        assertEquals(List.of(card("6S"), card("7S")), game.discardDeck);
        assertEquals(1, game.attackerIndex, "the defender who beat the bout attacks next");
        assertFalse(beaten.shouldDestroyGame);
        // b leads its last card, the ace of trumps, which neither 8C nor 6H can beat; once a gives
        // up, b has no cards and a is left holding them.
        play(game, b, "AH");
        var end = game.playNoCard(a, RULES);
        assertTrue(end.shouldDestroyGame);
        assertEquals(List.of(CardPlayer.Status.DURAK, CardPlayer.Status.OUT), List.of(a.status, b.status));
        assertEquals(List.of(b.uuid), game.terminalWinnerIds());
        // A finished game still loads.
        assertEquals(encode(game), encode(decode(encode(game))));
    }

    @Test
    void autoPlayerAttacksWithItsCheapestCardAndTakesWhenItCannotBeat() {
        var p = players(2);
        // With hearts as trumps, 7C is the lowest non-trump in a's hand; b holds neither a club
        // nor a heart, so it cannot beat the 7C and takes.
        var game = rigged(p, List.of(), "AH 9S 7C", "6S 10D");
        var bot = new AutoPlayer();
        assertFalse(bot.playAtGame(game, p.get(0), null, RULES).rejected());
        assertEquals(card("7C"), game.table.get(0).attack());
        assertFalse(bot.playAtGame(game, p.get(1), null, RULES).rejected());
        assertEquals(CardGame.DurakPhase.THROW_IN_AFTER_TAKE, game.phase);
    }

    @Test
    void codecRoundTripsAGameInPlay() {
        var p = players(3);
        var game = new CardGame(new ArrayList<>(p));
        game.initiate(p.get(0), 6, RULES);
        game.playCard(p.get(0), p.get(0).hand.get(0), null, false, RULES, null);
        var json = encode(game);
        assertEquals(json, encode(decode(json)));
        assertEquals(p.get(1).hand, decode(json).players.get(1).hand);
    }

    private static ActionReport play(CardGame game, CardPlayer player, String card) {
        return game.playCard(player, card(card), null, false, RULES, null);
    }

    /** "10D" is the ten of diamonds; suits S, C, D, H. */
    private static Card card(String code) {
        // Everything but the last character is the rank; a number n picks Rank.values()[n - 2], so
        // "10" gives index 8 and "6" gives index 4.
        var rank = switch (code.substring(0, code.length() - 1)) {
            case "J" -> Card.Rank.JACK;
            case "Q" -> Card.Rank.QUEEN;
            case "K" -> Card.Rank.KING;
            case "A" -> Card.Rank.ACE;
            default -> Card.Rank.values()[Integer.parseInt(code.substring(0, code.length() - 1)) - 2];
        };
        var suit = switch (code.charAt(code.length() - 1)) {
            case 'S' -> Card.Suit.SPADES;
            case 'C' -> Card.Suit.CLUBS;
            case 'D' -> Card.Suit.DIAMONDS;
            // Any letter other than S, C or D reads as hearts.
            default -> Card.Suit.HEARTS;
        };
        return new Card(suit, rank);
    }

    private static List<CardPlayer> players(int count) {
        return IntStream.range(0, count).mapToObj(i -> new CardPlayer(UUID.randomUUID(), "P" + i)).toList();
    }

    /** A started game with the given hands and talon, hearts as trumps, seat 0 attacking seat 1. */
    private static CardGame rigged(List<CardPlayer> players, List<Card> talon, String... hands) {
        var game = new CardGame(new ArrayList<>(players));
        // Starting first gives the game a real dealt state; only the listed hands are replaced
        // below, so any further players keep their dealt cards.
        game.initiate(players.get(0), 6, RULES);
        for (int i = 0; i < hands.length; i++) {
            players.get(i).hand.clear();
            for (var code : hands[i].split(" ")) players.get(i).hand.add(card(code));
        }
        game.deck = new ArrayList<>(talon);
        game.trumpIndicator = card("6H");
        game.trumpSuit = Card.Suit.HEARTS;
        // Recomputed because the rigged hands replace the ones the game was started with.
        game.attackLimit = Math.min(6, players.get(1).hand.size());
        return game;
    }

    private static int lowestTrump(CardPlayer player, Card.Suit trump) {
        return player.hand.stream().filter(c -> c.suit == trump).mapToInt(c -> c.rank.strength).min().orElse(99);
    }

    private static JsonElement encode(CardGame game) {
        return CardGame.CODEC.encodeStart(JsonOps.INSTANCE, game).getOrThrow();
    }

    private static CardGame decode(JsonElement json) {
        return CardGame.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow();
    }
}

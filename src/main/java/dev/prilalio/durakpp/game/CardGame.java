/*
 * Runs a game of Durak for two to six seated players. It deals from a shuffled talon, tracks the
 * table of attack and defense pairs, the bout phase and whose turn it is, and ends each bout by
 * discarding the cards or making the defender take them. Moves enter through playCard and
 * playNoCard, which validate against the current phase, change shared state and record sounds and
 * message shards into an ActionReport. A finished bout flows through resolveBout: refills, marking
 * finished players and checking for game end, then beginBout starts the next bout. State is saved
 * through a SavedState codec that checks indices, unique player ids and phase/table consistency on
 * load, and publicView builds a copy whose talon and discard contents are hidden.
 */
package dev.prilalio.durakpp.game;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.game.shard.DrawShard;
import dev.prilalio.durakpp.game.shard.PassShard;
import dev.prilalio.durakpp.game.shard.PlayShard;
import dev.prilalio.durakpp.game.shard.SystemShard;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_4844;

import org.jetbrains.annotations.Nullable;

public class CardGame {
    /**
     * Shared source used only to shuffle a freshly built deck in initiate.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();
    public static final int HAND_SIZE = 6;
    public static final int MAX_ATTACK_CARDS = 6;
    /**
     * Card repeated by redactedCards for every talon and discard card in publicView, so the public
     * copy keeps pile sizes but not contents.
     */
    private static final Card REDACTED_CARD = new Card(Card.Suit.CLUBS, Card.Rank.TWO);

    public ArrayList<CardPlayer> players;
    /**
     * Seat that must act next: the defender during DEFEND, otherwise the attacker chosen to throw
     * or pass.
     */
    public int currentPlayerIndex;
    /**
     * Never set directly by moves; refreshCompatibilityState derives it as DISCARD_DRAWN during
     * DEFEND and DISCARD_HAND in every other phase.
     */
    public PlayerActionPhase currentPlayerPhase = PlayerActionPhase.DISCARD_HAND;
    /**
     * The talon: drawFromTalon removes from the end, so index 0 (the trump indicator after
     * initiate) is the last card drawn.
     */
    public ArrayList<Card> deck = new ArrayList<>();
    public ArrayList<Card> discardDeck = new ArrayList<>();
    /**
     * playCard sets these, but refreshCompatibilityState then overwrites them from the table, or
     * from the trump indicator when the table is empty.
     */
    public @Nullable Card topCard;
    public @Nullable UUID topCardPlayer;
    /**
     * Reset to 0 by initiate and raised by one on every accepted play or pass.
     */
    public int roundId = 0;
    // Compatibility fields. They represent no pending draw or special effect.
    public int drawCount = 0;
    public boolean isSkipping = false;
    public boolean isAntiClockwise = false;
    public @Nullable Card forcePlayCard = null;

    public Card.Suit trumpSuit = Card.Suit.CLUBS;
    /**
     * Still part of the talon (deck index 0), so it ends up in a hand if the talon runs out;
     * trumpSuit is always derived from it, never saved separately.
     */
    public @Nullable Card trumpIndicator;
    public int attackerIndex;
    public int defenderIndex;
    public DurakPhase phase = DurakPhase.OPEN_ATTACK;
    /**
     * Pairs in the order they were played; a pair whose defense is null is an open attack the
     * defender still has to answer.
     */
    public ArrayList<AttackPair> table = new ArrayList<>();
    /**
     * Set at bout start and on transfer to the smaller of rules.maxAttackCards() and the
     * defender's hand size; the table may never grow beyond it.
     */
    public int attackLimit = MAX_ATTACK_CARDS;
    /**
     * Attackers who passed since the last defended card or transfer; clearing it lets them throw
     * again once new ranks reach the table.
     */
    public ArrayList<UUID> passedAttackers = new ArrayList<>();

    /**
     * Keeps the given list itself; nothing is dealt until initiate is called.
     */
    public CardGame(ArrayList<CardPlayer> players) {
        this.players = players;
    }

    /**
     * Rebuilds a game from decoded state; the compatibility fields are not saved, so they are
     * recomputed at the end from the restored table and phase.
     */
    private CardGame(SavedState savedState) {
        this.players = savedState.players();
        this.currentPlayerIndex = savedState.currentPlayerIndex();
        this.deck = savedState.deck();
        this.discardDeck = savedState.discardDeck();
        this.roundId = savedState.roundId();
        this.trumpIndicator = savedState.trumpIndicator().orElse(null);
        this.trumpSuit = this.trumpIndicator == null ? Card.Suit.CLUBS : this.trumpIndicator.suit;
        this.attackerIndex = savedState.attackerIndex();
        this.defenderIndex = savedState.defenderIndex();
        this.phase = savedState.phase();
        this.table = savedState.table();
        this.attackLimit = savedState.attackLimit();
        this.passedAttackers = savedState.passedAttackers();
        refreshCompatibilityState();
    }

    /**
     * Each player is replaced by its publicView, and both piles by equal-length lists of
     * REDACTED_CARD; table and passedAttackers go into new lists, so the copy's table cannot be
     * changed through this game.
     */
    public CardGame publicView() {
        var visiblePlayers = new ArrayList<CardPlayer>(players.size());
        for (var player : players) visiblePlayers.add(player.publicView());
        return new CardGame(new SavedState(visiblePlayers, currentPlayerIndex,
                redactedCards(deck.size()), redactedCards(discardDeck.size()), roundId,
                Optional.ofNullable(trumpIndicator), attackerIndex, defenderIndex, phase,
                new ArrayList<>(table), attackLimit, new ArrayList<>(passedAttackers)));
    }

    /**
     * Empty list when the UUID is not seated; otherwise an unmodifiable copy, so callers cannot
     * change the real hand through it.
     */
    public List<Card> privateHand(UUID player) {
        var seated = deAmputate(player);
        return seated == null ? List.of() : List.copyOf(seated.hand);
    }

    /**
     * False when the UUID is not seated; otherwise the result comes from the player's own
     * applyPrivateHand.
     */
    public boolean applyPrivateHand(UUID player, List<Card> hand) {
        var seated = deAmputate(player);
        return seated != null && seated.applyPrivateHand(hand);
    }

    /**
     * Only the size matters: every element is the same REDACTED_CARD instance.
     */
    private static ArrayList<Card> redactedCards(int size) {
        var cards = new ArrayList<Card>(size);
        for (int index = 0; index < size; index++) cards.add(REDACTED_CARD);
        return cards;
    }

    /**
     * The card count argument is not used by either overload; this one applies
     * TableRuleConfig.DEFAULT.
     */
    public ActionReport initiate(CardPlayer initiator, int ignoredInitialCardCount) {
        return initiate(initiator, ignoredInitialCardCount, TableRuleConfig.DEFAULT);
    }

    /**
     * Returns NO_GAME outside 2 to 6 players. Every hand and status is reset before a new deck is
     * shuffled, and the card at index 0 fixes trump suit and indicator.
     */
    public ActionReport initiate(CardPlayer initiator, int ignoredInitialCardCount, TableRuleConfig rules) {
        if (players.size() < 2 || players.size() > 6) return ActionReport.NO_GAME;
        for (var player : players) {
            player.hand.clear();
            player.status = CardPlayer.Status.ACTIVE;
            player.hasShoutedMino = false;
            player.swapGeneration = 0;
        }
        deck = Card.createDeck(rules.use52CardDeck());
        Collections.shuffle(deck, SECURE_RANDOM);
        trumpIndicator = deck.get(0);
        trumpSuit = trumpIndicator.suit;
        discardDeck.clear();
        table.clear();
        passedAttackers.clear();
        roundId = 0;

        // Deals round by round, one card per seat per round, up to HAND_SIZE rounds; with four
        // players 24 cards leave the talon, and a round stops early if the talon empties.
        for (int card = 0; card < HAND_SIZE; card++) {
            for (CardPlayer player : players) {
                if (deck.isEmpty()) break;
                player.hand.add(drawFromTalon());
            }
        }

        // indexOf gives -1 for an unseated initiator, and Math.max then falls back to seat 0 as
        // attacker.
        int initiatorIndex = players.indexOf(initiator);
        attackerIndex = rules.lowestTrumpStarts() ? findLowestTrumpOwner() : Math.max(initiatorIndex, 0);
        defenderIndex = nextActiveIndex(attackerIndex);
        // nextActiveIndex returns -1 only when no seat is active.
        if (defenderIndex < 0) return ActionReport.NO_GAME;
        beginBout(attackerIndex, rules);

        var report = ActionReport.builder(this, initiator);
        report.sound(Mino.id("game.play"), 0);
        // beginBout has set currentPlayerIndex to the attacker, so the turn notice goes to the
        // first attacker half a second after the play sound.
        report.sound(Mino.id("game.turn_notice"), 500, players.get(currentPlayerIndex));
        report.shard(new SystemShard(class_2561.method_43469("game.durakpp.play.game_started",
                initiator.name, trumpIndicator.getDisplayName(), players.get(attackerIndex).name)));
        return report;
    }

    /**
     * Returns null when the play is legal, otherwise the first failing message; seat, active
     * status, card ownership and turn are checked before the phase rules.
     */
    public @Nullable class_2561 validatePlayCard(CardPlayer player, Card card, TableRuleConfig rules) {
        int playerIndex = players.indexOf(player);
        if (playerIndex < 0) return class_2561.method_43471("game.durakpp.play.no_player");
        if (!player.isActive()) return class_2561.method_43471("game.durakpp.play.player_out");
        if (!player.hand.contains(card)) return class_2561.method_43471("game.durakpp.play.not_your_card");
        if (playerIndex != currentPlayerIndex) return class_2561.method_43471("game.durakpp.play.not_your_turn");
        return switch (phase) {
            case OPEN_ATTACK -> validateAttack(card, false);
            case THROW_IN, THROW_IN_AFTER_TAKE -> validateAttack(card, true);
            case DEFEND -> validateDefense(card, rules);
        };
    }

    /**
     * Rejects once the table holds attackLimit pairs. In throw-in phases the rank must already be
     * on the table: with 7 of spades beaten by 9 of spades, a 7 or 9 may be thrown, an 8 may not.
     */
    private @Nullable class_2561 validateAttack(Card card, boolean requireMatchingRank) {
        if (table.size() >= attackLimit) {
            return class_2561.method_43469("game.durakpp.play.attack_limit", attackLimit);
        }
        if (requireMatchingRank && table.stream().noneMatch(pair -> pair.hasRank(card.rank))) {
            return class_2561.method_43471("game.durakpp.play.rank_mismatch");
        }
        return null;
    }

    /**
     * Transfer is checked first, so a same-rank card that cannot beat the open attack is still
     * accepted. Otherwise the card must beat the latest open pair under the trump suit.
     */
    private @Nullable class_2561 validateDefense(Card card, TableRuleConfig rules) {
        if (canTransfer(card, rules)) return null;
        var openPair = getOpenPair();
        if (openPair == null) return class_2561.method_43471("game.durakpp.play.nothing_to_defend");
        if (!card.beats(openPair.attack(), trumpSuit)) {
            return class_2561.method_43469("game.durakpp.play.invalid_defense",
                    openPair.attack().getDisplayName(),
                    class_2561.method_43471("game.durakpp.card.suit." + trumpSuit.serializedName()));
        }
        return null;
    }

    /**
     * A transfer needs the rule enabled, DEFEND phase, no card defended yet, the first attack's
     * rank, another active player, and room under that player's limit: with 2 cards on the table
     * and a next defender holding 2 cards, 3 <= min(6, 2) fails.
     */
    public boolean canTransfer(Card card, TableRuleConfig rules) {
        if (!rules.allowTransfer() || phase != DurakPhase.DEFEND || table.isEmpty()) return false;
        if (table.stream().anyMatch(pair -> pair.defense() != null)) return false;
        if (table.get(0).attack().rank != card.rank) return false;
        int nextDefender = nextActiveIndex(defenderIndex);
        // nextActiveIndex returns the defender's own seat when it is the only active one, so that
        // case is refused too.
        if (nextDefender < 0 || nextDefender == defenderIndex) return false;
        int nextHandSize = players.get(nextDefender).hand.size();
        int nextAttackLimit = Math.min(rules.maxAttackCards(), nextHandSize);
        return table.size() + 1 <= nextAttackLimit;
    }

    /**
     * The ignored parameters have no effect. After validation the card leaves the hand and roundId
     * moves on before the phase decides where the card goes.
     */
    public ActionReport playCard(CardPlayer player, Card card, @Nullable Card.Suit ignoredQueenSuit,
            boolean ignoredShoutMino, TableRuleConfig rules, @Nullable UUID ignoredSwapTarget) {
        var report = ActionReport.builder(this, player);
        var validation = validatePlayCard(player, card, rules);
        if (validation != null) return report.reject(validation);

        player.hand.remove(card);
        topCard = card;
        topCardPlayer = player.uuid;
        roundId++;
        report.sound(Mino.id("game.play"), 0);
        report.shard(new PlayShard(player.uuid, card, false));

        switch (phase) {
            // An attack or throw-in becomes a new open pair, and the turn always passes to the
            // defender.
            case OPEN_ATTACK, THROW_IN -> {
                table.add(new AttackPair(card, null, player.uuid));
                phase = DurakPhase.DEFEND;
                currentPlayerIndex = defenderIndex;
                report.shard(new SystemShard(class_2561.method_43469("game.durakpp.play.attack",
                        player.name, card.getDisplayName(), players.get(defenderIndex).name)));
            }
            case DEFEND -> {
                // Transfer: the defender becomes attacker, the next active seat defends, and the
                // limit is recomputed from that seat's hand. Passes are cleared because the bout
                // starts over for the new defender.
                if (canTransfer(card, rules)) {
                    table.add(new AttackPair(card, null, player.uuid));
                    attackerIndex = defenderIndex;
                    defenderIndex = nextActiveIndex(attackerIndex);
                    attackLimit = Math.min(rules.maxAttackCards(), players.get(defenderIndex).hand.size());
                    currentPlayerIndex = defenderIndex;
                    passedAttackers.clear();
                    report.shard(new SystemShard(class_2561.method_43469("game.durakpp.play.transfer",
                            player.name, card.getDisplayName(), players.get(defenderIndex).name)));
                    break;
                }
                // validateDefense guarantees an open pair exists and this card beats it, so
                // openIndex is never -1 here.
                int openIndex = getOpenPairIndex();
                var openPair = table.get(openIndex);
                table.set(openIndex, openPair.withDefense(card));
                passedAttackers.clear();
                report.shard(new SystemShard(class_2561.method_43469("game.durakpp.play.defense",
                        player.name, card.getDisplayName())));
                // Three outcomes: another open attack keeps the defender on turn; a full, fully
                // beaten table ends the bout as beaten; otherwise throw-in starts from the main
                // attacker, and if nobody can throw, the bout is beaten.
                if (getOpenPair() != null) {
                    phase = DurakPhase.DEFEND;
                    currentPlayerIndex = defenderIndex;
                } else if (table.size() >= attackLimit) {
                    resolveBout(true, report, rules);
                } else {
                    phase = DurakPhase.THROW_IN;
                    if (!selectFirstEligibleAttacker(rules)) resolveBout(true, report, rules);
                }
            }
            // After a take, throw-ins stay open pairs that the defender receives; the bout ends as
            // taken when the limit is reached or no other attacker after the current seat can
            // throw.
            case THROW_IN_AFTER_TAKE -> {
                table.add(new AttackPair(card, null, player.uuid));
                report.shard(new SystemShard(class_2561.method_43469("game.durakpp.play.throw_after_take",
                        player.name, card.getDisplayName())));
                if (table.size() >= attackLimit || !selectNextEligibleAttacker(currentPlayerIndex, rules)) {
                    resolveBout(false, report, rules);
                }
            }
        }
        // Overwrites the topCard and topCardPlayer set earlier from the table state.
        refreshCompatibilityState();
        // No turn notice once the game is over; the bounds check keeps the index valid for
        // players.get.
        if (!report.shouldDestroyGame && currentPlayerIndex >= 0 && currentPlayerIndex < players.size()) {
            report.sound(Mino.id("game.turn_notice"), 350, players.get(currentPlayerIndex));
        }
        return report;
    }

    /**
     * Means "pass" for an attacker and "take" for the defender. The first attack of a bout is
     * mandatory, so OPEN_ATTACK is rejected before roundId changes.
     */
    public ActionReport playNoCard(CardPlayer player, TableRuleConfig rules) {
        var report = ActionReport.builder(this, player);
        int playerIndex = players.indexOf(player);
        if (playerIndex < 0) return report.reject(class_2561.method_43471("game.durakpp.play.no_player"));
        if (playerIndex != currentPlayerIndex) {
            return report.reject(class_2561.method_43471("game.durakpp.play.not_your_turn"));
        }
        if (phase == DurakPhase.OPEN_ATTACK) {
            return report.reject(class_2561.method_43471("game.durakpp.play.must_attack"));
        }
        roundId++;

        switch (phase) {
            // Unreachable, because OPEN_ATTACK returns before the switch.
            case OPEN_ATTACK -> {
                throw new IllegalStateException("OPEN_ATTACK was handled before the switch");
            }
            // A pass moves the turn to the next eligible attacker after this seat; when none is
            // left the bout ends, beaten in THROW_IN and taken in THROW_IN_AFTER_TAKE.
            case THROW_IN, THROW_IN_AFTER_TAKE -> {
                passedAttackers.add(player.uuid);
                report.sound(Mino.id("game.pass"), 0);
                report.shard(new PassShard(player.uuid, false));
                boolean beaten = phase == DurakPhase.THROW_IN;
                if (!selectNextEligibleAttacker(playerIndex, rules)) resolveBout(beaten, report, rules);
            }
            // Without throw-after-take the defender takes at once. Otherwise attackers may still
            // add cards, unless the table is already full or nobody can throw, in which case the
            // take resolves now.
            case DEFEND -> {
                if (!rules.allowThrowAfterTake()) {
                    report.sound(Mino.id("game.pass"), 0);
                    report.shard(new SystemShard(class_2561.method_43469("game.durakpp.play.take_declared",
                            player.name)));
                    resolveBout(false, report, rules);
                    break;
                }
                phase = DurakPhase.THROW_IN_AFTER_TAKE;
                passedAttackers.clear();
                report.sound(Mino.id("game.pass"), 0);
                report.shard(new SystemShard(class_2561.method_43469("game.durakpp.play.take_declared",
                        player.name)));
                if (table.size() >= attackLimit || !selectFirstEligibleAttacker(rules)) {
                    resolveBout(false, report, rules);
                }
            }
        }
        refreshCompatibilityState();
        if (!report.shouldDestroyGame && currentPlayerIndex >= 0 && currentPlayerIndex < players.size()) {
            report.sound(Mino.id("game.turn_notice"), 350, players.get(currentPlayerIndex));
        }
        return report;
    }

    /**
     * Beaten: every attack and defense card goes to the discard pile. Taken: the defender receives
     * all of them, so 3 pairs with 2 defended give takenCount 5.
     */
    private void resolveBout(boolean beaten, ActionReport report, TableRuleConfig rules) {
        // Read before the table is cleared, since it comes from the first pair's attacker; after a
        // transfer that is the seat that opened the bout, not the current attackerIndex.
        int refillStart = originalAttackerIndex();
        int oldDefender = defenderIndex;
        if (beaten) {
            for (var pair : table) {
                discardDeck.add(pair.attack());
                if (pair.defense() != null) discardDeck.add(pair.defense());
            }
            report.shard(new SystemShard(class_2561.method_43469("game.durakpp.play.beaten",
                    players.get(oldDefender).name)));
        } else {
            var defender = players.get(oldDefender);
            int takenCount = 0;
            for (var pair : table) {
                defender.hand.add(pair.attack());
                takenCount++;
                if (pair.defense() != null) {
                    defender.hand.add(pair.defense());
                    takenCount++;
                }
            }
            report.shard(new DrawShard(defender.uuid, takenCount));
            report.shard(new SystemShard(class_2561.method_43469("game.durakpp.play.taken",
                    defender.name, takenCount)));
        }
        table.clear();
        passedAttackers.clear();
        // Hands are refilled before finished players are marked, so a player with an empty hand
        // draws first while the talon lasts.
        refillHands(refillStart, oldDefender, report);

        updateFinishedPlayers(report);
        if (finishGameIfNeeded(report)) return;

        // After a beaten bout the defender attacks next if still active; after a take the defender
        // is skipped and the next active seat attacks.
        int nextAttacker = beaten ? firstActiveAtOrAfter(oldDefender) : nextActiveIndex(oldDefender);
        beginBout(nextAttacker, rules);
        report.shard(new SystemShard(class_2561.method_43469("game.durakpp.play.new_bout",
                players.get(attackerIndex).name, players.get(defenderIndex).name)));
    }

    /**
     * Refill order runs by seat from the first attacker, skipping the defender, who draws last:
     * with 4 seats, attacker 2 and defender 3, the order is 2, 0, 1, then 3.
     */
    private void refillHands(int firstAttacker, int defender, ActionReport report) {
        if (deck.isEmpty()) return;
        for (int step = 0; step < players.size(); step++) {
            int index = Math.floorMod(firstAttacker + step, players.size());
            if (index == defender) continue;
            refillPlayer(players.get(index), report);
        }
        refillPlayer(players.get(defender), report);
    }

    /**
     * Inactive players never draw. A player draws up to HAND_SIZE or until the talon is empty, and
     * a shard and sounds are added only when at least one card was drawn.
     */
    private void refillPlayer(CardPlayer player, ActionReport report) {
        if (!player.isActive()) return;
        int drawn = 0;
        while (player.hand.size() < HAND_SIZE && !deck.isEmpty()) {
            player.hand.add(drawFromTalon());
            drawn++;
        }
        if (drawn > 0) {
            report.shard(new DrawShard(player.uuid, drawn));
            fillDrawSfx(drawn, report);
        }
    }

    /**
     * Takes the last element, which keeps the trump indicator at index 0 for the final draw.
     */
    private Card drawFromTalon() {
        return deck.remove(deck.size() - 1);
    }

    /**
     * Players are marked OUT only once the talon is empty; before that an empty hand is simply
     * refilled.
     */
    private void updateFinishedPlayers(ActionReport report) {
        if (!deck.isEmpty()) return;
        for (var player : players) {
            if (player.status == CardPlayer.Status.ACTIVE && player.hand.isEmpty()) {
                player.status = CardPlayer.Status.OUT;
                report.shard(new SystemShard(class_2561.method_43469("game.durakpp.play.player_out_message", player.name)));
            }
        }
    }

    /**
     * Ends the game when at most one player is active: a single survivor becomes DURAK, no
     * survivor means a draw. In both cases the report is marked for destruction, and returning
     * true stops resolveBout from starting a new bout.
     */
    private boolean finishGameIfNeeded(ActionReport report) {
        var active = players.stream().filter(CardPlayer::isActive).toList();
        if (active.size() > 1) return false;
        if (active.size() == 1) {
            var durak = active.get(0);
            durak.status = CardPlayer.Status.DURAK;
            report.sound(Mino.id("game.win"), 0);
            report.shard(new SystemShard(class_2561.method_43469("game.durakpp.play.durak", durak.name)));
        } else {
            report.shard(new SystemShard(class_2561.method_43471("game.durakpp.play.draw_game")));
        }
        report.shouldDestroyGame = true;
        return true;
    }

    /**
     * True only when no player is active and at most one is DURAK, which is how finishGameIfNeeded
     * leaves a finished game.
     */
    public boolean hasTerminalResult() {
        if (players.stream().anyMatch(CardPlayer::isActive)) return false;
        return players.stream()
                .filter(player -> player.status == CardPlayer.Status.DURAK)
                .count() <= 1;
    }

    /**
     * Winners are the OUT players, and only when exactly one DURAK exists; a finished game with
     * none returns no winners.
     */
    public List<UUID> terminalWinnerIds() {
        if (!hasTerminalResult()) return List.of();
        long durakCount = players.stream()
                .filter(player -> player.status == CardPlayer.Status.DURAK)
                .count();
        if (durakCount != 1) return List.of(); // A full draw has no winner.
        return players.stream()
                .filter(player -> player.status == CardPlayer.Status.OUT)
                .map(player -> player.uuid)
                .toList();
    }

    /**
     * Empty when the id is null, unseated or no longer active; distinct keeps a UUID from being
     * listed twice.
     */
    public List<UUID> forfeitWinnerIds(UUID forfeitingPlayer) {
        if (forfeitingPlayer == null) return List.of();
        var forfeiter = players.stream()
                .filter(player -> forfeitingPlayer.equals(player.uuid))
                .findFirst()
                .orElse(null);
        if (forfeiter == null || !forfeiter.isActive()) return List.of();
        // Every other player wins, including those who had already cleared their hand.
        return players.stream()
                .map(player -> player.uuid)
                .filter(id -> !forfeitingPlayer.equals(id))
                .distinct()
                .toList();
    }

    /**
     * The defender is the next active seat after the attacker, and the limit caps attacks by the
     * defender's hand: max 6 and a 4-card hand give limit 4. The bout opens with the attacker on
     * turn and a clean table.
     */
    private void beginBout(int newAttacker, TableRuleConfig rules) {
        attackerIndex = newAttacker;
        defenderIndex = nextActiveIndex(attackerIndex);
        attackLimit = Math.min(rules.maxAttackCards(), players.get(defenderIndex).hand.size());
        table.clear();
        passedAttackers.clear();
        phase = DurakPhase.OPEN_ATTACK;
        currentPlayerIndex = attackerIndex;
        refreshCompatibilityState();
    }

    /**
     * Strict comparison keeps the first seat found when strengths tie; seat 0 is returned when no
     * hand holds a trump.
     */
    private int findLowestTrumpOwner() {
        int best = 0;
        int bestStrength = Integer.MAX_VALUE;
        for (int playerIndex = 0; playerIndex < players.size(); playerIndex++) {
            for (var card : players.get(playerIndex).hand) {
                if (card.suit == trumpSuit && card.rank.strength < bestStrength) {
                    bestStrength = card.rank.strength;
                    best = playerIndex;
                }
            }
        }
        return best;
    }

    /**
     * Checks the seats after fromIndex with wrap-around, ending on fromIndex itself: with 4 seats
     * from seat 3 it checks 0, 1, 2, 3. Returns -1 when nobody is active.
     */
    private int nextActiveIndex(int fromIndex) {
        for (int step = 1; step <= players.size(); step++) {
            int index = Math.floorMod(fromIndex + step, players.size());
            if (players.get(index).isActive()) return index;
        }
        return -1;
    }

    /**
     * Like nextActiveIndex but accepts fromIndex itself first; the modulo keeps out-of-range input
     * valid.
     */
    private int firstActiveAtOrAfter(int fromIndex) {
        if (players.get(Math.floorMod(fromIndex, players.size())).isActive()) {
            return Math.floorMod(fromIndex, players.size());
        }
        return nextActiveIndex(fromIndex);
    }

    /**
     * Starts one seat before the attacker so the attacker is the first candidate checked.
     */
    private boolean selectFirstEligibleAttacker(TableRuleConfig rules) {
        int beforeStart = Math.floorMod(attackerIndex - 1, players.size());
        return selectNextEligibleAttacker(beforeStart, rules);
    }

    /**
     * Sets currentPlayerIndex and returns true on success. Without other attackers only the main
     * attacker qualifies and afterIndex is ignored; otherwise the first seat after afterIndex that
     * is not the defender, is active, holds cards and has not passed is chosen.
     */
    private boolean selectNextEligibleAttacker(int afterIndex, TableRuleConfig rules) {
        var passed = new LinkedHashSet<>(passedAttackers);
        if (!rules.allowOtherAttackers()) {
            var mainAttacker = players.get(attackerIndex);
            if (attackerIndex != defenderIndex && mainAttacker.isActive()
                    && !mainAttacker.hand.isEmpty() && !passed.contains(mainAttacker.uuid)) {
                currentPlayerIndex = attackerIndex;
                return true;
            }
            return false;
        }
        for (int step = 1; step <= players.size(); step++) {
            int next = Math.floorMod(afterIndex + step, players.size());
            var player = players.get(next);
            if (next == defenderIndex || !player.isActive() || player.hand.isEmpty()) continue;
            if (passed.contains(player.uuid)) continue;
            currentPlayerIndex = next;
            return true;
        }
        return false;
    }

    /**
     * Searches from the end, so the most recent undefended attack is found; -1 when every pair is
     * defended or the table is empty.
     */
    private int getOpenPairIndex() {
        for (int index = table.size() - 1; index >= 0; index--) {
            if (table.get(index).defense() == null) return index;
        }
        return -1;
    }

    /**
     * Seat of the player who made the first attack, falling back to attackerIndex when the table
     * is empty or that UUID is not seated.
     */
    private int originalAttackerIndex() {
        if (!table.isEmpty()) {
            var originalAttacker = table.get(0).attacker();
            for (int index = 0; index < players.size(); index++) {
                if (originalAttacker.equals(players.get(index).uuid)) return index;
            }
        }
        return attackerIndex;
    }

    /**
     * The pair the defender must answer next, or null when none is open.
     */
    public @Nullable AttackPair getOpenPair() {
        int openIndex = getOpenPairIndex();
        return openIndex < 0 ? null : table.get(openIndex);
    }

    /**
     * Matches by CardPlayer.equals and returns null when no seat matches.
     */
    public CardPlayer deAmputate(CardPlayer amputatedPlayer) {
        return players.stream()
                .filter(player -> player.equals(amputatedPlayer))
                .findFirst()
                .orElse(null);
    }

    /**
     * Same lookup by UUID; null when not seated.
     */
    public CardPlayer deAmputate(UUID playerUUID) {
        return players.stream()
                .filter(player -> player.uuid.equals(playerUUID))
                .findFirst()
                .orElse(null);
    }

    /**
     * Durak has no such action: both shoutMino and doubtMino always reject without changing state.
     */
    public ActionReport shoutMino(CardPlayer player) {
        return ActionReport.builder(this, player)
                .reject(class_2561.method_43471("game.durakpp.play.action_unavailable"));
    }

    public ActionReport doubtMino(CardPlayer player, UUID ignoredTarget) {
        return ActionReport.builder(this, player)
                .reject(class_2561.method_43471("game.durakpp.play.action_unavailable"));
    }

    /**
     * All or nothing: when the talon holds fewer than count cards nothing is drawn and false is
     * returned. Unlike refillPlayer it adds sounds but no DrawShard.
     */
    public boolean doDrawCard(CardPlayer player, int count, ActionReport report) {
        if (deck.size() < count) return false;
        for (int index = 0; index < count; index++) player.hand.add(drawFromTalon());
        fillDrawSfx(count, report);
        return true;
    }

    /**
     * Sounds are spaced 160 apart, plus one extra after the last for several cards: 3 cards give
     * draws at 0, 160 and 320 and the multi sound at 480.
     */
    private void fillDrawSfx(int count, ActionReport report) {
        for (int index = 0; index < count; index++) {
            report.sound(Mino.id("game.draw"), index * 160);
        }
        if (count > 1) report.sound(Mino.id("game.draw_multi"), count * 160);
    }

    /**
     * Rebuilds the compatibility fields from the real game state; the effect fields are always
     * reset to their neutral values.
     */
    private void refreshCompatibilityState() {
        currentPlayerPhase = phase == DurakPhase.DEFEND
                ? PlayerActionPhase.DISCARD_DRAWN
                : PlayerActionPhase.DISCARD_HAND;
        drawCount = 0;
        forcePlayCard = null;
        isSkipping = false;
        isAntiClockwise = false;
        if (!table.isEmpty()) {
            // During DEFEND the shown card is the latest open attack; otherwise it is the last
            // pair, falling back to it when no pair is open. A defended pair credits its defense
            // card to the defender.
            var pair = phase == DurakPhase.DEFEND ? getOpenPair() : table.get(table.size() - 1);
            if (pair == null) pair = table.get(table.size() - 1);
            if (pair.defense() != null) {
                topCard = pair.defense();
                topCardPlayer = players.get(defenderIndex).uuid;
            } else {
                topCard = pair.attack();
                topCardPlayer = pair.attacker();
            }
        } else if (trumpIndicator != null) {
            topCard = trumpIndicator;
            topCardPlayer = null;
        }
    }

    public enum PlayerActionPhase { DISCARD_HAND, DISCARD_DRAWN }

    /**
     * OPEN_ATTACK waits for the first attack, DEFEND for the defender's answer, THROW_IN for extra
     * cards after everything is beaten, THROW_IN_AFTER_TAKE for extra cards after the defender
     * declared a take.
     */
    public enum DurakPhase { OPEN_ATTACK, DEFEND, THROW_IN, THROW_IN_AFTER_TAKE }

    /**
     * The codec writes defense as an optional field that is left out while the pair is open and
     * decodes back to null.
     */
    public record AttackPair(Card attack, @Nullable Card defense, UUID attacker) {
        public static final Codec<AttackPair> CODEC = RecordCodecBuilder.create(i -> i.group(
                Card.CODEC.fieldOf("attack").forGetter(AttackPair::attack),
                Card.CODEC.optionalFieldOf("defense")
                        .forGetter(pair -> Optional.ofNullable(pair.defense)),
                class_4844.field_25122.fieldOf("attacker").forGetter(AttackPair::attacker)
        ).apply(i, (attack, defense, attacker) -> new AttackPair(attack, defense.orElse(null), attacker)));

        public AttackPair withDefense(Card defenseCard) {
            return new AttackPair(attack, defenseCard, attacker);
        }

        /**
         * True when either card carries the rank; it backs the throw-in rank check.
         */
        public boolean hasRank(Card.Rank rank) {
            return attack.rank == rank || (defense != null && defense.rank == rank);
        }

        /**
         * Returns the same field; the override only adds the nullable marking to the accessor.
         */
        @Override
        public @Nullable Card defense() {
            return defense;
        }
    }

    /**
     * Exactly the fields that are saved; trumpSuit and the compatibility fields are derived again
     * on load.
     */
    private record SavedState(
            ArrayList<CardPlayer> players,
            int currentPlayerIndex,
            ArrayList<Card> deck,
            ArrayList<Card> discardDeck,
            int roundId,
            Optional<Card> trumpIndicator,
            int attackerIndex,
            int defenderIndex,
            DurakPhase phase,
            ArrayList<AttackPair> table,
            int attackLimit,
            ArrayList<UUID> passedAttackers
    ) {
        /**
         * Only players is required. Missing fields default to seat 0 on turn and as attacker, seat
         * 1 as defender, OPEN_ATTACK and MAX_ATTACK_CARDS, and missing lists decode to empty
         * ArrayLists the game can change. The phase is stored by its enum name.
         */
        private static final Codec<SavedState> CODEC = RecordCodecBuilder.create(i -> i.group(
                CardPlayer.CODEC.listOf().xmap(ArrayList::new, Function.identity()).fieldOf("players")
                        .forGetter(SavedState::players),
                Codec.INT.optionalFieldOf("currentPlayer", 0).forGetter(SavedState::currentPlayerIndex),
                Card.CODEC.listOf().xmap(ArrayList::new, Function.identity()).optionalFieldOf("talon")
                        .xmap(deck -> deck.orElseGet(ArrayList::new), Optional::of)
                        .forGetter(SavedState::deck),
                Card.CODEC.listOf().xmap(ArrayList::new, Function.identity()).optionalFieldOf("discard")
                        .xmap(deck -> deck.orElseGet(ArrayList::new), Optional::of)
                        .forGetter(SavedState::discardDeck),
                Codec.INT.optionalFieldOf("roundId", 0).forGetter(SavedState::roundId),
                Card.CODEC.optionalFieldOf("trumpIndicator").forGetter(SavedState::trumpIndicator),
                Codec.INT.optionalFieldOf("attacker", 0).forGetter(SavedState::attackerIndex),
                Codec.INT.optionalFieldOf("defender", 1).forGetter(SavedState::defenderIndex),
                Codec.STRING.xmap(DurakPhase::valueOf, Enum::name)
                        .optionalFieldOf("phase", DurakPhase.OPEN_ATTACK)
                        .forGetter(SavedState::phase),
                AttackPair.CODEC.listOf().xmap(ArrayList::new, Function.identity())
                        .optionalFieldOf("table")
                        .xmap(pairs -> pairs.orElseGet(ArrayList::new), Optional::of)
                        .forGetter(SavedState::table),
                Codec.INT.optionalFieldOf("attackLimit", MAX_ATTACK_CARDS)
                        .forGetter(SavedState::attackLimit),
                class_4844.field_25122.listOf().xmap(ArrayList::new, Function.identity())
                        .optionalFieldOf("passedAttackers")
                        .xmap(ids -> ids.orElseGet(ArrayList::new), Optional::of)
                        .forGetter(SavedState::passedAttackers)
        ).apply(i, SavedState::new));
    }

    /**
     * Hands the game's own lists to the record rather than copies.
     */
    private SavedState saveState() {
        return new SavedState(players, currentPlayerIndex, deck, discardDeck, roundId,
                Optional.ofNullable(trumpIndicator), attackerIndex, defenderIndex, phase, table,
                attackLimit, passedAttackers);
    }

    /**
     * Decoded state must pass every check before a CardGame is built; the first failure becomes
     * the error result.
     */
    private static DataResult<SavedState> validateSavedState(SavedState state) {
        int playerCount = state.players().size();
        if (playerCount < 2 || playerCount > 6) {
            return DataResult.error(() -> "Durak game must contain 2 to 6 players");
        }
        var ids = new LinkedHashSet<UUID>();
        for (var player : state.players()) {
            // A null UUID, one equal to class_156.field_25140, or a repeated one is rejected.
            if (player.uuid == null || class_156.field_25140.equals(player.uuid) || !ids.add(player.uuid)) {
                return DataResult.error(() -> "Durak game contains a missing or duplicate player UUID");
            }
        }
        if (state.currentPlayerIndex() < 0 || state.currentPlayerIndex() >= playerCount
                || state.attackerIndex() < 0 || state.attackerIndex() >= playerCount
                || state.defenderIndex() < 0 || state.defenderIndex() >= playerCount) {
            return DataResult.error(() -> "Durak game contains an invalid player index");
        }
        if (state.attackerIndex() == state.defenderIndex()) {
            return DataResult.error(() -> "Durak attacker and defender must differ");
        }
        if (state.trumpIndicator().isEmpty()) {
            return DataResult.error(() -> "Durak game is missing its trump indicator");
        }
        // The limit must lie in 1 to MAX_ATTACK_CARDS and the table may not hold more pairs than
        // it allows.
        if (state.attackLimit() < 1 || state.attackLimit() > MAX_ATTACK_CARDS
                || state.table().size() > state.attackLimit()) {
            return DataResult.error(() -> "Durak game contains an invalid attack limit");
        }
        // A finished game keeps the phase it ended in with an empty table, so it is not checked
        // against its phase.
        if (state.players().stream().filter(CardPlayer::isActive).count() < 2) return DataResult.success(state);
        // Number of undefended pairs; the phase rules below compare it against what each phase
        // allows.
        long openPairs = state.table().stream().filter(pair -> pair.defense() == null).count();
        if (state.phase() == DurakPhase.OPEN_ATTACK && !state.table().isEmpty()) {
            return DataResult.error(() -> "OPEN_ATTACK state must have an empty table");
        }
        if (state.phase() == DurakPhase.DEFEND && openPairs < 1) {
            return DataResult.error(() -> "DEFEND state must contain at least one open attack");
        }
        if (state.phase() == DurakPhase.THROW_IN && openPairs != 0) {
            return DataResult.error(() -> "THROW_IN state cannot contain an open attack");
        }
        if (state.phase() == DurakPhase.THROW_IN_AFTER_TAKE && openPairs == 0) {
            return DataResult.error(() -> "TAKE state must contain at least one open attack");
        }
        return DataResult.success(state);
    }

    /**
     * Decoding validates before constructing the game, while encoding saves the current state
     * without checking it.
     */
    public static final Codec<CardGame> CODEC = SavedState.CODEC.flatXmap(
            state -> validateSavedState(state).map(CardGame::new),
            game -> DataResult.success(game.saveState()));
}

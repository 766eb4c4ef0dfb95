package dev.prilalio.durakpp.block;

import dev.prilalio.durakpp.profile.GlobalProfileData;
import dev.prilalio.durakpp.wager.TableLeaderboard;
import dev.prilalio.durakpp.wager.TableWagerPot;
import dev.prilalio.durakpp.wager.WagerPolicy;
import dev.prilalio.durakpp.wager.WagerServerConfig;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;

/**
 * Shared settlement contract for boards that use the component wager pot.
 *
 * <p>Each table provides only the facts that vary by game—identity, pot, position, players, and
 * how to sync—while this interface refunds or distributes the pot exactly once per result,
 * records leaderboard wins and profile statistics, and ignores bot seats.
 */
public interface WagerTable {

    // — Game-specific facts —

    TableWagerPot wagerPot();

    TableLeaderboard leaderboard();

    /** Stable game ID for configuration and profile statistics. */
    class_2960 wagerGameId();

    /** Every seated player ID, including bots. */
    Collection<UUID> wagerPlayers();

    /** Server level that hosts the table and pot. */
    class_3218 wagerLevel();

    /** Table position used for refunds and payouts. */
    class_2338 wagerPos();

    /** Whether an unfinished table game exists. */
    boolean wagerGameActive();

    /** Whether the given seat is occupied by a bot. */
    boolean wagerPlayerIsBot(UUID player);

    /** Stable display name used by the persistent leaderboard. */
    String wagerPlayerName(UUID player);

    /** Whether terminal wagers have been refunded or distributed. */
    boolean wagerResultSettled();

    /** Mark terminal wagers as settled. Called once, while the table's settlement lock is held. */
    void markWagerResultSettled();

    /** Called after the wager state has changed. */
    void syncWagers();

    // — Shared wagering policy and settlement (board-neutral) —

    /** Wagering is enabled, the game is allow-listed, and BOT seats are either absent or allowed. */
    default boolean wageringApplies() {
        // The policy is read on every call, so configuration changes apply to the next check.
        WagerServerConfig c = WagerPolicy.get();
        return c.enabled()
                && c.allowedGameIds().contains(wagerGameId())
                && (c.allowBots() || wagerPlayers().stream().noneMatch(this::wagerPlayerIsBot));
    }

    /**
     * False while deposits exist but wagering does not apply; otherwise true when wagering does not
     * apply or every human has deposited.
     */
    default boolean wagersReady() {
        return (wagerPot().size() <= 0 || wageringApplies())
                && (!wageringApplies()
                || wagerPlayers().stream().filter(id -> !wagerPlayerIsBot(id)).allMatch(id -> wagerPot().hasDeposit(id)));
    }

    /**
     * Return one player's stake without declaring a game-wide result.
     */
    default void refundWager(UUID player) {
        // This does not mark the result settled, so a later game-wide settlement still runs.
        wagerPot().refundOne(wagerLevel(), wagerPos(), player);
        syncWagers();
    }

    /** Refund every deposited stake without changing the leaderboard. */
    default void refundAllWagers() {
        wagerPot().refundAll(wagerLevel(), wagerPos());
        syncWagers();
    }

    /**
     * Settle with one winner, or no winner (a draw that refunds every stake).
     */
    default void settleWagers(UUID winner) {
        settleWagers(winner == null ? java.util.List.of() : java.util.List.of(winner));
    }

    /**
     * Settle with any number of co-winners. A result with no winners is treated as a draw.
     */
    default void settleWagers(Collection<UUID> winners) {
        // The check and the mark share one lock so only the first caller settles a result; later
        // calls return here even while that first payout is still running outside the lock.
        synchronized (this) {
            if (wagerResultSettled()) {
                return;
            }
            markWagerResultSettled();
        }
        Collection<UUID> declaredWinners = winners == null ? java.util.List.of() : winners;
        // Draw is judged on the declared winners before bots are dropped, so a result won only by
        // bots is not a draw yet still refunds every stake below.
        boolean draw = declaredWinners.isEmpty();
        // The LinkedHashSet drops duplicate IDs while keeping seat order; nulls and bots are
        // removed so they never receive payouts or profile statistics.
        java.util.List<UUID> humanPlayers = new java.util.LinkedHashSet<>(wagerPlayers()).stream()
                .filter(java.util.Objects::nonNull).filter(id -> !wagerPlayerIsBot(id)).toList();
        java.util.List<UUID> humanWinners = new java.util.LinkedHashSet<>(declaredWinners).stream()
                .filter(java.util.Objects::nonNull).filter(id -> !wagerPlayerIsBot(id)).toList();
        // Stays empty on a refund, so the profile records no winnings for anyone.
        Map<UUID, java.util.List<class_1799>> allocations = Map.of();
        if (humanWinners.isEmpty()) {
            wagerPot().refundAll(wagerLevel(), wagerPos());
        } else {
            allocations = wagerPot().payoutSplit(wagerLevel(), wagerPos(), humanWinners);
            for (UUID winner : humanWinners) {
                // A winner the split gave nothing to is still recorded, with an empty item list.
                leaderboard().recordWin(winner, wagerPlayerName(winner),
                        allocations.getOrDefault(winner, java.util.List.of()));
            }
        }
        java.util.LinkedHashMap<UUID, String> names = new java.util.LinkedHashMap<>();
        humanPlayers.forEach(id -> names.put(id, wagerPlayerName(id)));
        class_3218 level = wagerLevel();
        // Without a level no profile statistics are written, but the pot and leaderboard steps
        // above have already run.
        if (level != null) {
            GlobalProfileData.get(level).recordGame(wagerGameId(), humanPlayers,
                    java.util.Set.copyOf(humanWinners), draw, names, allocations);
        }

        syncWagers();
    }

    /**
     * Return deposits when the block is removed while deposits remain.
     */
    default void returnWagersOnRemoval() {
        // Unlike settlement, this neither marks the result settled nor syncs.
        if (wagerPot().size() > 0) {
            wagerPot().refundAll(wagerLevel(), wagerPos());
        }
    }
}

/*
 * Holds the latest profile snapshot on the client in one volatile static field. set swaps in a
 * whole new Snapshot, or EMPTY for null, and get hands that reference back, so a reader gets one
 * complete snapshot rather than a mix of old and new fields.
 */
package dev.prilalio.durakpp.profile;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ClientProfileState {
    private static volatile Snapshot snapshot = Snapshot.EMPTY;

    private ClientProfileState() {}

    public static Snapshot get() {
        return snapshot;
    }

    public static void set(Snapshot value) {
        snapshot = value == null ? Snapshot.EMPTY : value;
    }

    public record Snapshot(GameKind filter, Profile self, int selfRank, List<Profile> leaders) {
        /**
         * EMPTY pairs a null self with selfRank 0 and an empty immutable leaders list, under the
         * ALL filter.
         */
        public static final Snapshot EMPTY = new Snapshot(GameKind.ALL, null, 0, List.of());
    }

    public record Profile(
            UUID id,
            String name,
            long overallRating,
            long games,
            long wins,
            long losses,
            long draws,
            Map<GameKind, Stats> byGame
    ) {}

    public record Stats(long games, long wins, long losses, long draws, long rating, long wagerItemsWon) {
        public double winRate() {
            // Win rate as a percentage: 3 wins in 4 games gives 75.0, and zero or negative games
            // give 0.0 instead of dividing by zero.
            return games <= 0 ? 0.0D : (wins * 100.0D) / games;
        }
    }
}

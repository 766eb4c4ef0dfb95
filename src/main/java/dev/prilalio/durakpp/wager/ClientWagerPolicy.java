/*
 * Holds the client's current wagering policy in one volatile static field. The field is replaced
 * as a whole through set and read through get, so a reader always gets one complete Snapshot.
 * Snapshot normalizes its inputs when it is built, and availability reduces it to a single reason
 * why a game can or cannot be wagered on.
 */
package dev.prilalio.durakpp.wager;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2960;

/**
 * Immutable client-side projection of the server's authoritative wagering policy.
 */
public final class ClientWagerPolicy {
    private static volatile Snapshot current = Snapshot.DISABLED;

    private ClientWagerPolicy() {
    }

    public static Snapshot get() {
        return current;
    }

    public static void set(Snapshot snapshot) {
        // A null snapshot falls back to DISABLED, so get never returns null.
        current = snapshot == null ? Snapshot.DISABLED : snapshot;
    }

    public enum Availability {
        ENABLED,
        SERVER_DISABLED,
        GAME_DISABLED,
        BOTS_DISABLED
    }

    public record Snapshot(boolean enabled,
                           int min,
                           int max,
                           Set<class_2960> allowedGameIds,
                           boolean allowBots,
                           Optional<class_2960> fixedItem,
                           boolean displayRating) {
        public static final Snapshot DISABLED = new Snapshot(false, 1, 64, Set.of(), false, Optional.empty(), false);

        public Snapshot {
            // Clamps the range so that min <= max always holds. A min of 0 becomes 1, and a max of
            // 0 with a min of 5 becomes 5.
            min = Math.max(1, min);
            max = Math.max(min, max);
            // Set.copyOf yields an unmodifiable set and throws on a null element. A null
            // allowedGameIds already throws in the LinkedHashSet constructor.
            allowedGameIds = Set.copyOf(new LinkedHashSet<>(allowedGameIds));
            fixedItem = fixedItem == null ? Optional.empty() : fixedItem;
        }

        /**
         * The first failing check decides the answer, so a disabled server reports SERVER_DISABLED
         * even when the game is also not allowed.
         */
        public Availability availability(class_2960 gameId, boolean hasBots) {
            if (!enabled) return Availability.SERVER_DISABLED;
            if (!allowedGameIds.contains(gameId)) return Availability.GAME_DISABLED;
            if (hasBots && !allowBots) return Availability.BOTS_DISABLED;
            return Availability.ENABLED;
        }
    }
}

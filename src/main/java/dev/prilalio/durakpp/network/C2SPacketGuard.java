/*
 * Throttles client-to-server packets per player, keeping all state in one map keyed by player UUID
 * until forget removes it. allow caps payload size and counts packets per channel category in
 * fixed one-second windows. allowSlowAction enforces a minimum gap between repeats of one action
 * at one position. Every method that touches the map is synchronized on the class, and rejections
 * log at most one warning per player every ten seconds.
 */
package dev.prilalio.durakpp.network;

import dev.prilalio.durakpp.Mino;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2520;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class C2SPacketGuard {
    /**
     * Largest payload size allow accepts, 64 KiB; a negative size is refused as well.
     */
    public static final int MAX_PAYLOAD_BYTES = 64 * 1024;

    private static final long WINDOW_NANOS = 1_000_000_000L;
    private static final long LOG_WINDOW_NANOS = 10_000_000_000L;

    /**
     * An entry is created on a player's first checked packet or first rejection.
     */
    private static final Map<UUID, PlayerState> PLAYERS = new HashMap<>();

    private C2SPacketGuard() {}

    public static synchronized boolean allow(class_3222 player, class_2960 channel, int payloadSize) {
        if (payloadSize < 0 || payloadSize > MAX_PAYLOAD_BYTES) {
            rejected(player, channel, "oversized payload: " + payloadSize);
            return false;
        }

        long now = System.nanoTime();
        PlayerState playerState = PLAYERS.computeIfAbsent(player.method_5667(), ignored -> new PlayerState());
        // Channels in one category share a bucket, so play_card and board_control both draw on the
        // gameplay budget of 40 per second.
        Bucket bucket = playerState.buckets.computeIfAbsent(category(channel), ignored -> new Bucket(now));

        // Fixed window: the first packet at least one second after the window began restarts it
        // with a zero count.
        if (now - bucket.windowStarted >= WINDOW_NANOS) {
            bucket.windowStarted = now;
            bucket.count = 0;
        }

        int limit = limit(channel);
        // The count stops at limit + 1 so a flood cannot overflow it; with limit 4, the fifth
        // packet and every later one in that window are refused while count stays 5.
        if (bucket.count < limit + 1) bucket.count++;
        if (bucket.count > limit) {
            rejected(player, channel, "rate limit");
            return false;
        }
        return true;
    }

    public static synchronized void forget(class_3222 player) {
        PLAYERS.remove(player.method_5667());
    }

    /**
     * Per-player, per-channel-and-block slow action budget. Entries are evicted
     * after {@value #SLOW_ACTION_RETENTION_NANOS} idle nanoseconds and by an LRU
     * cap of {@value #MAX_SLOW_ACTION_KEYS_PER_PLAYER}.
     */
    public static synchronized boolean allowSlowAction(class_3222 player, class_2960 channel, class_2338 tablePos,
            long minIntervalMillis) {
        long now = System.nanoTime();
        // Intervals below 1 ms are raised to 1 ms, then converted to nanoseconds, so 250 becomes
        // 250,000,000.
        long interval = Math.max(1L, minIntervalMillis) * 1_000_000L;
        PlayerState playerState = PLAYERS.computeIfAbsent(player.method_5667(), ignored -> new PlayerState());
        return playerState.slowActions.allow(channel, tablePos, now, interval);
    }

    /**
     * Read a nullable compound tag, limited to {@code maxUncompressedBytes} and a nesting depth of 32.
     */
    public static class_2487 readCompoundNbt(class_2540 buf, long maxUncompressedBytes) {
        return readCompoundNbt(buf, new class_2505(maxUncompressedBytes, 32));
    }

    public static class_2487 readCompoundNbt(class_2540 buf, class_2505 accounter) {
        // A null tag is passed through as null and any other non-compound root throws, so callers
        // get either a compound or null.
        class_2520 tag = buf.method_30616(accounter);
        if (tag == null) return null;
        if (!(tag instanceof class_2487 compound)) {
            throw new IllegalArgumentException("expected compound NBT");
        }
        return compound;
    }

    /**
     * Both malformed overloads only feed the throttled log; neither touches a rate bucket.
     */
    public static synchronized void malformed(class_3222 player, class_2960 channel, RuntimeException error) {
        rejected(player, channel, "malformed payload (" + error.getClass().getSimpleName() + ")");
    }

    public static synchronized void malformed(class_3222 player, class_2960 channel, String reason) {
        rejected(player, channel, reason);
    }

    /** Maps a channel to the rate-limit category it shares a bucket with. */
    private static String category(class_2960 channel) {
        String path = channel.method_12832();
        if (path.equals("play_card") || path.equals("board_control")) return "gameplay";
        if (path.equals("private_table_state_request")) return "private_state";
        if (path.equals("auto_player_config") || path.equals("table_rule_config")) return "configuration";
        if (path.equals("wager")) return "wager";
        if (path.equals("cosmetic_action")) return "cosmetic";
        if (path.equals("profile_query")) return "profile";
        // Only the path is compared, so the namespace is ignored and every unlisted path lands in
        // control with a limit of 20.
        return "control";
    }

    private static int limit(class_2960 channel) {
        return switch (category(channel)) {
            case "gameplay" -> 40;
            case "private_state" -> 8;
            case "configuration" -> 6;
            case "wager" -> 12;
            case "cosmetic" -> 4;
            case "profile" -> 2;
            default -> 20;
        };
    }

    /**
     * Every caller already holds the class lock. Within ten seconds of the last logged warning,
     * further rejections for that player are not logged.
     */
    private static void rejected(class_3222 player, class_2960 channel, String reason) {
        PlayerState playerState = PLAYERS.computeIfAbsent(player.method_5667(), ignored -> new PlayerState());
        long now = System.nanoTime();
        if (now - playerState.lastLog >= LOG_WINDOW_NANOS) {
            playerState.lastLog = now;
            Mino.LOGGER.warn("Rejected C2S {} from {}: {}", channel, player.method_5820(), reason);
        }
    }

    private static final class Bucket {
        private long windowStarted;
        private int count;

        private Bucket(long now) {
            this.windowStarted = now;
        }
    }

    /** Maximum tracked slow-action keys per player before LRU eviction. */
    static final int MAX_SLOW_ACTION_KEYS_PER_PLAYER = 64;
    /** Idle entries are pruned after this long so stale block keys do not accumulate. */
    private static final long SLOW_ACTION_RETENTION_NANOS = 30_000_000_000L;

    private static final class PlayerState {
        private final Map<String, Bucket> buckets = new HashMap<>();
        private final SlowActionWindow slowActions = new SlowActionWindow();
        private long lastLog;
    }

    /** Access-ordered record of recent slow actions, keyed by channel and block position. */
    static final class SlowActionWindow {
        /**
         * Access order is on, so the get() in allow also moves a key to the recent end. Eviction
         * then removes the least recently touched key.
         */
        private final LinkedHashMap<SlowKey, Long> entries = new LinkedHashMap<>(16, 0.75f, true);

        boolean allow(class_2960 channel, class_2338 tablePos, long now, long intervalNanos) {
            // Pruning runs on every call, so only actions from the last 30 seconds remain, at a
            // cost linear in the map size.
            entries.entrySet().removeIf(entry -> now - entry.getValue() >= SLOW_ACTION_RETENTION_NANOS);

            // Keys pair channel and position, so one action at different tables, or different
            // channels at one table, keep separate timers.
            SlowKey key = new SlowKey(channel, tablePos.method_10062());
            Long previous = entries.get(key);
            // A refused repeat leaves the stored time unchanged, so the gap counts from the last
            // accepted action: with 250 ms, attempts at 0, 100 and 260 ms pass, fail and pass.
            if (previous != null && now - previous < intervalNanos) {
                return false;
            }
            entries.put(key, now);

            // Because the cap holds after every call, a put adds at most one key and this loop
            // removes at most one, never the key just stored.
            while (entries.size() > MAX_SLOW_ACTION_KEYS_PER_PLAYER) {
                Iterator<Map.Entry<SlowKey, Long>> eldest = entries.entrySet().iterator();
                if (!eldest.hasNext()) break;
                eldest.next();
                eldest.remove();
            }
            return true;
        }

        int size() {
            return entries.size();
        }
    }

    private record SlowKey(class_2960 channel, class_2338 tablePos) {}
}

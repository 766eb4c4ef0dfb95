/*
 * Releases the seats of humans who wait too long at a table without an active game, at most one
 * seat per tickWaitingSeats call. Wait start times live in the shared WAITING_SINCE map rather
 * than in each table, so an implementer only reports its seats and game state and performs the
 * release itself.
 */
package dev.prilalio.durakpp.block;

import dev.prilalio.durakpp.platform.multiver.PlayerShim;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Release seats of human players who have waited three minutes without an active game.
 * Timing uses the level's game time; no wall-clock thread is used.
 */
public interface WaitingSeatTable {
    long SEAT_TIMEOUT_TICKS = 3600L;
    Map<WaitingSeatTable, Map<UUID, Long>> WAITING_SINCE = new WeakHashMap<>();

    Collection<UUID> seatedPlayerIds();

    boolean hasActiveGame();

    void leaveTimedOutSeat(UUID playerId);

    default void tickWaitingSeats(class_1937 level) {
        if (level.method_8608()) {
            return;
        }
        if (hasActiveGame()) {
            WAITING_SINCE.remove(this);
            return;
        }

        Collection<UUID> seated = seatedPlayerIds();
        Map<UUID, Long> timers = WAITING_SINCE.computeIfAbsent(this, ignored -> new HashMap<>());
        // Forgets players who left or became bots, so a player who returns starts a new wait.
        timers.keySet().removeIf(id -> !seated.contains(id) || BoardBotSupport.isBot(level, id));
        for (UUID id : seated) {
            if (BoardBotSupport.isBot(level, id)) {
                // Bots may wait indefinitely.
                continue;
            }
            // The first reading is kept. For example, a player first seen at 1000 still stays at
            // 4599, where the difference is 3599, and the seat is released at 4600.
            long since = timers.computeIfAbsent(id, ignored -> level.method_75260());
            if (level.method_75260() - since < SEAT_TIMEOUT_TICKS) {
                continue;
            }
            if (level instanceof class_3218 server) {
                class_3222 player = server.method_8503().method_3760().method_14602(id);
                if (player != null) {
                    PlayerShim.sendOverlayMessage(player,
                            class_2561.method_43471("game.durakpp.play.seat_timeout"));
                }
            }
            leaveTimedOutSeat(id);
            timers.remove(id);
            // Only one seat is released per call; any other timed-out players follow on later
            // calls.
            break;
        }

        if (timers.isEmpty() && seated.stream().noneMatch(id -> !BoardBotSupport.isBot(level, id))) {
            WAITING_SINCE.remove(this);
        }
    }
}

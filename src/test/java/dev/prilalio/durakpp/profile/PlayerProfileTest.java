/*
 * Records a chess win with five items of winnings, a chess loss, and a go draw with null winnings
 * on one profile. It then checks the chess stats, the rating, the winnings by item id, the totals,
 * and that the games survive a JSON round trip through the codec.
 */
package dev.prilalio.durakpp.profile;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.serialization.JsonOps;

import dev.prilalio.durakpp.wager.WagerServerConfig;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

class PlayerProfileTest {

    @Test
    void recordedGamesUpdateStatsRatingsAndWinnings() {
        var chess = WagerServerConfig.CHESS_GAME_ID;
        var profile = new PlayerProfile(UUID.randomUUID(), "Alex");
        profile.record(chess, GameStats.Result.WIN, List.of(new class_1799(class_1802.field_8477, 5)));
        profile.record(chess, GameStats.Result.LOSS, List.of());
        // A null winnings list is accepted, just as an empty one is.
        profile.record(WagerServerConfig.GO_GAME_ID, GameStats.Result.DRAW, null);
        var stats = profile.stats(chess);
        assertEquals(List.of(2L, 1L, 1L, 0L), List.of(stats.games(), stats.wins(), stats.losses(), stats.draws()));
        // The chess rating moves up 24 for the win and down 16 for the loss.
        assertEquals(GameStats.DEFAULT_RATING + 24 - 16, stats.rating());
        // Winnings are summed per item id as longs.
        assertEquals(Map.of(class_2960.method_60656("diamond"), 5L), stats.wagerItemsByType());
        assertEquals(3, profile.totalGames());
        // The overall rating equals the chess rating here, even with a go draw on record.
        assertEquals(GameStats.DEFAULT_RATING + 24 - 16, profile.overallRating());
        var saved = PlayerProfile.CODEC.encodeStart(JsonOps.INSTANCE, profile).getOrThrow();
        // The games are encoded to JSON and parsed back, then compared with the original.
        assertEquals(profile.games(), PlayerProfile.CODEC.parse(JsonOps.INSTANCE, saved).getOrThrow().games());
    }
}

/*
 * Keeps one player's counts, rating and wager winnings for one game in an immutable record whose
 * compact constructor clamps every value, so decoded, default and updated stats all pass the same
 * checks. record returns a new GameStats with one more game, a rating move and the winnings added,
 * using saturating arithmetic so totals stop at Long.MAX_VALUE instead of wrapping. CODEC fills
 * any missing field with its default, so partial saved data still decodes.
 */
package dev.prilalio.durakpp.profile;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Statistics of one player in one game. Every game keeps its own record.
 */
public record GameStats(
        long games,
        long wins,
        long losses,
        long draws,
        long rating,
        long wagerItemsWon,
        Map<class_2960, Long> wagerItemsByType
) {
    /**
     * Starting rating, also the codec default for a missing rating and PlayerProfile's base for
     * overallRating.
     */
    public static final long DEFAULT_RATING = 1_000L;
    /**
     * Caps how many item ids wagerItemsByType keeps, both when the record is built and when record
     * adds winnings.
     */
    public static final int MAX_WAGER_ITEM_KINDS = 256;

    private static final Codec<Map<class_2960, Long>> ITEM_TOTALS_CODEC = Codec.unboundedMap(class_2960.field_25139, Codec.LONG);

    public static final Codec<GameStats> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.optionalFieldOf("games", 0L).forGetter(GameStats::games),
            Codec.LONG.optionalFieldOf("wins", 0L).forGetter(GameStats::wins),
            Codec.LONG.optionalFieldOf("losses", 0L).forGetter(GameStats::losses),
            Codec.LONG.optionalFieldOf("draws", 0L).forGetter(GameStats::draws),
            Codec.LONG.optionalFieldOf("rating", DEFAULT_RATING).forGetter(GameStats::rating),
            Codec.LONG.optionalFieldOf("wagerItemsWon", 0L).forGetter(GameStats::wagerItemsWon),
            ITEM_TOTALS_CODEC.optionalFieldOf("wagerItemsByType", Map.of()).forGetter(GameStats::wagerItemsByType)
    ).apply(instance, GameStats::new));

    public static final GameStats EMPTY = new GameStats(0L, 0L, 0L, 0L, DEFAULT_RATING, 0L, Map.of());

    public GameStats {
        games = nonNegative(games);
        // Each of wins, losses and draws is capped at games on its own; games 3 with wins 7
        // becomes wins 3.
        wins = Math.min(nonNegative(wins), games);
        losses = Math.min(nonNegative(losses), games);
        draws = Math.min(nonNegative(draws), games);
        rating = Math.max(0L, rating);
        wagerItemsWon = nonNegative(wagerItemsWon);

        LinkedHashMap<class_2960, Long> clean = new LinkedHashMap<>();
        if (wagerItemsByType != null) {
            for (Map.Entry<class_2960, Long> entry : wagerItemsByType.entrySet()) {
                // Entries past the first 256 kept ones are dropped in the source map's iteration
                // order; null keys or values and non-positive totals are skipped and do not count
                // toward the cap.
                if (clean.size() >= MAX_WAGER_ITEM_KINDS) break;
                if (entry.getKey() == null || entry.getValue() == null || entry.getValue() <= 0L) continue;
                clean.put(entry.getKey(), entry.getValue());
            }
        }
        // Map.copyOf makes the stored map immutable, which is why record copies it into a new
        // LinkedHashMap before adding.
        wagerItemsByType = Map.copyOf(clean);
    }

    public GameStats record(Result result, Collection<class_1799> winnings) {
        Result safeResult = result == null ? Result.DRAW : result;
        long nextRating = switch (safeResult) {
            // A win adds 24 and a loss takes 16 without going below 0, so 1000 becomes 1024 or
            // 984; a null result counts as a draw and leaves the rating unchanged.
            case WIN -> saturatedAdd(rating, 24L);
            case LOSS -> Math.max(0L, rating - 16L);
            case DRAW -> rating;
        };
        long total = wagerItemsWon;
        LinkedHashMap<class_2960, Long> items = new LinkedHashMap<>(wagerItemsByType);
        if (winnings != null) {
            for (class_1799 stack : winnings) {
                if (stack == null || stack.method_7960() || stack.method_7947() <= 0) continue;
                long count = stack.method_7947();
                total = saturatedAdd(total, count);
                class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
                // Once 256 kinds are held, winnings of a new item id still raise total but are
                // left out of the per-item map.
                if (!items.containsKey(id) && items.size() >= MAX_WAGER_ITEM_KINDS) continue;
                items.put(id, saturatedAdd(items.getOrDefault(id, 0L), count));
            }
        }
        return new GameStats(
                saturatedAdd(games, 1L),
                saturatedAdd(wins, safeResult == Result.WIN ? 1L : 0L),
                saturatedAdd(losses, safeResult == Result.LOSS ? 1L : 0L),
                saturatedAdd(draws, safeResult == Result.DRAW ? 1L : 0L),
                nextRating,
                total,
                items
        );
    }

    public double winRate() {
        return games <= 0L ? 0.0D : (wins * 100.0D) / games;
    }

    private static long nonNegative(long value) {
        return Math.max(0L, value);
    }

    private static long saturatedAdd(long left, long right) {
        // A negative left counts as 0 and a non-positive right adds nothing; near the top,
        // Long.MAX_VALUE - 5 plus 10 returns Long.MAX_VALUE.
        if (right <= 0L) return nonNegative(left);
        if (left >= Long.MAX_VALUE - right) return Long.MAX_VALUE;
        return nonNegative(left) + right;
    }

    public enum Result { WIN, LOSS, DRAW }
}

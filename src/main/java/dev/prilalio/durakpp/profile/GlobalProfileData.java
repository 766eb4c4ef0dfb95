/*
 * Persists every player's PlayerProfile as one world-saved list, encoded through
 * PlayerProfile.CODEC and read back through the private list constructor, and answers leaderboard
 * queries over it. touch, selectCosmetic and recordGame change profiles and call method_80; touch,
 * on a new profile or a name change, and recordGame also bump revision and clear rankingCache, so
 * the next top or rank call sorts again. ranking builds a sorted list and a rank map per game id,
 * or across all games for a null id, and reuses it while revision is unchanged. Every public
 * instance method is synchronized on this object, which guards the profile map and the cache
 * together.
 */
package dev.prilalio.durakpp.profile;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_10741;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4284;

/**
 * Stores persistent summaries for every player identity touched by the server.
 */
public final class GlobalProfileData extends class_18 {
    /**
     * Hard cap on stored profiles: loading stops at this many, and touch and recordGame add no new
     * ones beyond it.
     */
    public static final int MAX_PROFILES = 100_000;
    /**
     * top never returns more than this many profiles, whatever limit is asked for.
     */
    public static final int MAX_PUBLIC_RESULTS = 100;

    private static final Codec<GlobalProfileData> CODEC = PlayerProfile.CODEC.listOf()
            .xmap(GlobalProfileData::new, GlobalProfileData::snapshot);
    private static final class_10741<GlobalProfileData> TYPE = new class_10741(
            "durakpp_global_profiles", GlobalProfileData::new, CODEC, class_4284.field_45077);

    private final LinkedHashMap<UUID, PlayerProfile> profiles = new LinkedHashMap<>();
    private final transient LinkedHashMap<String, CachedRanking> rankingCache = new LinkedHashMap<>();
    /**
     * Not saved, so it starts at 0 for each instance, together with an empty rankingCache.
     */
    private transient long revision;

    public GlobalProfileData() {}

    private GlobalProfileData(List<PlayerProfile> restored) {
        if (restored == null) return;
        for (PlayerProfile profile : restored) {
            // A null entry ends the load at that point, and a later profile with the same playerId
            // replaces an earlier one.
            if (profile == null || profiles.size() >= MAX_PROFILES) break;
            profiles.put(profile.playerId(), profile);
        }
    }

    public static GlobalProfileData get(class_3218 anyLevel) {
        return anyLevel.method_8503().method_30002()
                .method_17983().method_17924(TYPE);
    }

    /**
     * Returns a profile even when the cap kept it out of the map, so the caller gets a working
     * object that is not stored.
     */
    public synchronized PlayerProfile touch(class_3222 player) {
        PlayerProfile profile = profiles.get(player.method_5667());
        boolean created = profile == null;
        if (created) {
            profile = new PlayerProfile(player.method_5667(), player.method_5820());
            // Past MAX_PROFILES a new profile is not kept, as loading would drop it.
            if (profiles.size() < MAX_PROFILES) profiles.put(player.method_5667(), profile);
        }
        // A new name changes the name tiebreak in rankings, so it invalidates the cache as well.
        if (created || profile.updateName(player.method_5820())) {
            revision++;
            rankingCache.clear();
            method_80();
        }
        return profile;
    }

    public synchronized PlayerProfile profile(UUID id) {
        return profiles.get(id);
    }

    public synchronized boolean selectCosmetic(class_3222 player, class_2960 type, String choice) {
        // Goes through touch so a player without a profile gets one first; cosmetics do not affect
        // rankings, so only method_80 is called and the cache is kept.
        boolean changed = touch(player).selectCosmetic(type, choice);
        if (changed) method_80();
        return changed;
    }

    public synchronized void recordGame(class_2960 gameId,
                                        Collection<UUID> participants,
                                        Set<UUID> winners,
                                        boolean draw,
                                        Map<UUID, String> names,
                                        Map<UUID, List<class_1799>> winnings) {
        // A null game id or participant list ignores the whole call. Null participant ids, and new
        // ones past MAX_PROFILES, are skipped one by one.
        if (gameId == null || participants == null) return;
        // Set.copyOf freezes the winner set for the loop and throws NullPointerException if
        // winners holds a null.
        Set<UUID> safeWinners = winners == null ? Set.of() : Set.copyOf(winners);
        for (UUID id : participants) {
            if (id == null || (!profiles.containsKey(id) && profiles.size() >= MAX_PROFILES)) continue;
            PlayerProfile profile = profiles.computeIfAbsent(id, key -> new PlayerProfile(key, names == null ? null : names.get(key)));
            if (names != null) profile.updateName(names.get(id));
            // draw overrides winners: with draw true every participant gets DRAW, otherwise those
            // in winners get WIN and all others LOSS.
            GameStats.Result result = draw ? GameStats.Result.DRAW : safeWinners.contains(id) ? GameStats.Result.WIN : GameStats.Result.LOSS;
            profile.record(gameId, result, winnings == null ? List.of() : winnings.getOrDefault(id, List.of()));
        }
        // revision moves even when no participant was recorded, so the cache is rebuilt anyway.
        revision++;
        rankingCache.clear();
        method_80();
    }


    public synchronized List<PlayerProfile> top(class_2960 gameId, int requestedLimit) {
        // The limit is clamped to 0..100, so 500 becomes 100 and -3 becomes 0.
        int limit = Math.max(0, Math.min(MAX_PUBLIC_RESULTS, requestedLimit));
        List<PlayerProfile> ranked = ranking(gameId).profiles;
        // subList is a view of the cached list built by toList, so callers cannot modify it.
        return ranked.subList(0, Math.min(limit, ranked.size()));
    }

    public synchronized int rank(class_2960 gameId, UUID playerId) {
        PlayerProfile target = profiles.get(playerId);
        // A player with no games in the asked scope gets 0, the same as an unknown id; real ranks
        // start at 1.
        if (target == null || (gameId == null ? target.totalGames() == 0L : target.stats(gameId).games() == 0L)) return 0;
        return ranking(gameId).ranks.getOrDefault(playerId, 0);
    }

    private CachedRanking ranking(class_2960 gameId) {
        // "*" keys the all-games ranking, and game ids use their string form.
        String key = gameId == null ? "*" : gameId.toString();
        CachedRanking cached = rankingCache.get(key);
        if (cached != null && cached.revision == revision) return cached;

        List<PlayerProfile> sorted = profiles.values().stream()
                .filter(profile -> gameId == null ? profile.totalGames() > 0L : profile.stats(gameId).games() > 0L)
                .sorted(rankingComparator(gameId))
                .toList();
        LinkedHashMap<UUID, Integer> ranks = new LinkedHashMap<>();
        for (int i = 0; i < sorted.size(); i++) ranks.put(sorted.get(i).playerId(), i + 1);
        CachedRanking result = new CachedRanking(revision, sorted, Map.copyOf(ranks));
        rankingCache.put(key, result);
        while (rankingCache.size() > 8) rankingCache.remove(rankingCache.keySet().iterator().next());
        return result;
    }

    private static Comparator<PlayerProfile> rankingComparator(class_2960 gameId) {
        Comparator<PlayerProfile> comparator = gameId == null
                ? Comparator.comparingLong(PlayerProfile::overallRating).reversed()
                : Comparator.comparingLong((PlayerProfile p) -> p.stats(gameId).rating()).reversed();
        // Higher rating comes first, then more wins summed across all games even in a single-game
        // ranking, then name ignoring case, then UUID, so two distinct profiles never compare
        // equal.
        return comparator
                .thenComparing(Comparator.comparingLong(PlayerProfile::totalWins).reversed())
                .thenComparing(PlayerProfile::playerName, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(PlayerProfile::playerId);
    }

    private synchronized List<PlayerProfile> snapshot() {
        // CODEC saves from this copy, so encoding does not iterate the live map.
        return new ArrayList<>(profiles.values());
    }

    private record CachedRanking(long revision, List<PlayerProfile> profiles, Map<UUID, Integer> ranks) {}
}

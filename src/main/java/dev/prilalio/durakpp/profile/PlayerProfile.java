/*
 * Holds one player's saved name, per-game GameStats and cosmetic choices; it is the unit
 * GlobalProfileData stores and what CODEC saves. Both the public constructor and the codec go
 * through the private constructor, which sanitizes the name, drops bad cosmetic ids and caps both
 * maps, while updateName, record and selectCosmetic keep the same limits for later changes. Totals
 * and overallRating are computed from the per-game stats on each call rather than stored.
 */
package dev.prilalio.durakpp.profile;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToLongFunction;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_4844;

/**
 * One saved player identity. The profile is keyed by Minecraft UUID and keeps
 * the latest sanitized username only as display-friendly metadata.
 */
public final class PlayerProfile {
    public static final int MAX_NAME_LENGTH = 64;
    /**
     * Caps distinct game ids per profile; record ignores a new game once this many are held.
     */
    public static final int MAX_GAMES = 32;
    public static final int MAX_COSMETIC_CHOICES = 32;
    public static final int MAX_COSMETIC_ID_LENGTH = 64;

    public static final Codec<PlayerProfile> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_4844.field_25122.fieldOf("playerId").forGetter(PlayerProfile::playerId),
            Codec.STRING.optionalFieldOf("playerName", "").forGetter(PlayerProfile::playerName),
            Codec.unboundedMap(class_2960.field_25139, GameStats.CODEC)
                    .optionalFieldOf("games", Map.of()).forGetter(PlayerProfile::games),
            Codec.unboundedMap(class_2960.field_25139, Codec.STRING)
                    .optionalFieldOf("cosmetics", Map.of()).forGetter(PlayerProfile::cosmetics)
    ).apply(instance, PlayerProfile::new));

    private final UUID playerId;
    private String playerName;
    private final LinkedHashMap<class_2960, GameStats> games = new LinkedHashMap<>();
    private final LinkedHashMap<class_2960, String> cosmetics = new LinkedHashMap<>();

    public PlayerProfile(UUID playerId, String playerName) {
        this(playerId, playerName, Map.of(), Map.of());
    }

    private PlayerProfile(UUID playerId,
                          String playerName,
                          Map<class_2960, GameStats> games,
                          Map<class_2960, String> cosmetics) {
        if (playerId == null) throw new IllegalArgumentException("playerId must not be null");
        this.playerId = playerId;
        this.playerName = sanitizeName(playerName, playerId);
        if (games != null) {
            games.forEach((id, stats) -> {
                // Only the first 32 valid entries, in the source map's order, are kept.
                if (this.games.size() < MAX_GAMES && id != null && stats != null) this.games.put(id, stats);
            });
        }
        if (cosmetics != null) {
            cosmetics.forEach((type, choice) -> {
                // A choice that fails sanitizeCosmeticId is dropped rather than kept raw.
                String clean = sanitizeCosmeticId(choice);
                if (this.cosmetics.size() < MAX_COSMETIC_CHOICES && type != null && clean != null)
                    this.cosmetics.put(type, clean);
            });
        }
    }

    public UUID playerId() { return playerId; }
    public String playerName() { return playerName; }
    /**
     * The getters hand out immutable copies, so outside code changes these maps only through
     * record and selectCosmetic.
     */
    public Map<class_2960, GameStats> games() { return Map.copyOf(games); }
    public Map<class_2960, String> cosmetics() { return Map.copyOf(cosmetics); }

    public boolean updateName(String name) {
        String clean = sanitizeName(name, playerId);
        // The comparison uses the sanitized form, so a name that differs only by stripped
        // characters, such as trailing spaces, reports no change.
        if (clean.equals(playerName)) return false;
        playerName = clean;
        return true;
    }

    public GameStats stats(class_2960 gameId) {
        // Unknown games read as EMPTY, with rating 1000, and no entry is added.
        return games.getOrDefault(gameId, GameStats.EMPTY);
    }

    public void record(class_2960 gameId, GameStats.Result result, Collection<class_1799> winnings) {
        if (gameId == null || (!games.containsKey(gameId) && games.size() >= MAX_GAMES)) return;
        // GameStats is immutable, so the entry is replaced by the record's new value.
        games.put(gameId, stats(gameId).record(result, winnings));
    }

    /** Returns the player's selected cosmetic for a domain, or fallback. */
    public String cosmetic(class_2960 type, String fallback) {
        return cosmetics.getOrDefault(type, fallback);
    }

    /** Selects a validated cosmetic choice; returns whether the selection changed. */
    public boolean selectCosmetic(class_2960 type, String choice) {
        String clean = sanitizeCosmeticId(choice);
        // A null type, an invalid choice, or a new type once 32 are held is refused with false,
        // and re-selecting the current choice also returns false.
        if (type == null || clean == null || (!cosmetics.containsKey(type) && cosmetics.size() >= MAX_COSMETIC_CHOICES)) return false;
        if (clean.equals(cosmetics.get(type))) return false;
        cosmetics.put(type, clean);
        return true;
    }

    public long totalGames() { return total(GameStats::games); }
    public long totalWins() { return total(GameStats::wins); }
    public long totalLosses() { return total(GameStats::losses); }
    public long totalDraws() { return total(GameStats::draws); }

    /**
     * Overall rating is derived from the wins and losses of every game rather
     * than stored as a separate field.
     */
    public long overallRating() {
        // Starts at 1000, then per game adds 24 per win and subtracts 16 per loss without going
        // below 0; one game with 3 wins and 2 losses gives 1000 + 72 - 32 = 1040. The floor
        // applies after each game, and each GameStats' own rating field is not used.
        long rating = GameStats.DEFAULT_RATING;
        for (GameStats stats : games.values()) {
            rating = saturatedAdd(rating, saturatedMultiply(stats.wins(), 24L));
            rating = Math.max(0L, rating - Math.min(rating, saturatedMultiply(stats.losses(), 16L)));
        }
        return rating;
    }

    private long total(ToLongFunction<GameStats> getter) {
        long result = 0L;
        for (GameStats stats : games.values()) result = saturatedAdd(result, getter.applyAsLong(stats));
        return result;
    }

    private static String sanitizeName(String name, UUID id) {
        // The fallback is "Player-" plus the first 8 characters of the UUID string, used for a
        // null name or one left empty after cleaning.
        String fallback = "Player-" + id.toString().substring(0, 8);
        if (name == null) return fallback;
        // Drops control characters and the section sign, keeps at most 64 code points, then strips
        // surrounding whitespace, so leading spaces count toward the 64 before they are removed.
        String clean = name.codePoints()
                .filter(cp -> !Character.isISOControl(cp) && cp != '§')
                .limit(MAX_NAME_LENGTH)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                .toString()
                .strip();
        return clean.isEmpty() ? fallback : clean;
    }

    private static String sanitizeCosmeticId(String value) {
        // Accepts only 1 to 64 characters drawn from lowercase a-z, digits, underscore, hyphen and
        // dot; anything else gives null, which callers treat as a rejection.
        if (value == null || value.isBlank() || value.length() > MAX_COSMETIC_ID_LENGTH) return null;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.'))
                return null;
        }
        return value;
    }

    private static long saturatedAdd(long left, long right) {
        // A negative left counts as 0, a non-positive right adds nothing, and the sum stops at
        // Long.MAX_VALUE.
        if (right <= 0L) return Math.max(0L, left);
        return left >= Long.MAX_VALUE - right ? Long.MAX_VALUE : Math.max(0L, left) + right;
    }

    private static long saturatedMultiply(long value, long factor) {
        // Non-positive inputs give 0, so negative counts add nothing, and products past
        // Long.MAX_VALUE are clamped to it.
        if (value <= 0L || factor <= 0L) return 0L;
        return value > Long.MAX_VALUE / factor ? Long.MAX_VALUE : value * factor;
    }
}

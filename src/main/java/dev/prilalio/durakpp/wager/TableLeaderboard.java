/*
 * Keeps each player's win count and won wager items for one table, keyed by player id, and ranks
 * them on demand. recordWin is the only mutator. It rebuilds the player's Entry with saturating
 * arithmetic, then trimToLimit drops the lowest-ranked entries beyond MAX_ENTRIES. topByWins and
 * topByWagers sort a filtered stream of entries. clientView merges their top-three lists into a
 * smaller leaderboard, using the policy from WagerPolicy.get. CODEC stores entries as a list and
 * re-applies the caps and Entry's cleaning on decode.
 */
package dev.prilalio.durakpp.wager;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_7923;

/**
 * Deterministic, capped table leaderboard of wins and won wager items per player.
 *
 * <p>No public API exposes mutable collections, and both the number of entries
 * and the item kinds per entry are bounded.</p>
 */
public final class TableLeaderboard {
    /** Maximum number of entries. */
    public static final int MAX_ENTRIES = 64;
    /** Maximum distinct wagered item ids remembered for one player. */
    public static final int MAX_ITEM_KINDS_PER_PLAYER = 256;
    /** Maximum player name length in code points. */
    public static final int MAX_NAME_LENGTH = 64;
    /**
     * Decoding goes through the private constructor, so oversized lists are capped; encoding reads
     * a copy taken under the lock.
     */
    public static final Codec<TableLeaderboard> CODEC = Entry.CODEC.listOf().xmap(TableLeaderboard::new, TableLeaderboard::snapshotEntries);
    /**
     * Best first: more wins, then more won items, then name ignoring case, then player id. The
     * final player-id step means no two entries tie, so ordering is repeatable.
     */
    private static final Comparator<Entry> WINS_ORDER = Comparator
        .comparingLong(Entry::wins)
        .reversed()
        .thenComparing(Comparator.comparingLong(Entry::totalWagerItemsWon).reversed())
        .thenComparing(entry -> entry.playerName().toLowerCase(java.util.Locale.ROOT))
        .thenComparing(Entry::playerId);

    /**
     * Insertion order keeps restore and iteration deterministic. trimToLimit touches this map
     * without its own lock, and runs only from the constructor or the synchronized recordWin.
     */
    private final LinkedHashMap<UUID, Entry> entries = new LinkedHashMap<>();

    public TableLeaderboard() {
    }

    private TableLeaderboard(List<Entry> restored) {
        for (Entry entry : restored) {
            // Once 64 players are held, new ids are skipped, but a repeated id still overwrites
            // its earlier entry, so the later duplicate wins.
            if (entries.size() >= MAX_ENTRIES && !entries.containsKey(entry.playerId())) {
                break;
            }
            entries.put(entry.playerId(), entry);
        }
        trimToLimit();
    }

    /**
     * Records exactly one win for one player.  A null or empty winnings
     * collection counts as zero wager items.
     */
    public synchronized void recordWin(UUID playerId, String playerName, Collection<class_1799> winnings) {
        if (playerId == null) return;
        // A player's first win starts from an entry with zero wins and zero items.
        Entry previous = entries.getOrDefault(playerId, Entry.empty(playerId, playerName));
        LinkedHashMap<class_2960, Long> byItem = new LinkedHashMap<>(previous.wagerItemsWon());
        long wagerTotal = previous.totalWagerItemsWon();
        if (winnings != null) {
            for (class_1799 stack : winnings) {
                // A null stack, one for which method_7960 is true, or one whose method_7947 count
                // is zero or less adds nothing.
                if (stack == null || stack.method_7960() || stack.method_7947() <= 0) continue;
                long count = stack.method_7947();
                // The total grows before the per-kind cap is checked, so items of a kind beyond
                // the cap still count toward totalWagerItemsWon.
                wagerTotal = saturatedAdd(wagerTotal, count);
                class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
                if (!byItem.containsKey(itemId) && byItem.size() >= MAX_ITEM_KINDS_PER_PLAYER) {
                    // Keep the deterministic first item kinds. Totals and wins are still accurate.
                    continue;
                }
                byItem.put(itemId, saturatedAdd(byItem.getOrDefault(itemId, 0L), count));
            }
        }
        // The stored name is replaced on every win, so the latest given name sticks. Wins grow by
        // one unless already at Long.MAX_VALUE.
        entries.put(playerId, new Entry(playerId, sanitizeName(playerName, playerId), saturatedAdd(previous.wins(), 1L), wagerTotal, byItem));
        // A new player beyond MAX_ENTRIES can be dropped at once if they rank last.
        trimToLimit();
    }

    /** Top players by wins. */
    public synchronized List<Entry> topByWins(int limit) {
        if (limit <= 0) return List.of();
        // Entries with zero wins are left out, so a restored entry with wins 0 never appears here.
        return entries.values().stream().filter(entry -> entry.wins() > 0).sorted(WINS_ORDER).limit(limit).toList();
    }

    /** Top players by total wagered items, optionally filtered to one fixed item. */
    public synchronized List<Entry> topByWagers(int limit, Optional<class_2960> fixedItem) {
        if (limit <= 0) return List.of();
        // A null filter counts as no filter.
        Optional<class_2960> item = fixedItem == null ? Optional.empty() : fixedItem;
        Comparator<Entry> order = Comparator
            .comparingLong((Entry entry) -> entry.wagerScore(item))
            .reversed()
            .thenComparing(Comparator.comparingLong(Entry::wins).reversed())
            .thenComparing(entry -> entry.playerName().toLowerCase(java.util.Locale.ROOT))
            .thenComparing(Entry::playerId);
        // Players with a score of zero for the chosen item are left out.
        return entries.values().stream()
            .filter(entry -> entry.wagerScore(item) > 0)
            .sorted(order)
            .limit(limit)
            .toList();
    }

    public synchronized int size() {
        return entries.size();
    }

    /**
     * The compact, deterministic subset for clients: the top three by wins, by
     * total wagered items and, under a fixed-item policy, by that item.
     */
    public synchronized TableLeaderboard clientView() {
        // Keying by player id merges players who appear in several lists, so the view holds at
        // most nine entries.
        LinkedHashMap<UUID, Entry> visible = new LinkedHashMap<>();
        topByWins(3).forEach(entry -> visible.put(entry.playerId(), entry));
        topByWagers(3, Optional.empty()).forEach(entry -> visible.put(entry.playerId(), entry));
        WagerServerConfig policy = WagerPolicy.get();
        if (policy.mode() == WagerServerConfig.Mode.FIXED_ITEM) {
            policy.fixedItem().ifPresent(item -> topByWagers(3, Optional.of(item))
                .forEach(entry -> visible.put(entry.playerId(), entry)));
        }
        // The restoring constructor re-applies the caps to the copy.
        return new TableLeaderboard(new ArrayList<>(visible.values()));
    }

    private synchronized List<Entry> snapshotEntries() {
        return new ArrayList<>(entries.values());
    }

    private void trimToLimit() {
        while (entries.size() > MAX_ENTRIES) {
            // Because WINS_ORDER puts the best first, its max is the lowest-ranked entry.
            Entry lowest = entries.values().stream().max(WINS_ORDER).orElse(null);
            if (lowest == null) return;
            entries.remove(lowest.playerId());
        }
    }

    /**
     * Adds without overflow and clamps at zero; a right of zero or less is ignored. For example,
     * (Long.MAX_VALUE - 2, 5) gives Long.MAX_VALUE, (-3, 0) gives 0 and (5, -2) gives 5.
     */
    private static long saturatedAdd(long left, long right) {
        if (right <= 0) return Math.max(0, left);
        if (left >= Long.MAX_VALUE - right) return Long.MAX_VALUE;
        return Math.max(0, left) + right;
    }

    /**
     * Drops control characters and code point 167, keeps at most 64 code points, then strips
     * whitespace. A name that ends up empty becomes "Player-" plus the first eight characters of
     * the player id.
     */
    private static String sanitizeName(String name, UUID playerId) {
        String fallback = "Player-" + playerId.toString().substring(0, 8);
        if (name == null) return fallback;
        String clean = name.codePoints()
            .filter(codePoint -> !Character.isISOControl(codePoint) && codePoint != 167)
            .limit(MAX_NAME_LENGTH)
            .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
            .toString()
            .strip();
        return clean.isEmpty() ? fallback : clean;
    }

    /** A single player's cached table statistics. Maps are copied defensively. */
    public record Entry(UUID playerId, String playerName, long wins, long totalWagerItemsWon, Map<class_2960, Long> wagerItemsWon) {
        private static final Codec<Map<class_2960, Long>> ITEM_TOTALS_CODEC = Codec.unboundedMap(class_2960.field_25139, Codec.LONG);
        /**
         * Only playerId is required; other fields default to empty or zero, and the compact
         * constructor then cleans them.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_4844.field_25122.fieldOf("playerId").forGetter(Entry::playerId),
            Codec.STRING.optionalFieldOf("playerName", "").forGetter(Entry::playerName),
            Codec.LONG.optionalFieldOf("wins", 0L).forGetter(Entry::wins),
            Codec.LONG.optionalFieldOf("totalWagerItemsWon", 0L).forGetter(Entry::totalWagerItemsWon),
            ITEM_TOTALS_CODEC.optionalFieldOf("wagerItemsWon", Map.of()).forGetter(Entry::wagerItemsWon)
        ).apply(instance, Entry::new));

        /**
         * Normalizes every field. The name goes through sanitizeName, negative counters become 0,
         * and item totals keep only positive counts for at most 256 kinds.
         */
        public Entry {
            if (playerId == null) throw new IllegalArgumentException("playerId must not be null");
            playerName = sanitizeName(playerName, playerId);
            wins = Math.max(0, wins);
            totalWagerItemsWon = Math.max(0, totalWagerItemsWon);
            LinkedHashMap<class_2960, Long> cleanItems = new LinkedHashMap<>();
            if (wagerItemsWon != null) {
                for (Map.Entry<class_2960, Long> item : wagerItemsWon.entrySet()) {
                    // The cap counts kept kinds, so skipped items with no positive count do not
                    // use up slots.
                    if (cleanItems.size() >= MAX_ITEM_KINDS_PER_PLAYER) break;
                    if (item.getKey() != null && item.getValue() != null && item.getValue() > 0) {
                        cleanItems.put(item.getKey(), item.getValue());
                    }
                }
            }
            wagerItemsWon = Map.copyOf(cleanItems);
        }

        private static Entry empty(UUID playerId, String playerName) {
            return new Entry(playerId, playerName, 0L, 0L, Map.of());
        }

        /** Filtered score for a fixed table, otherwise the total wager score. */
        public long wagerScore(Optional<class_2960> fixedItem) {
            // An empty or null filter returns the total. With a fixed item, only that item's count
            // is scored, or 0 if it was never won.
            if (fixedItem == null || fixedItem.isEmpty()) return totalWagerItemsWon;
            return wagerItemsWon.getOrDefault(fixedItem.orElseThrow(), 0L);
        }
    }
}

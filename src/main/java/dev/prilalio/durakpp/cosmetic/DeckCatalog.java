/*
 * Defines the built-in deck ids and the size limits shared by the deck code, and holds the current
 * set of custom decks. replace filters a loaded collection against those limits and publishes it
 * as one immutable map, and the lookups read whichever map is current. The sanitize methods limit
 * ids to a small character set and clean display labels, and both deck records call them in their
 * constructors.
 */
package dev.prilalio.durakpp.cosmetic;

import dev.prilalio.durakpp.Mino;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * Built-in decks and the loaded custom decks, with their size limits.
 */
public final class DeckCatalog {
    public static final class_2960 COSMETIC_TYPE = Mino.id("durak_deck");
    public static final String DEFAULT_ID = "default";
    public static final int MAX_DECKS = 64;
    /**
     * 512 * 1024 = 524288 bytes per deck; the total below is 16 * 1024 * 1024 = 16777216 bytes.
     */
    public static final int MAX_DECK_BYTES = 512 * 1024;
    public static final int MAX_TOTAL_BYTES = 16 * 1024 * 1024;
    public static final int ATLAS_WIDTH = 256;
    public static final int ATLAS_HEIGHT = 128;
    public static final int MAX_LABEL_LENGTH = 64;
    public static final List<BuiltInDeck> BUILT_IN_DECKS = List.of(
            new BuiltInDeck(DEFAULT_ID, "Classic"),
            new BuiltInDeck("anime", "Anime")
    );
    /**
     * 64 custom decks plus the 2 built-in ones gives 66, the cap applied to the client catalog.
     */
    public static final int MAX_PUBLISHED_DECKS = MAX_DECKS + BUILT_IN_DECKS.size();

    /**
     * Swapped as a whole immutable map in the loader's order, so readers see either the old set or the new one.
     */
    private static volatile Map<String, DeckDefinition> decks = Map.of();

    private DeckCatalog() {}

    public static void replace(Collection<DeckDefinition> loaded) {
        LinkedHashMap<String, DeckDefinition> next = new LinkedHashMap<>();
        int total = 0;
        if (loaded != null) {
            for (DeckDefinition deck : loaded) {
                // Bad entries are skipped rather than failing the load: nulls, repeated ids (the
                // first wins), empty or oversized images, anything past MAX_DECKS, and any deck
                // that would push the total past MAX_TOTAL_BYTES. Example: with 16776000 bytes
                // kept, a 2000-byte deck is skipped because 16776000 > 16775216, while a later
                // 1000-byte deck still fits.
                if (deck == null || next.size() >= MAX_DECKS || next.containsKey(deck.id())
                        || deck.byteSize() <= 0 || deck.byteSize() > MAX_DECK_BYTES
                        || total > MAX_TOTAL_BYTES - deck.byteSize()) continue;
                next.put(deck.id(), deck);
                total += deck.byteSize();
            }
        }
        decks = Collections.unmodifiableMap(next);
    }

    public static DeckDefinition get(String id) {
        return decks.get(id);
    }

    public static boolean contains(String id) {
        // Built-in ids count as present even though they are never in the custom map.
        return isBuiltIn(id) || decks.containsKey(id);
    }

    public static boolean isBuiltIn(String id) {
        return id != null && BUILT_IN_DECKS.stream().anyMatch(deck -> deck.id().equals(id));
    }

    public static List<DeckDefinition> customDecks() {
        return List.copyOf(decks.values());
    }

    public static String availableOrDefault(String selected) {
        return contains(selected) ? selected : DEFAULT_ID;
    }

    public static String sanitizeDeckId(String value) {
        // Allows 1 to 64 characters drawn from lowercase letters, digits, underscore, hyphen and
        // dot; anything else returns null, not a corrected id.
        if (value == null || value.isBlank() || value.length() > 64) return null;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            boolean valid = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '-' || c == '.';
            if (!valid) return null;
        }
        return value;
    }

    public static String sanitizeLabel(String value, String fallback) {
        if (value == null) return fallback;
        // Drops ISO control characters and code point 0xA7 and keeps at most 64 code points before
        // stripping, so leading spaces count toward the limit; a label left empty takes the
        // fallback.
        String clean = value.codePoints()
                .filter(codePoint -> !Character.isISOControl(codePoint) && codePoint != 0xA7)
                .limit(MAX_LABEL_LENGTH)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                .toString()
                .strip();
        return clean.isEmpty() ? fallback : clean;
    }

    public record BuiltInDeck(String id, String displayName) {}
}

/*
 * Holds the client's deck catalog, the deck chosen by each known player and the local selection,
 * and fetches missing custom deck images from the server one at a time. installCatalog replaces
 * the catalog and queues each custom entry whose cached file is absent or fails its checks. tick
 * sends at most one asset request every 2.1 seconds, and only while no transfer is open.
 * acceptChunk assembles the reply in order, verifies its hash and atlas, and writes it to a file
 * named by that hash. Every public method is synchronized on the class, so the maps, the queue and
 * the open transfer share one lock.
 */
package dev.prilalio.durakpp.cosmetic;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.network.C2SCosmeticPacket;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_310;

/** Thread-safe client cosmetic state: deck catalog, player deck choices and deck downloads. */
public final class ClientCosmeticState {
    /**
     * Largest chunk accepted per call, 48 * 1024 = 49152 bytes; a longer chunk discards the open
     * transfer.
     */
    public static final int MAX_CHUNK_BYTES = 48 * 1024;
    /**
     * 2.1 seconds, compared against differences of System.nanoTime in tick.
     */
    private static final long REQUEST_INTERVAL_NANOS = 2_100_000_000L;

    private static final LinkedHashMap<String, Metadata> CATALOG = new LinkedHashMap<>();
    /**
     * Capped at 1024 entries by updatePlayer.
     */
    private static final LinkedHashMap<UUID, String> PLAYER_DECKS = new LinkedHashMap<>();
    /**
     * Ids of custom decks still to request; tick removes one per attempt.
     */
    private static final ArrayDeque<String> DOWNLOAD_QUEUE = new ArrayDeque<>();

    /**
     * The single transfer being assembled, or null; an invalid chunk or a new catalog drops it.
     */
    private static Download download;
    private static String selectedDeck = DeckCatalog.DEFAULT_ID;
    private static long lastRequestNanos;

    private ClientCosmeticState() {}

    public static synchronized void installCatalog(Map<String, Metadata> catalog, String selected) {
        CATALOG.clear();
        DOWNLOAD_QUEUE.clear();
        download = null;
        if (catalog != null) {
            // Only the first MAX_PUBLISHED_DECKS entries are looked at, and a later entry with an
            // id already seen is skipped, so the first one wins. Each isCached call here reads and
            // hashes a file while the lock is held.
            catalog.values().stream().limit(DeckCatalog.MAX_PUBLISHED_DECKS).forEach(metadata -> {
                if (metadata != null && !CATALOG.containsKey(metadata.id())) {
                    CATALOG.put(metadata.id(), metadata);
                    if (!metadata.builtIn() && !isCached(metadata)) {
                        DOWNLOAD_QUEUE.add(metadata.id());
                    }
                }
            });
        }
        selectedDeck = CATALOG.containsKey(selected) ? selected : DeckCatalog.DEFAULT_ID;
        // Recorded choices are kept, but a deck that left the catalog is replaced by the default.
        PLAYER_DECKS.replaceAll((playerId, deckId) -> CATALOG.containsKey(deckId) ? deckId : DeckCatalog.DEFAULT_ID);
    }

    public static synchronized void updatePlayer(UUID playerId, String deckId) {
        // Null ids are ignored; once 1024 players are stored, new players are dropped without
        // notice while known players still update.
        if (playerId == null || (PLAYER_DECKS.size() >= 1024 && !PLAYER_DECKS.containsKey(playerId))) return;
        PLAYER_DECKS.put(playerId, CATALOG.containsKey(deckId) ? deckId : DeckCatalog.DEFAULT_ID);
    }

    public static synchronized String selectedDeck() {
        return selectedDeck;
    }

    public static synchronized String deckFor(UUID playerId) {
        // The local selection overrides anything recorded for the id returned by
        // class_310.method_1551().field_1724.method_5667().
        if (playerId != null && class_310.method_1551().field_1724 != null
                && playerId.equals(class_310.method_1551().field_1724.method_5667())) {
            return selectedDeck;
        }
        return PLAYER_DECKS.getOrDefault(playerId, DeckCatalog.DEFAULT_ID);
    }

    public static synchronized Map<String, Metadata> catalog() {
        // Returns a copy, so callers can iterate without the lock and a later install does not
        // change what they hold.
        return Collections.unmodifiableMap(new LinkedHashMap<>(CATALOG));
    }

    public static synchronized void reset() {
        CATALOG.clear();
        PLAYER_DECKS.clear();
        DOWNLOAD_QUEUE.clear();
        download = null;
        selectedDeck = DeckCatalog.DEFAULT_ID;
    }

    public static synchronized void tick() {
        // Returns when auto-download is off, when class_310.method_1551().method_1562() is null,
        // while a transfer is open or when the queue is empty.
        if (!ClientMenuSettings.autoDownload() || class_310.method_1551().method_1562() == null
                || download != null || DOWNLOAD_QUEUE.isEmpty()) return;
        long now = System.nanoTime();
        if (now - lastRequestNanos < REQUEST_INTERVAL_NANOS) return;
        // The id is dequeued before it is checked, so an entry that has been cached or removed in
        // the meantime is dropped without resetting the interval.
        String id = DOWNLOAD_QUEUE.removeFirst();
        Metadata metadata = CATALOG.get(id);
        if (metadata != null && !metadata.builtIn() && !isCached(metadata)) {
            lastRequestNanos = now;
            C2SCosmeticPacket.Client.requestAsset(id);
        }
    }

    public static synchronized void acceptChunk(String id, String sha256, int totalBytes, int offset, byte[] chunk) {
        Metadata metadata = CATALOG.get(id);
        // A chunk that disagrees with the catalog entry's hash or size, or that is empty or
        // oversized, discards the whole open transfer, even one for another deck.
        if (metadata == null || metadata.builtIn() || !metadata.sha256().equals(sha256)
                || totalBytes != metadata.byteSize() || totalBytes <= 0 || totalBytes > DeckCatalog.MAX_DECK_BYTES
                || chunk == null || chunk.length <= 0 || chunk.length > MAX_CHUNK_BYTES) {
            download = null;
            return;
        }
        if (download == null) download = new Download(id, sha256, new byte[totalBytes], 0);
        // Chunks must arrive in order: offset must equal the bytes received so far, and the chunk
        // must fit, checked by subtraction so no int sum overflows. Example: totalBytes 100000
        // after one chunk of 49152 bytes; a second chunk of 49152 bytes at offset 49152 fits
        // because 49152 <= 50848, and a final chunk of 1696 bytes completes the image.
        if (!download.id.equals(id) || !download.sha256.equals(sha256)
                || download.data.length != totalBytes || offset != download.received
                || offset > totalBytes - chunk.length) {
            download = null;
            return;
        }
        System.arraycopy(chunk, 0, download.data, offset, chunk.length);
        download.received += chunk.length;
        if (download.received != totalBytes) return;

        byte[] complete = download.data;
        // The transfer is cleared before verification, so a failed hash or atlas check just ends
        // it; this method does not queue the deck again.
        download = null;
        if (!DeckLoader.sha256(complete).equals(sha256) || !DeckLoader.validAtlas(complete)) return;
        try {
            Path target = cachePath(sha256);
            Files.createDirectories(target.getParent());
            // Writing to a .part sibling first means the hash-named file is only replaced after
            // all bytes are on disk; a plain replacing move is the fallback when an atomic move
            // fails.
            Path temporary = target.resolveSibling(target.getFileName() + ".part");
            Files.write(temporary, complete);
            try {
                Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException atomicFailure) {
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            // Only logged; isCached will go on reporting the deck as uncached.
            Mino.LOGGER.warn("Could not cache Blocktop Games deck {}", id);
        }
    }

    public static synchronized Path cachedPath(String deckId) {
        Metadata metadata = CATALOG.get(deckId);
        // Returns null for unknown, built-in or uncached decks; a non-null path has just passed
        // the size, hash and atlas checks.
        return metadata == null || metadata.builtIn() || !isCached(metadata) ? null : cachePath(metadata.sha256());
    }

    /**
     * Reads the whole file and recomputes its hash on each call, so a changed or truncated cache
     * file counts as missing.
     */
    private static boolean isCached(Metadata metadata) {
        try {
            Path path = cachePath(metadata.sha256());
            if (!Files.isRegularFile(path) || Files.size(path) != metadata.byteSize()) return false;
            byte[] bytes = Files.readAllBytes(path);
            return DeckLoader.sha256(bytes).equals(metadata.sha256()) && DeckLoader.validAtlas(bytes);
        } catch (IOException exception) {
            return false;
        }
    }

    private static Path cachePath(String sha256) {
        // Accepts only 64 lowercase hex characters, which keeps the file name inside the decks
        // directory. Built-in metadata holds an empty hash, so callers reach this only for custom
        // decks.
        if (sha256 == null || !sha256.matches("[0-9a-f]{64}")) throw new IllegalArgumentException("invalid hash");
        return class_310.method_1551().field_1697.toPath().resolve("config").resolve("blocktop-games")
                .resolve("cache").resolve("decks").resolve(sha256 + ".png").toAbsolutePath().normalize();
    }

    /**
     * Ids and labels are cleaned on construction; built-in decks drop hash and size, while custom
     * decks need a lowercase hex hash and a size from 1 to MAX_DECK_BYTES, or construction throws.
     */
    public record Metadata(String id, String name, String author, String sha256, int byteSize, boolean builtIn) {
        public Metadata {
            id = DeckCatalog.sanitizeDeckId(id);
            if (id == null) throw new IllegalArgumentException("invalid deck id");
            name = DeckCatalog.sanitizeLabel(name, id);
            author = DeckCatalog.sanitizeLabel(author, "");
            if (builtIn) {
                sha256 = "";
                byteSize = 0;
            } else if (sha256 == null || !sha256.matches("[0-9a-f]{64}") || byteSize <= 0
                    || byteSize > DeckCatalog.MAX_DECK_BYTES) {
                throw new IllegalArgumentException("invalid custom deck metadata");
            }
        }
    }

    /**
     * received is both the number of bytes copied so far and the next expected offset.
     */
    private static final class Download {
        private final String id;
        private final String sha256;
        private final byte[] data;
        private int received;

        private Download(String id, String sha256, byte[] data, int received) {
            this.id = id;
            this.sha256 = sha256;
            this.data = data;
            this.received = received;
        }
    }
}

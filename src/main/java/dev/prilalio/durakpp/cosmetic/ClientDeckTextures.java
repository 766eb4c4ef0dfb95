package dev.prilalio.durakpp.cosmetic;

import dev.prilalio.durakpp.Mino;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** Converts cached PNG deck atlases to GPU textures owned by this client. */
public final class ClientDeckTextures {
    public static final class_2960 DEFAULT_ATLAS = Mino.id("textures/gui/deck.png");
    public static final class_2960 ANIME_ATLAS = Mino.id("textures/gui/deck_anime.png");
    /**
     * An 18x32 cell gives 14 columns (0 to 13, the back at x = 234) within the 256 px width and 4
     * rows in 128 px.
     */
    public static final int CELL_WIDTH = 18;
    public static final int CELL_HEIGHT = 32;
    public static final int BACK_COLUMN = 13;

    /**
     * TEXTURES is access-ordered, so get moves an entry to the end and trim evicts the least
     * recently used entry past 64.
     */
    private static final int MAX_REGISTERED = 64;
    private static final LinkedHashMap<String, class_2960> TEXTURES =
            new LinkedHashMap<>(16, 0.75F, true);

    private ClientDeckTextures() {}

    /**
     * Returns DEFAULT_ATLAS whenever a custom deck is unknown, uncached, wrongly sized or fails to
     * load. Successful loads are reused by deck id while the catalog gives that id the same hash.
     */
    public static synchronized class_2960 atlas(String deckId) {
        if (deckId == null || DeckCatalog.DEFAULT_ID.equals(deckId)) return DEFAULT_ATLAS;
        if ("anime".equals(deckId)) return ANIME_ATLAS;
        ClientCosmeticState.Metadata metadata = ClientCosmeticState.catalog().get(deckId);
        // Custom textures are identified by the deck's SHA-256.
        class_2960 existing = TEXTURES.get(deckId);
        if (existing != null && metadata != null && existing.equals(Mino.id("dynamic/deck/" + metadata.sha256()))) return existing;
        Path path = ClientCosmeticState.cachedPath(deckId);
        if (path == null || metadata == null) return DEFAULT_ATLAS;
        try {
            byte[] png = Files.readAllBytes(path);
            class_1011 image = class_1011.method_49277(png);
            // The atlas must be exactly 256x128; a rejected image is closed before falling back.
            if (image.method_4307() != DeckCatalog.ATLAS_WIDTH || image.method_4323() != DeckCatalog.ATLAS_HEIGHT) {
                image.close();
                return DEFAULT_ATLAS;
            }
            class_2960 textureId = Mino.id("dynamic/deck/" + metadata.sha256());
            class_310.method_1551().method_1531().method_4616(textureId,
                    new class_1043(() -> "Blocktop deck " + deckId, image));
            class_2960 replaced = TEXTURES.put(deckId, textureId);
            // The texture of the deck's old content is released, unless another id still uses it.
            if (replaced != null && !TEXTURES.containsValue(replaced)) class_310.method_1551().method_1531().method_4615(replaced);
            trim();
            return textureId;
        } catch (IOException | RuntimeException exception) {
            return DEFAULT_ATLAS;
        }
    }

    public static class_2960 localAtlas() {
        return atlas(ClientCosmeticState.selectedDeck());
    }

    private static void trim() {
        while (TEXTURES.size() > MAX_REGISTERED) {
            Iterator<Map.Entry<String, class_2960>> iterator = TEXTURES.entrySet().iterator();
            if (!iterator.hasNext()) return;
            Map.Entry<String, class_2960> eldest = iterator.next();
            iterator.remove();
            // An evicted entry is also released through method_4615, not just removed from the
            // map.
            class_310.method_1551().method_1531().method_4615(eldest.getValue());
        }
    }
}

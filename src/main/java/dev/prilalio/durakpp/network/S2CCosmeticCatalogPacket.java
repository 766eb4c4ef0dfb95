/*
 * Sends each player the list of deck cosmetics they can pick from, together with their selected
 * deck, and decodes that list on the client. The server writes a count, then one entry per deck,
 * then the selected id. Built-in decks go first, followed by custom decks. Before writing the
 * selection, send replaces a stored choice that is no longer available and saves the replacement
 * to the profile. The client reads the same layout, rejects malformed data, and installs the
 * catalog on the client thread.
 */
package dev.prilalio.durakpp.network;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.cosmetic.ClientCosmeticState;
import dev.prilalio.durakpp.cosmetic.DeckCatalog;
import dev.prilalio.durakpp.cosmetic.DeckDefinition;
import dev.prilalio.durakpp.platform.ServerPlatform;
import dev.prilalio.durakpp.profile.GlobalProfileData;
import dev.prilalio.durakpp.profile.PlayerProfile;

import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;

public final class S2CCosmeticCatalogPacket {

    public static final class_2960 ID = Mino.id("cosmetic_catalog");

    private S2CCosmeticCatalogPacket() {
    }

    public static void send(class_3222 target) {
        class_2540 payload = new class_2540(Unpooled.buffer());
        List<DeckDefinition> customDecks = DeckCatalog.customDecks();
        // The count covers both lists, so it must match the entries written below; the client
        // drops the whole packet if it is zero or above MAX_PUBLISHED_DECKS.
        payload.method_10804(customDecks.size() + DeckCatalog.BUILT_IN_DECKS.size());
        DeckCatalog.BUILT_IN_DECKS.forEach(deck -> write(payload, new ClientCosmeticState.Metadata(
                deck.id(), deck.displayName(), "Example Studio", "", 0, true)));
        customDecks.forEach(deck -> write(payload, new ClientCosmeticState.Metadata(
                deck.id(), deck.displayName(), deck.author(), deck.sha256(), deck.byteSize(), false)));
        PlayerProfile profile = GlobalProfileData.get(target.method_51469()).touch(target);
        String selected = profile.cosmetic(DeckCatalog.COSMETIC_TYPE, "default");
        // If the stored deck is no longer offered, the profile is updated to the fallback, so the
        // client and the saved profile agree on the same id.
        String available = DeckCatalog.availableOrDefault(selected);
        if (!available.equals(selected)) {
            GlobalProfileData.get(target.method_51469()).selectCosmetic(target, DeckCatalog.COSMETIC_TYPE, available);
        }
        payload.method_10788(available, 64);
        ServerPlatform.sendPacketToPlayer(target, ID, payload);
    }

    /**
     * The builtIn flag decides whether a hash and a byte size follow; handleS2C reads them under
     * the same condition, so both sides must change together.
     */
    private static void write(class_2540 payload, ClientCosmeticState.Metadata metadata) {
        payload.method_10788(metadata.id(), 64);
        payload.method_10788(metadata.name(), 256);
        payload.method_10788(metadata.author(), 256);
        payload.method_52964(metadata.builtIn());
        if (!metadata.builtIn()) {
            payload.method_10788(metadata.sha256(), 64);
            payload.method_10804(metadata.byteSize());
        }
    }

    public static final class Client {
        private Client() {
        }

        public static void handleS2C(class_2540 payload) {
            int count = payload.method_10816();
            if (count <= 0
                    || count > DeckCatalog.MAX_PUBLISHED_DECKS) {
                return;
            }
            LinkedHashMap<String, ClientCosmeticState.Metadata> decks = new LinkedHashMap<>();
            for (int index = 0; index < count; index++) {
                String id = payload.method_10800(64);
                String name = payload.method_10800(256);
                String author = payload.method_10800(256);
                boolean builtIn = payload.readBoolean();
                // Built-in entries get an empty hash and size 0 here because those fields are not
                // on the wire.
                String sha256 = builtIn ? "" : payload.method_10800(64);
                int byteSize = builtIn ? 0 : payload.method_10816();
                ClientCosmeticState.Metadata metadata = new ClientCosmeticState.Metadata(
                        id, name, author, sha256, byteSize, builtIn);
                // A repeated id discards the entire catalog instead of keeping the first copy; the
                // LinkedHashMap preserves the server's order.
                if (decks.putIfAbsent(id, metadata) != null) {
                    return;
                }
            }
            String selected = payload.method_10800(64);
            // Leftover bytes mean the layout did not match, so nothing is installed.
            if (payload.readableBytes() != 0) {
                return;
            }
            class_310.method_1551().execute(() -> ClientCosmeticState.installCatalog(decks, selected));
        }
    }
}

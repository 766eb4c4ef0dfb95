/*
 * Carries deck cosmetic requests from client to server as one unsigned action byte followed by a
 * deck id of at most 64 characters. The handler throws on an unknown action, trailing bytes or an
 * id the catalog sanitizer refuses, and only then hands the work to the server thread. There a
 * select updates the saved profile, and an asset request streams the deck's asset chunks.
 */
package dev.prilalio.durakpp.network;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.cosmetic.DeckCatalog;
import dev.prilalio.durakpp.cosmetic.DeckDefinition;
import dev.prilalio.durakpp.platform.ClientPlatform;
import dev.prilalio.durakpp.profile.GlobalProfileData;

import io.netty.buffer.Unpooled;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class C2SCosmeticPacket {
    public static final class_2960 ID = Mino.id("cosmetic_action");
    /**
     * Action codes shared by both ends of the wire.
     */
    private static final int SELECT = 0, REQUEST_ASSET = 1;

    private C2SCosmeticPacket() {}

    public static void handleC2S(MinecraftServer server, class_3222 player, class_2540 buf) {
        int action = buf.readUnsignedByte();
        String itemId = buf.method_10800(64);
        // Validation runs before scheduling, so a bad packet throws here and never reaches the
        // server thread.
        if ((action != SELECT && action != REQUEST_ASSET)
                || buf.readableBytes() != 0
                || DeckCatalog.sanitizeDeckId(itemId) == null) {
            throw new IllegalArgumentException("invalid cosmetic action");
        }
        server.execute(() -> {
            if (action == SELECT) {
                // An unknown deck is dropped without reply, before any select budget is spent.
                if (!DeckCatalog.contains(itemId)) return;
                // Selecting uses a different position key from asset requests, so each
                // has its own budget: one select per 250 ms and one asset request per 2 s.
                if (!C2SPacketGuard.allowSlowAction(player, ID, class_2338.field_10980, 250L)) return;
                GlobalProfileData data = GlobalProfileData.get(player.method_51469());
                // Only a successful profile change broadcasts the player's cosmetic and sends that
                // player a fresh catalog.
                if (data.selectCosmetic(player, DeckCatalog.COSMETIC_TYPE, itemId)) {
                    S2CPlayerCosmeticPacket.broadcast(player);
                    S2CCosmeticCatalogPacket.send(player);
                }
            } else if (action == REQUEST_ASSET) {
                if (!C2SPacketGuard.allowSlowAction(
                        player, ID, new class_2338(0, 0, 1), 2_000L)) return;
                DeckDefinition deck = DeckCatalog.get(itemId);
                if (deck != null) S2CDeckAssetChunkPacket.send(player, deck);
            }
        });
    }

    public static final class Client {
        private Client() {}

        public static void select(String deckId) {
            send(SELECT, deckId);
        }

        public static void requestAsset(String deckId) {
            send(REQUEST_ASSET, deckId);
        }

        /**
         * Uses the same sanitizer as the server, so an id the server would refuse is never sent.
         */
        private static void send(int action, String deckId) {
            if (DeckCatalog.sanitizeDeckId(deckId) == null) return;
            class_2540 buf = new class_2540(Unpooled.buffer());
            buf.method_52997(action);
            buf.method_10788(deckId, 64);
            ClientPlatform.sendPacketToServer(ID, buf);
        }
    }
}

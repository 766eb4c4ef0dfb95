/*
 * Sends one player's chosen deck id, paired with that player's UUID, to clients, and applies it on
 * the client side. broadcast reads the source player's stored deck from GlobalProfileData and
 * sends it to every online player. syncJoin first sends the catalog to a joining player, then
 * sends each online player's deck to the joiner, and finally broadcasts the joiner's own deck. The
 * client handler accepts a payload only when it has no trailing bytes and
 * DeckCatalog.sanitizeDeckId gives a non-null result.
 */
package dev.prilalio.durakpp.network;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.cosmetic.ClientCosmeticState;
import dev.prilalio.durakpp.cosmetic.DeckCatalog;
import dev.prilalio.durakpp.platform.ServerPlatform;
import dev.prilalio.durakpp.profile.GlobalProfileData;

import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Live cosmetic update for one player. The deck id is sent to every online player. */
public final class S2CPlayerCosmeticPacket {
    public static final class_2960 ID = Mino.id("player_cosmetic");

    private S2CPlayerCosmeticPacket() {
    }

    /**
     * Writes the UUID and then the deck id capped at 64. The id passes through
     * DeckCatalog.availableOrDefault first, and Client.handleS2C reads the same two fields in the
     * same order with the same cap.
     */
    public static void send(class_3222 player, UUID playerId, String deckId) {
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_10797(playerId);
        buf.method_10788(DeckCatalog.availableOrDefault(deckId), 64);
        ServerPlatform.sendPacketToPlayer(player, ID, buf);
    }

    public static void broadcast(class_3222 source) {
        class_3218 level = source.method_51469();
        // touch(source) runs before the lookup, and "default" is passed as the fallback argument
        // for the DeckCatalog.COSMETIC_TYPE entry.
        String deck = GlobalProfileData.get(level).touch(source)
                .cosmetic(DeckCatalog.COSMETIC_TYPE, "default");
        for (class_3222 player : level.method_8503().method_3760().method_14571()) {
            send(player, source.method_5667(), deck);
        }
    }

    public static void syncJoin(class_3222 joiner) {
        // Catalog first, then every current online player's cosmetic, then the join itself
        // for everyone who was already online.
        S2CCosmeticCatalogPacket.send(joiner);
        class_3218 level = joiner.method_51469();
        MinecraftServer server = level.method_8503();
        GlobalProfileData data = GlobalProfileData.get(level);
        for (class_3222 player : server.method_3760().method_14571()) {
            String deck = data.touch(player).cosmetic(DeckCatalog.COSMETIC_TYPE, "default");
            send(joiner, player.method_5667(), deck);
        }
        broadcast(joiner);
    }

    public static final class Client {
        private Client() {
        }

        public static void handleS2C(class_2540 buf) {
            UUID player = buf.method_10790();
            String deck = buf.method_10800(64);
            // Extra bytes after the deck id, or an id that sanitizeDeckId rejects, drop the
            // packet. The sanitized value serves only as this check; the string as read is what
            // gets stored.
            if (buf.readableBytes() != 0 || DeckCatalog.sanitizeDeckId(deck) == null) return;
            class_310.method_1551().execute(() -> ClientCosmeticState.updatePlayer(player, deck));
        }
    }
}

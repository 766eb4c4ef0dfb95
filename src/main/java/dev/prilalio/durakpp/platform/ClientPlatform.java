/*
 * Connects the mod's server-to-client channels to the client networking API and wraps outgoing
 * packets as raw payloads. Incoming bytes go through a per-channel handler that receives a fresh
 * buffer. A failing handler cannot escape the receiver.
 */
package dev.prilalio.durakpp.platform;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.network.S2CCosmeticCatalogPacket;
import dev.prilalio.durakpp.network.S2CDeckAssetChunkPacket;
import dev.prilalio.durakpp.network.S2CPlayerCosmeticPacket;
import dev.prilalio.durakpp.network.S2CPrivateTableStatePacket;
import dev.prilalio.durakpp.network.S2CProfileSnapshotPacket;
import dev.prilalio.durakpp.network.S2CWagerPolicyPacket;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

/** Client side of the packet channels (the payload types are registered by ServerPlatform). */
public final class ClientPlatform {
    private ClientPlatform() {}

    /** Registers the client's receivers. Runs once, at client start. */
    public static void registerReceivers() {
        registerS2C(S2CWagerPolicyPacket.ID, S2CWagerPolicyPacket.Client::handleS2C);
        registerS2C(S2CCosmeticCatalogPacket.ID, S2CCosmeticCatalogPacket.Client::handleS2C);
        registerS2C(S2CDeckAssetChunkPacket.ID, S2CDeckAssetChunkPacket.Client::handleS2C);
        registerS2C(S2CPlayerCosmeticPacket.ID, S2CPlayerCosmeticPacket.Client::handleS2C);
        registerS2C(S2CProfileSnapshotPacket.ID, S2CProfileSnapshotPacket.Client::handleS2C);
        registerS2C(S2CPrivateTableStatePacket.ID, S2CPrivateTableStatePacket.Client::handleS2C);
    }

    /** A handler that throws (a malformed payload) is logged and the payload dropped. */
    public static void registerS2C(class_2960 channel, Consumer<class_2540> handler) {
        ClientPlayNetworking.registerGlobalReceiver(RawPayload.typeOf(channel), (payload, context) -> {
            try {
                // buffer() wraps the payload's byte array anew, so the handler always starts
                // reading at the first byte.
                handler.accept(payload.buffer());
            } catch (RuntimeException e) {
                // Only RuntimeException is caught. The log line holds the channel and the
                // exception's toString, without a stack trace.
                Mino.LOGGER.warn("Dropped malformed S2C {}: {}", channel, e.toString());
            }
        });
    }

    public static void sendPacketToServer(class_2960 channel, class_2540 payload) {
        // RawPayload.of copies the buffer's readable bytes and advances its reader index, so
        // sending the same buffer again would carry no bytes.
        ClientPlayNetworking.send(RawPayload.of(channel, payload));
    }
}

package dev.prilalio.durakpp.platform;

import dev.prilalio.durakpp.network.C2SAutoPlayerConfigPacket;
import dev.prilalio.durakpp.network.C2SBoardControlPacket;
import dev.prilalio.durakpp.network.C2SCosmeticPacket;
import dev.prilalio.durakpp.network.C2SPacketGuard;
import dev.prilalio.durakpp.network.C2SPlayCardPacket;
import dev.prilalio.durakpp.network.C2SPrivateTableStatePacket;
import dev.prilalio.durakpp.network.C2SProfileQueryPacket;
import dev.prilalio.durakpp.network.C2STableRuleConfigPacket;
import dev.prilalio.durakpp.network.C2SWagerPacket;
import dev.prilalio.durakpp.network.S2CCosmeticCatalogPacket;
import dev.prilalio.durakpp.network.S2CDeckAssetChunkPacket;
import dev.prilalio.durakpp.network.S2CPlayerCosmeticPacket;
import dev.prilalio.durakpp.network.S2CPrivateTableStatePacket;
import dev.prilalio.durakpp.network.S2CProfileSnapshotPacket;
import dev.prilalio.durakpp.network.S2CWagerPolicyPacket;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/** Server side of the packet channels: one raw payload type per channel id. */
public final class ServerPlatform {
    /** Channels the server sends; their payload types are registered on both sides. */
    public static final List<class_2960> S2C_CHANNELS = List.of(
            S2CWagerPolicyPacket.ID,
            S2CCosmeticCatalogPacket.ID,
            S2CDeckAssetChunkPacket.ID,
            S2CPlayerCosmeticPacket.ID,
            S2CProfileSnapshotPacket.ID,
            S2CPrivateTableStatePacket.ID);

    private ServerPlatform() {}

    /** Reads one payload of a channel; throws on a malformed one. */
    @FunctionalInterface
    public interface C2SHandler {
        void handleC2S(MinecraftServer server, class_3222 player, class_2540 buf);
    }

    /** Registers the payload types of every channel and the server's receivers. Runs once, at start. */
    public static void registerChannels() {
        for (class_2960 channel : S2C_CHANNELS) {
            class_8710.class_9154<RawPayload> type = RawPayload.typeOf(channel);
            PayloadTypeRegistry.playS2C().register(type, RawPayload.codec(type));
        }
        registerC2S(C2SWagerPacket.ID, C2SWagerPacket::handleC2S);
        registerC2S(C2SCosmeticPacket.ID, C2SCosmeticPacket::handleC2S);
        registerC2S(C2SProfileQueryPacket.ID, C2SProfileQueryPacket::handleC2S);
        registerC2S(C2SPrivateTableStatePacket.ID, C2SPrivateTableStatePacket::handleC2S);
        registerC2S(C2SBoardControlPacket.ID, C2SBoardControlPacket::handleC2S);
        registerC2S(C2STableRuleConfigPacket.ID, C2STableRuleConfigPacket::handleC2S);
        registerC2S(C2SPlayCardPacket.ID, C2SPlayCardPacket::handleC2S);
        registerC2S(C2SAutoPlayerConfigPacket.ID, C2SAutoPlayerConfigPacket::handleC2S);
    }

    /**
     * Every payload passes the packet guard (size and rate) before its handler reads it; a handler
     * that throws is reported as malformed and nothing else happens.
     */
    public static void registerC2S(class_2960 channel, C2SHandler handler) {
        class_8710.class_9154<RawPayload> type = RawPayload.typeOf(channel);
        PayloadTypeRegistry.playC2S().register(type, RawPayload.codec(type));
        ServerPlayNetworking.registerGlobalReceiver(type, (payload, context) -> {
            class_3222 player = context.player();
            if (!C2SPacketGuard.allow(player, channel, payload.data().length)) return;
            try {
                handler.handleC2S(context.server(), player, payload.buffer());
            } catch (RuntimeException e) {
                C2SPacketGuard.malformed(player, channel, e);
            }
        });
    }

    public static void sendPacketToPlayer(class_3222 player, class_2960 channel, class_2540 payload) {
        ServerPlayNetworking.send(player, RawPayload.of(channel, payload));
    }
}

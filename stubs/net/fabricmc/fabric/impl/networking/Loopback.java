// Stand-in for the connection between the server and the one local client: carries payloads both ways
// through their registered codecs, at once on the sending thread (the handlers defer their work).
package net.fabricmc.fabric.impl.networking;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class Loopback {
    private static volatile class_3222 player;

    private Loopback() {}

    /** Host: binds the local client to this server player (null: no connection). */
    public static void connect(class_3222 serverPlayer) {
        player = serverPlayer;
    }

    public static void toServer(class_8710 payload) {
        class_3222 target = player;
        if (target == null) throw new IllegalStateException("Cannot send packets when not in game!");
        ServerPlayNetworking.receive(target, PayloadTypeRegistry.playC2S().transfer(payload));
    }

    /** Payloads for players other than the local client's are encoded, then dropped. */
    public static void toClient(class_3222 target, class_8710 payload) {
        class_8710 carried = PayloadTypeRegistry.playS2C().transfer(payload);
        if (target == player) ClientPlayNetworking.receive(carried);
    }
}

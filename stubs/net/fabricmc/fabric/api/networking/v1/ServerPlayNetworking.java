// Stand-in for Fabric's ServerPlayNetworking: server receivers per payload id, and sending to a player (over the loopback).
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.impl.networking.Loopback;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        Loopback.toClient(player, payload);
    }

    /** Host side: hands a payload from the player's client to its receiver; ids without one are dropped. */
    @SuppressWarnings("unchecked")
    public static void receive(class_3222 player, class_8710 payload) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        if (handler == null) return;
        MinecraftServer server = player.method_51469().method_8503();
        // The handler runs at once on the calling thread, unlike Fabric, which runs play payload
        // handlers on the server thread.
        handler.receive(payload, new Context() {
            @Override
            public MinecraftServer server() {
                return server;
            }

            @Override
            public class_3222 player() {
                return player;
            }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Offers only the server and the player, unlike Fabric's Context, which also gives a response
     * sender.
     */
    public interface Context {
        MinecraftServer server();

        class_3222 player();
    }
}

// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): a player's connection. Packets go to the
// server's packet sink (host: MinecraftServer.setPacketSink), which the local client may listen on.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 {
    private final MinecraftServer server;
    public final class_3222 field_14140;

    public class_3244(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.field_14140 = player;
    }

    public void method_14364(class_2596<?> packet) {
        server.sendPacket(field_14140, packet);
    }
}

// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): present while the client is connected;
// applies the server's block and block-entity updates to the client's world and keeps the player list.
package net.minecraft;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class class_634 implements class_2602 {
    private static final class_7225.class_7874 REGISTRIES = new class_7225.class_7874() {};

    private final class_310 client;
    private final Map<UUID, class_640> players = new ConcurrentHashMap<>();

    public class_634(class_310 client) {
        this.client = client;
    }

    public class_640 method_2871(UUID uuid) {
        return players.get(uuid);
    }

    /** Host: lists a player (as a join does). */
    public void addPlayer(UUID uuid) {
        players.put(uuid, new class_640(uuid));
    }

    @Override
    public void method_11136(class_2626 packet) {
        if (client.field_1687 != null) client.field_1687.method_8652(packet.method_11309(), packet.method_11308(), 19);
    }

    @Override
    public void method_11094(class_2622 packet) {
        if (client.field_1687 == null) return;
        class_2586 blockEntity = client.field_1687.method_8321(packet.method_11293());
        if (blockEntity != null && blockEntity.method_11017() == packet.method_11291()) {
            blockEntity.method_58690(packet.method_11290(), REGISTRIES);
        }
    }
}

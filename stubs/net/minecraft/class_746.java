// Stand-in for Minecraft's ClientPlayerEntity (class_746): the local player in the client's world. In the
// stand-in host it shows the server player it plays as: inventory, hands, sneaking and permission
// level are that player's (what the game keeps in sync).
package net.minecraft;

public class class_746 extends class_1657 {
    private final class_3222 serverPlayer;

    public class_746(class_638 world, class_3222 serverPlayer) {
        super(world, serverPlayer.method_7334());
        this.serverPlayer = serverPlayer;
    }

    @Override
    public class_1661 method_31548() {
        return serverPlayer.method_31548();
    }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        return serverPlayer.method_5998(hand);
    }

    @Override
    public boolean method_5715() {
        return serverPlayer.method_5715();
    }

    @Override
    public boolean method_64475(int level) {
        return serverPlayer.method_64475(level);
    }
}

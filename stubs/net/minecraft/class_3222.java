// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on the server. It keeps the messages it
// was sent (host: systemMessages(), overlayMessages()); its network handler carries packets to its client.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final class_3244 field_13987;
    private final List<class_2561> systemMessages = new ArrayList<>();
    private final List<class_2561> overlayMessages = new ArrayList<>();

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.field_13987 = new class_3244(server, this);
    }

    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    /** A chat line, or the action-bar text when overlay is true. */
    public void method_7353(class_2561 message, boolean overlay) {
        (overlay ? overlayMessages : systemMessages).add(message);
    }

    /** Host: the chat lines this player was sent, oldest first. */
    public List<class_2561> systemMessages() {
        return systemMessages;
    }

    /** Host: the action-bar texts this player was sent, oldest first. */
    public List<class_2561> overlayMessages() {
        return overlayMessages;
    }
}

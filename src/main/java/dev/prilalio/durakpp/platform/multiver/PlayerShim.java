package dev.prilalio.durakpp.platform.multiver;

import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/** Player calls whose spelling differs between game versions. */
public final class PlayerShim {
    private PlayerShim() {
    }

    public static class_3218 serverLevel(class_3222 player) {
        return player.method_51469();
    }

    /** A chat line. */
    public static void sendSystemMessage(class_3222 player, class_2561 message) {
        player.method_7353(message, false);
    }

    /** The action-bar text above the hotbar. */
    public static void sendOverlayMessage(class_3222 player, class_2561 message) {
        player.method_7353(message, true);
    }
}

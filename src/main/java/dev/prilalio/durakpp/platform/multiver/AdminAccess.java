package dev.prilalio.durakpp.platform.multiver;

import net.minecraft.class_1657;
import net.minecraft.class_3222;
import net.minecraft.class_746;

/** Who may use the admin controls: players with permission level 2 or more, like operators. */
public final class AdminAccess {
    private static final int ADMIN_LEVEL = 2;

    private AdminAccess() {
    }

    public static boolean isAdmin(class_3222 player) {
        return isAdminLevel(player);
    }

    /** Only decides whether the client shows the controls; the server checks again with isAdmin. */
    public static boolean mayShowAdminControls(class_746 clientPlayer) {
        return clientPlayer != null && isAdminLevel(clientPlayer);
    }

    private static boolean isAdminLevel(class_1657 player) {
        return player.method_64475(ADMIN_LEVEL);
    }
}

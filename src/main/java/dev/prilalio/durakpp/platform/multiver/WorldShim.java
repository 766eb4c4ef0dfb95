package dev.prilalio.durakpp.platform.multiver;

import net.minecraft.class_1937;

/** Level questions whose spelling differs between game versions. */
public final class WorldShim {
    private WorldShim() {
    }

    public static boolean isClientSide(class_1937 level) {
        return level.method_8608();
    }
}

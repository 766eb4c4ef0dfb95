// Stand-in for Minecraft's DefaultSkinHelper (class_1068): the built-in skin used when a player has none.
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
    private static final class_8685 DEFAULT = new class_8685(new class_8685.Asset(class_2960.method_60656("entity/player/wide/steve")));

    private class_1068() {}

    public static class_8685 method_4648(UUID uuid) {
        return DEFAULT;
    }
}

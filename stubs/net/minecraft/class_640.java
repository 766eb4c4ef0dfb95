// Stand-in for Minecraft's PlayerListEntry (class_640): a player the client knows of, with its skin.
package net.minecraft;

import java.util.UUID;

public class class_640 {
    private final UUID uuid;

    public class_640(UUID uuid) {
        this.uuid = uuid;
    }

    public class_8685 method_52810() {
        return class_1068.method_4648(uuid);
    }
}

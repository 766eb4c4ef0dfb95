// Stand-in for Minecraft's PlayerEntity (class_1657): a player's profile, inventory (the hands are its
// selected slot and off-hand slot) and permission level (host: setPermissionLevel).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    private int permissionLevel;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        method_5826(profile.id());
    }

    public GameProfile method_7334() {
        return profile;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public String method_5820() {
        return profile.name();
    }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        return inventory.method_5438(hand == class_1268.field_5808 ? inventory.field_7545 : class_1661.field_30639);
    }

    public boolean method_64475(int level) {
        return permissionLevel >= level;
    }

    /** Host: the permission level (0 a plain player, 2 and up an operator). */
    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
    }
}

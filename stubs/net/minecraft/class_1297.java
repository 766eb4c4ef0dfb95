// Stand-in for Minecraft's Entity (class_1297): something in a level with a UUID, a position, a box from
// its type's size, a custom name and a sneaking flag; ticked by its level until it is removed. Its tracker
// (method_5841) holds the custom name and what each subclass adds in method_5693. As in 1.21.10, every
// subclass supplies its tracked values, its saved data (read and written) and its server-side damage.
package net.minecraft;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public abstract class class_1297 {
    private static final class_2940<Optional<class_2561>> field_6027 = class_2945.method_12791(class_1297.class, class_2943.field_13325);

    private final class_1299<?> type;
    private final class_1937 world;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private boolean sneaking;
    private boolean removed;
    private final class_2945 field_6011;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        builder.method_56912(field_6027, Optional.empty());
        method_5693(builder);
        this.field_6011 = builder.method_56911();
    }

    /** The subclass's tracked values with their defaults. */
    protected abstract void method_5693(class_2945.class_9222 builder);

    public class_2945 method_5841() {
        return field_6011;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 method_37908() {
        return world;
    }

    public @Nullable MinecraftServer method_5682() {
        return world.method_8503();
    }

    public UUID method_5667() {
        return uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    public class_243 method_73189() {
        return new class_243(x, y, z);
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_238 method_5829() {
        double half = type.width / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + type.height, z + half);
    }

    public boolean method_5715() {
        return sneaking;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean method_7325() {
        return false;
    }

    public @Nullable class_2561 method_5797() {
        return field_6011.method_12789(field_6027).orElse(null);
    }

    public boolean method_16914() {
        return field_6011.method_12789(field_6027).isPresent();
    }

    public void method_5665(@Nullable class_2561 name) {
        field_6011.method_12778(field_6027, Optional.ofNullable(name));
    }

    /** One game tick; nothing by default. */
    public void method_5773() {
    }

    /** A player's use on this entity; nothing happens by default. */
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** Whether other entities push this one; false by default. */
    public boolean method_5810() {
        return false;
    }

    /** The entity's own saved data, read and written. */
    protected abstract void method_5749(class_11368 view);

    protected abstract void method_5652(class_11372 view);

    /** A hit on the server; whether it did damage. */
    public abstract boolean method_64397(class_3218 world, class_1282 source, float amount);

    public void method_31472() {
        removed = true;
    }

    public boolean method_31481() {
        return removed;
    }
}

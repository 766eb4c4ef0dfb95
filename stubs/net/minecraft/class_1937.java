// Stand-in for Minecraft's World (class_1937): a level that stores block states, block entities and
// entities in memory. Setting a state creates or drops the block entity the way the game does: a
// block that is a class_2343 gets its entity from method_10123, a replaced block's entity gets
// method_66473 and is removed. Every position is loaded. Server and client levels extend it.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public abstract class class_1937 {
    private final boolean isClient;
    final Map<class_2338, class_2680> states = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();
    final List<class_1297> entities = new ArrayList<>();
    long time;

    protected class_1937(boolean isClient) {
        this.isClient = isClient;
    }

    public boolean method_8608() {
        return isClient;
    }

    /** The server of a server level; null on a client level. */
    public @Nullable MinecraftServer method_8503() {
        return null;
    }

    public long method_75260() {
        return time;
    }

    public boolean method_22340(class_2338 pos) {
        return true;
    }

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = states.get(pos);
        return state == null ? class_2246.field_10124.method_9564() : state;
    }

    /** Flag 2 sends the change to clients (method_8413). */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        pos = pos.method_10062();
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        if (state.method_26215()) states.remove(pos); else states.put(pos, state);
        class_2586 existing = blockEntities.get(pos);
        if (existing != null && !state.method_27852(old.method_26204())) {
            existing.method_66473(pos, old);
            method_8544(pos);
            existing = null;
        }
        if (state.method_26204() instanceof class_2343 provider) {
            if (existing != null && existing.method_11017().method_20526(state)) {
                existing.cachedState = state;
            } else {
                if (existing != null) method_8544(pos);
                class_2586 created = provider.method_10123(pos, state);
                if (created != null) method_8438(created);
            }
        } else if (existing != null) {
            method_8544(pos);
        }
        if ((flags & 2) != 0) method_8413(pos, old, state, flags);
        return true;
    }

    public boolean method_8650(class_2338 pos, boolean move) {
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    public @Nullable class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    public void method_8438(class_2586 blockEntity) {
        class_2586 old = blockEntities.put(blockEntity.method_11016().method_10062(), blockEntity);
        if (old != null && old != blockEntity) old.method_11012();
        blockEntity.method_31662(this);
    }

    public void method_8544(class_2338 pos) {
        class_2586 removed = blockEntities.remove(pos);
        if (removed != null) removed.method_11012();
    }

    /** Every block entity of this level, in the order they were added (the host's view). */
    public List<class_2586> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    /** Tells the clients about a changed block; nothing to do on this side. */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }

    /** Runs each block entity's ticker from its block's method_31645. */
    public void method_18471() {
        for (class_2586 blockEntity : blockEntities()) {
            if (!blockEntity.method_11015()) tick(blockEntity, blockEntity.method_11017());
        }
    }

    private <T extends class_2586> void tick(class_2586 blockEntity, class_2591<T> type) {
        class_2680 state = blockEntity.method_11010();
        if (!(state.method_26204() instanceof class_2343 provider)) return;
        class_5558<T> ticker = provider.method_31645(this, state, type);
        if (ticker != null) ticker.tick(this, blockEntity.method_11016(), state, type.cast(blockEntity));
    }

    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    /** Ticks every entity still in the level and drops the removed ones. */
    public void tickEntities() {
        for (class_1297 entity : List.copyOf(entities)) {
            if (!entity.method_31481()) entity.method_5773();
        }
        entities.removeIf(class_1297::method_31481);
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (!entity.method_31481() && type.isInstance(entity) && entity.method_5829().method_994(box)) {
                T cast = type.cast(entity);
                if (predicate.test(cast)) found.add(cast);
            }
        }
        return found;
    }

    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        return method_8390(type, box, entity -> !entity.method_7325());
    }

    <T extends class_1657> List<T> players(Class<T> type) {
        return entities.stream().filter(e -> !e.method_31481() && type.isInstance(e)).map(type::cast).toList();
    }

    public void method_43128(@Nullable class_1657 source, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
    }
}

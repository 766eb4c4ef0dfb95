// Stand-in for Minecraft's ServerWorld (class_3218): the server's level. It finds entities by UUID, keeps
// the saved data, ticks (time, block-entity tickers, entities) and, at the end of each tick, sends the
// blocks marked by method_8413 to its players: the block state, then the block entity's method_38235.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_26 persistentStates;
    private final Set<class_2338> pendingUpdates = new LinkedHashSet<>();

    public class_3218(MinecraftServer server, class_26 persistentStates) {
        super(false);
        this.server = server;
        this.persistentStates = persistentStates;
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    public class_26 method_17983() {
        return persistentStates;
    }

    public List<class_3222> method_18456() {
        return players(class_3222.class);
    }

    public @Nullable class_1297 method_66347(UUID uuid) {
        for (class_1297 entity : entities) {
            if (!entity.method_31481() && entity.method_5667().equals(uuid)) return entity;
        }
        return null;
    }

    @Override
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        pendingUpdates.add(pos.method_10062());
    }

    /** One game tick: time, block-entity tickers, entities, then the block updates for clients. */
    public void method_18765(BooleanSupplier shouldKeepTicking) {
        time++;
        method_18471();
        tickEntities();
        List<class_2338> changed = List.copyOf(pendingUpdates);
        pendingUpdates.clear();
        for (class_2338 pos : changed) {
            class_2586 blockEntity = method_8321(pos);
            class_2596<?> update = blockEntity == null ? null : blockEntity.method_38235();
            for (class_3222 player : method_18456()) {
                player.field_13987.method_14364(new class_2626(pos, method_8320(pos)));
                if (update != null) player.field_13987.method_14364(update);
            }
        }
    }

    /** Host: what a joining player's client loads, every block and block entity of the level. */
    public void sendLevelTo(class_3222 player) {
        for (class_2338 pos : List.copyOf(states.keySet())) {
            player.field_13987.method_14364(new class_2626(pos, method_8320(pos)));
        }
        for (class_2586 blockEntity : blockEntities()) {
            player.field_13987.method_14364(class_2622.method_38585(blockEntity));
        }
    }
}

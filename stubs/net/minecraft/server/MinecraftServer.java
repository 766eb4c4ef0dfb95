// Stand-in for Minecraft's MinecraftServer: one overworld, the player list, the execute queue and the tick.
//
// The host, in plain methods:
//   MinecraftServer.bootstrap(mod)      runs mod.onInitialize() once per mod class in this JVM
//   new MinecraftServer()               a server with one empty overworld and no saved data
//   new MinecraftServer(savedData)      the same, its saved data (class_26) read from an earlier save()
//   start()                             fires SERVER_STARTED
//   save()                              writes the dirty saved data and returns the saved map
//   addPlayer(name)                     a player joins: offline UUID from the name, at (0.5, 0, 0.5) of the
//                                       overworld, permission level 0 (class_1657.setPermissionLevel);
//                                       its client is sent the level, then JOIN fires
//   removePlayer(player)                DISCONNECT fires, then the player leaves
//   placeBlock(player, pos, block)      places as a block item does: method_9605, the state at pos, then
//                                       method_9567; null when pos is taken or the block refuses.
//                                       player may be null
//   useBlock(player, pos, hit)          the player uses the block at pos, hit at the world point hit:
//                                       BlockState.method_55781 -> the block's method_55766 (skipped, giving
//                                       PASS, when the player sneaks holding something, as in the game)
//   breakBlock(player, pos)             the block's method_9576, then the block is removed
//   tick() / tick(n)                    the queued tasks, then one overworld tick: time, block-entity
//                                       tickers, entity ticks, block updates to clients (entities
//                                       other than players reach the local client's world on its
//                                       tick: class_310.method_1574 copies them with their tracked
//                                       values, class_2945)
//   runTasks()                          only the tasks queued with execute(...)
//   setPacketSink(sink)                 where the packets sent to players go (the local client, or nowhere)
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1269;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2520;
import net.minecraft.class_2596;
import net.minecraft.class_2680;
import net.minecraft.class_26;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_3965;

import org.jetbrains.annotations.Nullable;

public class MinecraftServer implements Executor {
    private static final Set<Class<?>> INITIALIZED = new HashSet<>();

    private final Map<String, class_2520> savedData;
    private final class_3218 overworld;
    private final class_3324 playerManager = new class_3324();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private BiConsumer<class_3222, class_2596<?>> packetSink = (player, packet) -> {};

    public MinecraftServer() {
        this(new HashMap<>());
    }

    public MinecraftServer(Map<String, class_2520> savedData) {
        this.savedData = savedData;
        this.overworld = new class_3218(this, new class_26(savedData));
    }

    public static synchronized void bootstrap(ModInitializer mod) {
        if (INITIALIZED.add(mod.getClass())) mod.onInitialize();
    }

    public class_3218 method_30002() {
        return overworld;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    /** Queues the task for the server thread: it runs at the start of the next tick. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public void tick() {
        runTasks();
        overworld.method_18765(() -> true);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    public void start() {
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public Map<String, class_2520> save() {
        overworld.method_17983().method_125();
        return savedData;
    }

    public class_3222 addPlayer(String name) {
        return addPlayer(name, player -> {});
    }

    /** The same, binding the player's client (connect) before the level is sent and JOIN fires. */
    public class_3222 addPlayer(String name, java.util.function.Consumer<class_3222> connect) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 player = new class_3222(this, overworld, new GameProfile(uuid, name));
        player.method_5814(0.5, 0.0, 0.5);
        playerManager.add(player);
        overworld.method_8649(player);
        connect.accept(player);
        overworld.sendLevelTo(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987,
                payload -> ServerPlayNetworking.send(player, payload), this);
        return player;
    }

    public void removePlayer(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, this);
        playerManager.method_14611(player);
        player.method_31472();
    }

    public @Nullable class_2680 placeBlock(@Nullable class_3222 player, class_2338 pos, class_2248 block) {
        class_3218 world = player == null ? overworld : player.method_51469();
        if (!world.method_8320(pos).method_45474()) return null;
        class_1799 stack = player == null ? class_1799.field_8037 : player.method_6047();
        class_1750 context = new class_1750(world, new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false));
        class_2680 state = block.method_9605(context);
        if (state == null || !world.method_8652(pos, state, 11)) return null;
        block.method_9567(world, pos, state, player, stack);
        return state;
    }

    public class_1269 useBlock(class_3222 player, class_2338 pos, class_243 hit) {
        boolean holding = !player.method_6047().method_7960() || !player.method_6079().method_7960();
        if (player.method_5715() && holding) return class_1269.field_5811;
        class_3218 world = player.method_51469();
        return world.method_8320(pos).method_55781(world, player, new class_3965(hit, class_2350.field_11036, pos, false));
    }

    public boolean breakBlock(class_3222 player, class_2338 pos) {
        class_3218 world = player.method_51469();
        class_2680 state = world.method_8320(pos);
        if (state.method_26215()) return false;
        state.method_26204().method_9576(world, pos, state, player);
        return world.method_8650(pos, false);
    }

    public void setPacketSink(BiConsumer<class_3222, class_2596<?>> sink) {
        this.packetSink = sink;
    }

    /** Host: hands a packet for player to the sink (from the player's network handler). */
    public void sendPacket(class_3222 player, class_2596<?> packet) {
        packetSink.accept(player, packet);
    }
}

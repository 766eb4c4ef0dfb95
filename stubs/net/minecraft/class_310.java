// Stand-in for Minecraft's MinecraftClient (class_310): the one local client, bound to a player and a
// world, with its screen, window, font, options, textures, renderers and task queue. Nothing is drawn:
// a frame records its drawing into a DrawContext.
package net.minecraft;

import java.io.File;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.impl.networking.Loopback;
import net.minecraft.server.MinecraftServer;

public class class_310 {
    private static final Set<Class<?>> INITIALIZED = new HashSet<>();
    private static volatile class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public class_239 field_1765;
    public final File field_1697;
    public final class_757 field_1773 = new class_757();
    public class_437 field_1755;
    private final class_1041 window = new class_1041(427, 240);
    private final class_1060 textureManager = new class_1060();
    private final class_10442 itemModelManager = new class_10442();
    private final class_824 blockEntityRenderDispatcher =
            new class_824(new class_5614.class_5615(itemModelManager, field_1772));
    private final class_898 entityRenderDispatcher = new class_898(new class_5617.class_5618());
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_634 networkHandler;
    private MinecraftServer server;

    /** Host: creates the client (it becomes the instance) with its files under the run directory. */
    public class_310(File runDirectory) {
        this.field_1697 = runDirectory;
        instance = this;
    }

    /** Host: runs the mod's client entry point once per entry-point class in this JVM. */
    public static synchronized void bootstrap(ClientModInitializer mod) {
        // In the game the entry point runs while the client is built, so a client (here one in the
        // game directory) exists first.
        if (instance == null) new class_310(net.fabricmc.loader.api.FabricLoader.getInstance().getGameDir().toFile());
        if (INITIALIZED.add(mod.getClass())) mod.onInitializeClient();
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Queues a task for the client thread; the next tick runs it. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * One client tick: the queued tasks (received packets and payloads among them), the server's
     * entities copied into the world (class_638.syncEntities), the world's tick, the open screen's
     * tick, then the end-of-tick callbacks.
     */
    public void method_1574() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        if (field_1687 != null) {
            field_1687.syncEntities(server.method_30002());
            field_1687.tick();
        }
        if (field_1755 != null) field_1755.method_25393();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Opens the screen (null closes it), laid out for the window's scaled size. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_10442 method_65386() {
        return itemModelManager;
    }

    public class_824 method_31975() {
        return blockEntityRenderDispatcher;
    }

    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    /** Null while not connected. */
    public class_634 method_1562() {
        return networkHandler;
    }

    /**
     * Host: joins the server as a new player with the name, as a client does: the client gets its own
     * world and its player (class_746), the server's packets to that player are applied on the client's
     * next tick and payloads run over the loopback, all before the level is sent and JOIN fires.
     */
    public class_3222 join(MinecraftServer server, String name) {
        return server.addPlayer(name, this::connect);
    }

    private void connect(class_3222 serverPlayer) {
        field_1687 = new class_638();
        field_1724 = new class_746(field_1687, serverPlayer);
        field_1687.method_8649(field_1724);
        class_634 handler = new class_634(this);
        handler.addPlayer(serverPlayer.method_5667());
        networkHandler = handler;
        server = serverPlayer.method_5682();
        server.setPacketSink((target, packet) -> {
            if (target == serverPlayer) execute(() -> apply(packet, handler));
        });
        Loopback.connect(serverPlayer);
    }

    @SuppressWarnings("unchecked")
    private void apply(class_2596<?> packet, class_634 handler) {
        if (networkHandler == handler) ((class_2596<class_2602>) packet).method_11054(handler);
    }

    /** Leaves the server: the disconnect callbacks run, then world, player and screen are dropped. */
    public void method_18099() {
        class_634 handler = networkHandler;
        if (handler == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, this);
        Loopback.connect(null);
        server.setPacketSink((target, packet) -> {});
        server = null;
        tasks.clear();
        networkHandler = null;
        field_1687 = null;
        field_1724 = null;
        field_1765 = null;
        method_1507(null);
    }

    /**
     * Host: one frame: the world's block entities (render states extracted, then submitted) and the held
     * item, the HUD layers, then the open screen (background and widgets) with the mouse at (x, y).
     */
    public class_332 renderFrame(int mouseX, int mouseY, float tickDelta) {
        renderWorld(tickDelta);
        class_332 context = new class_332();
        HudElementRegistry.render(context, ignoreFreeze -> tickDelta);
        if (field_1755 != null) field_1755.method_47413(context, mouseX, mouseY, tickDelta);
        return context;
    }

    /**
     * Host: the world part of a frame: every block entity of the client's world with a renderer, then the
     * item in the player's main hand, in first person, through the item model manager.
     */
    public class_11659 renderWorld(float tickDelta) {
        class_11659 queue = new class_11659();
        if (field_1687 != null) {
            for (class_2586 blockEntity : field_1687.blockEntities()) {
                blockEntityRenderDispatcher.method_3555(blockEntity, tickDelta, new class_4587(), queue);
            }
            class_10444 held = new class_10444();
            itemModelManager.method_65598(held, field_1724.method_6047(), class_811.field_4322, field_1687, null, 0);
            held.method_65604(new class_4587(), queue, 0xF000F0, class_4608.field_21444, 0);
        }
        return queue;
    }
}

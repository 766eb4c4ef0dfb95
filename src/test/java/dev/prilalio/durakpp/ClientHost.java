package dev.prilalio.durakpp;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_243;
import net.minecraft.class_2350;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

/** The client tests' host: a server with the mod, and a local client joined to it as one player. */
public final class ClientHost {
    public final MinecraftServer server;
    public final class_310 client;
    /** The client's player on the server. */
    public final class_3222 player;

    public ClientHost(File runDirectory, String name) {
        this(new MinecraftServer(), runDirectory, name);
    }

    /** Joins the given server (which may have been started first). */
    public ClientHost(MinecraftServer server, File runDirectory, String name) {
        MinecraftServer.bootstrap(new Mino());
        this.server = server;
        client = new class_310(runDirectory);
        class_310.bootstrap(new MinoClient());
        player = client.join(server, name);
    }

    /** Server and client ticks in turn, enough for a request, its answer and a block update. */
    public void sync() {
        for (int i = 0; i < 3; i++) {
            server.tick();
            client.method_1574();
        }
    }

    /** The client's player uses the block at pos on the client (the client's half of a use). */
    public void useOnClient(class_2338 pos, class_243 hit) {
        class_2680 state = client.field_1687.method_8320(pos);
        state.method_55781(client.field_1687, client.field_1724, new class_3965(hit, class_2350.field_11036, pos, false));
    }

    public void useOnServer(class_3222 user, class_2338 pos) {
        server.useBlock(user, pos, class_243.method_24953(pos).method_1031(0, 0.5, 0));
    }

    /** One frame of the HUD and the open screen. */
    public class_332 frame() {
        return client.renderFrame(0, 0, 1.0f);
    }

    /** Draws a frame (widgets update as they draw), then clicks the first shown, active widget that fits. */
    public void click(Predicate<class_339> widget) {
        frame();
        class_339 target = client.field_1755.method_25396().stream()
                .filter(w -> w.field_22764 && w.field_22763 && widget.test(w)).findFirst().orElse(null);
        assertNotNull(target, () -> "no such widget on " + client.field_1755);
        client.field_1755.method_25402(target.method_46426() + 1, target.method_46427() + 1, 0);
    }

    /** Clicks the widget whose text starts with the translation key. */
    public void click(String key) {
        click(w -> w.method_25369().getString().startsWith(key));
    }

    /** Disconnects the client and lets every player leave, so the packet guard forgets their budgets. */
    public void close() {
        client.method_18099();
        List.copyOf(server.method_3760().method_14571()).forEach(server::removePlayer);
    }
}

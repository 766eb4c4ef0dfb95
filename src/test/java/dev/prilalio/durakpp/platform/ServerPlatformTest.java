/*
 * Checks the packet guard that wraps every registered client-to-server handler, using a channel
 * whose handler only counts calls and throws on an empty payload. Each test starts a fresh server
 * and client that joins Carol, and the counter is reset to zero. send wraps a zero-filled byte
 * array of the given size and sends it on that channel. The tests cover the size limit, the rate
 * limit of 20 that is forgotten on rejoin, and a handler exception that never reaches the client.
 */
package dev.prilalio.durakpp.platform;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.MinoClient;
import dev.prilalio.durakpp.network.C2SPacketGuard;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The packet guard in front of every C2S handler, on a channel that counts what reaches it. */
class ServerPlatformTest {
    private static final class_2960 COUNTED = Mino.id("counted");
    /**
     * It is static because the lambda registered once in register must reach it; join resets it
     * for each test.
     */
    private static int handled;

    @TempDir
    Path dir;
    private MinecraftServer server;
    private class_310 client;
    private class_3222 player;

    @BeforeAll
    static void register() {
        MinecraftServer.bootstrap(new Mino());
        class_310.bootstrap(new MinoClient());
        // An empty payload is malformed here; channels outside the guard's list get 20 a second.
        ServerPlatform.registerC2S(COUNTED, (server, player, buf) -> {
            if (!buf.isReadable()) throw new IllegalArgumentException("empty");
            handled++;
        });
    }

    @BeforeEach
    void join() {
        handled = 0;
        server = new MinecraftServer();
        client = new class_310(dir.toFile());
        player = client.join(server, "Carol");
    }

    @AfterEach
    void leave() {
        client.method_18099();
        server.removePlayer(player);
    }

    @Test
    void aPayloadOverTheSizeLimitIsRefused() {
        // One byte over MAX_PAYLOAD_BYTES is stopped before the handler, while exactly the limit
        // gets through.
        send(C2SPacketGuard.MAX_PAYLOAD_BYTES + 1);
        assertEquals(0, handled);
        send(C2SPacketGuard.MAX_PAYLOAD_BYTES);
        assertEquals(1, handled);
    }

    @Test
    void aFloodIsCutAtTheRateLimitUntilThePlayerRejoins() {
        // Twenty-five sends with no tick in between, of which only the first 20 reach the handler.
        for (int i = 0; i < 25; i++) send(1);
        assertEquals(20, handled);
        // Leaving makes the guard forget the player.
        server.removePlayer(player);
        player = client.join(server, "Carol");
        send(1);
        // 21 is the 20 from before the rejoin plus this one; handled isn't reset within the test.
        assertEquals(21, handled);
    }

    @Test
    void aMalformedPayloadIsDroppedWithoutReachingTheSender() {
        // The empty payload makes the handler throw, and the guard keeps the exception from
        // surfacing at the client's send.
        assertDoesNotThrow(() -> send(0));
        send(1);
        // Only the one-byte send counts, since the failed one never finished the handler.
        assertEquals(1, handled);
    }

    private static void send(int size) {
        ClientPlatform.sendPacketToServer(COUNTED, new class_2540(Unpooled.wrappedBuffer(new byte[size])));
    }
}

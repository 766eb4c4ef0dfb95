/*
 * Requests a profile snapshot filtered by game kind, sent as one unsigned byte holding the kind's
 * ordinal. The server throws on trailing bytes or an out-of-range ordinal. On the server thread it
 * then allows one query per 750 ms before sending the snapshot.
 */
package dev.prilalio.durakpp.network;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.platform.ClientPlatform;
import dev.prilalio.durakpp.profile.GameKind;

import io.netty.buffer.Unpooled;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class C2SProfileQueryPacket {
    public static final class_2960 ID = Mino.id("profile_query");

    private C2SProfileQueryPacket() {}

    public static void handleC2S(MinecraftServer server, class_3222 player, class_2540 buf) {
        int kindOrdinal = buf.readUnsignedByte();
        // Ordinals follow the enum's declaration order, so reordering GameKind changes what each
        // byte means on both ends.
        if (buf.readableBytes() != 0 || kindOrdinal >= GameKind.values().length) {
            throw new IllegalArgumentException("invalid profile filter");
        }
        GameKind filter = GameKind.byOrdinal(kindOrdinal);
        server.execute(() -> {
            if (!C2SPacketGuard.allowSlowAction(player, ID, class_2338.field_10980, 750L)) return;
            S2CProfileSnapshotPacket.send(player, filter);
        });
    }

    public static final class Client {
        private Client() {}

        public static void request(GameKind filter) {
            class_2540 buf = new class_2540(Unpooled.buffer(1));
            // A null filter is sent as ALL.
            buf.method_52997((filter == null ? GameKind.ALL : filter).ordinal());
            ClientPlatform.sendPacketToServer(ID, buf);
        }
    }
}

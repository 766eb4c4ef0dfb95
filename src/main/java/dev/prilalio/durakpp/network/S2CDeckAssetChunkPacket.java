/*
 * Streams a custom deck's PNG bytes to one player in chunks, and checks each chunk on the client
 * before handing it to ClientCosmeticState. Each packet repeats the deck id, hash and total size,
 * and carries its own offset and length. Each chunk can therefore be checked on its own and placed
 * by offset. Validated bytes are passed to acceptChunk on the client thread.
 */
package dev.prilalio.durakpp.network;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.cosmetic.ClientCosmeticState;
import dev.prilalio.durakpp.cosmetic.DeckCatalog;
import dev.prilalio.durakpp.cosmetic.DeckDefinition;
import dev.prilalio.durakpp.platform.ServerPlatform;

import io.netty.buffer.Unpooled;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;

public final class S2CDeckAssetChunkPacket {

    public static final class_2960 ID = Mino.id("deck_asset_chunk");

    private S2CDeckAssetChunkPacket() {
    }

    public static void send(class_3222 target, DeckDefinition deck) {
        byte[] png = deck.png();
        // With a limit of 1000, a 2500-byte image goes out as offsets 0, 1000 and 2000 with sizes
        // 1000, 1000 and 500; an empty image sends nothing.
        for (int offset = 0; offset < png.length; offset += ClientCosmeticState.MAX_CHUNK_BYTES) {
            int chunkSize = Math.min(ClientCosmeticState.MAX_CHUNK_BYTES, png.length - offset);
            // The capacity is the chunk plus headroom for the header strings and numbers written
            // before it.
            class_2540 payload = new class_2540(Unpooled.buffer(chunkSize + 160));
            payload.method_10788(deck.id(), 64);
            payload.method_10788(deck.sha256(), 64);
            payload.method_10804(png.length);
            payload.method_10804(offset);
            payload.method_10804(chunkSize);
            payload.method_52980(png, offset, chunkSize);
            ServerPlatform.sendPacketToPlayer(target, ID, payload);
        }
    }

    public static final class Client {
        private Client() {
        }

        public static void handleS2C(class_2540 payload) {
            String id = payload.method_10800(64);
            String sha256 = payload.method_10800(64);
            int totalSize = payload.method_10816();
            int offset = payload.method_10816();
            int chunkSize = payload.method_10816();
            // The offset test is written as offset > totalSize - chunkSize rather than adding, so
            // a huge offset cannot overflow; with total 2500 and chunk 500, offset 2000 passes and
            // 2001 fails.
            if (totalSize <= 0
                    || totalSize > DeckCatalog.MAX_DECK_BYTES
                    || offset < 0
                    || chunkSize <= 0
                    || chunkSize > ClientCosmeticState.MAX_CHUNK_BYTES
                    || offset > totalSize - chunkSize
                    || payload.readableBytes() != chunkSize) {
                return;
            }
            byte[] bytes = new byte[chunkSize];
            // The bytes are copied into a new array so the task queued below does not depend on
            // the packet buffer.
            payload.method_52979(bytes);
            class_310.method_1551().execute(() -> ClientCosmeticState.acceptChunk(id, sha256, totalSize, offset, bytes));
        }
    }
}

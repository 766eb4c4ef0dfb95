/*
 * Lets a seated player ask the server for its own hidden table state by sending only a table
 * position. The server handler demands exactly eight bytes. On the server thread it then checks
 * the position against the level and a distance limit of 64, and answers with Durak or Battleship
 * private state, or ignores the request. The client side debounces repeats and only asks when its
 * local copy shows the player seated but still missing private data.
 */
package dev.prilalio.durakpp.network;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.battleship.BattleshipGame;
import dev.prilalio.durakpp.block.BlockEntityBattleshipTable;
import dev.prilalio.durakpp.block.BlockEntityMinoTable;
import dev.prilalio.durakpp.game.CardGame;
import dev.prilalio.durakpp.game.CardPlayer;
import dev.prilalio.durakpp.platform.ClientPlatform;
import dev.prilalio.durakpp.platform.multiver.PlayerShim;

import io.netty.buffer.Unpooled;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class C2SPrivateTableStatePacket {
    public static final class_2960 ID = Mino.id("private_table_state_request");

    private C2SPrivateTableStatePacket() {}

    public static void handleC2S(MinecraftServer server, class_3222 player, class_2540 buf) {
        // The request carries only the position, which must fill exactly eight bytes; any other
        // length throws before the read.
        if (buf.readableBytes() != 8) throw new IllegalArgumentException("invalid private-state request length");
        class_2338 pos = buf.method_10811();
        server.execute(() -> {
            class_3218 level = PlayerShim.serverLevel(player);
            if (!level.method_22340(pos)
                    || player.method_73189().method_1025(class_243.method_24953(pos)) > 64.0) return;
            class_2586 hostEntity = level.method_8321(pos);
            if (hostEntity instanceof BlockEntityMinoTable table) {
                // A reply goes out only when the table has a game and the game's lookup by this
                // player's UUID returns a player; otherwise nothing is sent.
                if (table.game != null && table.game.deAmputate(player.method_5667()) != null) {
                    S2CPrivateTableStatePacket.sendDurak(player, pos, table.game);
                }
                return;
            }
            if (hostEntity instanceof BlockEntityBattleshipTable battleshipTable) {
                BattleshipGame.Side side = battleshipTable.sideOf(player.method_5667());
                // A null side means the player holds no side at this Battleship table, so nothing
                // is sent; the reply also carries the table's stateRevision.
                if (side != null) {
                    S2CPrivateTableStatePacket.sendBattleship(player, pos, battleshipTable.game, side, battleshipTable.stateRevision);
                }
            }
        });
    }

    public static final class Client {
        /**
         * Debounce state shared by every request from this client: the last position asked for and
         * when it was sent.
         */
        private static class_2338 lastRequestPos;
        private static long lastRequestNanos;

        private Client() {}

        public static void request(class_2338 pos) {
            long now = System.nanoTime();
            // A repeat for the same position within 250 ms is dropped, so requests at 0 and 100 ms
            // send once. A different position is sent at once.
            if (pos.equals(lastRequestPos) && now - lastRequestNanos < 250_000_000L) return;
            lastRequestPos = pos.method_10062();
            lastRequestNanos = now;
            class_2540 buf = new class_2540(Unpooled.buffer());
            buf.method_10807(pos);
            ClientPlatform.sendPacketToServer(ID, buf);
        }

        /** Request only for a seated player whose hand is still redacted; returns true when sent. */
        public static boolean requestDurakIfSeated(class_2338 pos, CardGame game) {
            var client = class_310.method_1551();
            CardPlayer viewer = client.field_1724 == null || game == null
                    ? null : game.deAmputate(client.field_1724.method_5667());
            // Returns false without sending unless the local player is found in the game with a
            // hand that is still redacted.
            if (viewer == null || !viewer.isHandRedacted()) return false;
            request(pos);
            return true;
        }

        /** Request only for a seated player that lacks its private Battleship fleet; returns true when sent. */
        public static boolean requestBattleshipIfSeated(class_2338 pos, BlockEntityBattleshipTable table) {
            var client = class_310.method_1551();
            if (client.field_1724 == null || table.sideOf(client.field_1724.method_5667()) == null
                    || table.hasPrivateFleet(client.field_1724.method_5667())) return false;
            request(pos);
            return true;
        }
    }
}

/*
 * Carries a board-game table command from client to server as a block position followed by an int
 * action code. Client.send writes the two values. handleC2S checks the length and the action code
 * on the network thread, then schedules the rest on the server thread. There it checks that the
 * chunk is loaded and the player is in reach, accepts five table types, applies the admin,
 * rate-limit and wager gates, and calls the matching table method with the player's UUID.
 */
package dev.prilalio.durakpp.network;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.block.BlockEntityBattleshipTable;
import dev.prilalio.durakpp.block.BlockEntityCheckersTable;
import dev.prilalio.durakpp.block.BlockEntityChessTable;
import dev.prilalio.durakpp.block.BlockEntityGoTable;
import dev.prilalio.durakpp.block.BlockEntityGomokuTable;
import dev.prilalio.durakpp.block.WagerTable;
import dev.prilalio.durakpp.platform.ClientPlatform;
import dev.prilalio.durakpp.platform.multiver.AdminAccess;
import dev.prilalio.durakpp.platform.multiver.PlayerShim;

import io.netty.buffer.Unpooled;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class C2SBoardControlPacket {
    public static final class_2960 ID = Mino.id("board_control");
    /**
     * The wire carries only this int, so the codes must stay unique and unchanged between client
     * and server.
     */
    public static final int LEAVE = 0;
    public static final int PASS = 1;
    public static final int CYCLE_SIZE = 2;
    public static final int RESTART = 3;
    public static final int CYCLE_PROMOTION = 4;
    public static final int START = 5;
    public static final int STOP = 6;
    public static final int RESET_SEATS = 7;
    public static final int SURRENDER = 8;
    public static final int ADMIN_RESET = 9;
    public static final int BATTLESHIP_ROTATE = 10;
    public static final int BATTLESHIP_RESET_FLEET = 11;
    public static final int CYCLE_GOMOKU_RULE = 12;
    public static final int CYCLE_GO_KOMI = 13;

    private C2SBoardControlPacket() {}

    public static void handleC2S(MinecraftServer server, class_3222 player, class_2540 packet) {
        // 12 bytes is an 8-byte packed position plus a 4-byte int; any shorter or longer payload
        // is rejected before reading.
        if (packet.readableBytes() != 12) {
            throw new IllegalArgumentException("invalid board-control length");
        }
        // The read order must match the write order in Client.send: position first, then action.
        final class_2338 pos = packet.method_10811();
        final int action = packet.readInt();
        // Both exceptions are thrown before anything is scheduled, so a malformed packet never
        // reaches the world.
        if (!SecurityPolicy.boardAction(action)) throw new IllegalArgumentException("invalid board action");
        // All world access is deferred to the server thread, because this method runs where the
        // packet was decoded.
        server.execute(() -> {
            final class_3218 level = PlayerShim.serverLevel(player);
            // Unloaded positions are dropped silently. 64.0 is compared against a squared distance
            // from the block centre, which means a reach of 8 blocks.
            if (!level.method_22340(pos) || player.method_73189().method_1025(class_243.method_24953(pos)) > 64.0D) return;
            final class_2586 blockEntity = level.method_8321(pos);
            final boolean supportedTable =
                    blockEntity instanceof BlockEntityGomokuTable
                            || blockEntity instanceof BlockEntityGoTable
                            || blockEntity instanceof BlockEntityCheckersTable
                            || blockEntity instanceof BlockEntityChessTable
                            || blockEntity instanceof BlockEntityBattleshipTable;
            // Any other block entity at the position is ignored without any message.
            if (!supportedTable) return;
            // The admin check runs before the rate limiter, so a non-admin always receives the
            // denial message.
            if (action == ADMIN_RESET && !AdminAccess.isAdmin(player)) {
                PlayerShim.sendSystemMessage(player, class_2561.method_43471("gui.durakpp.admin.denied"));
                return;
            }
            // START, STOP, RESET_SEATS, ADMIN_RESET and RESTART pass through C2SPacketGuard with
            // the player, the packet id, the position and 2000L; if it refuses, nothing happens.
            if ((action == START || action == STOP || action == RESET_SEATS || action == ADMIN_RESET || action == RESTART)
                    && !C2SPacketGuard.allowSlowAction(player, ID, pos, 2000L)) {
                return;
            }
            // Wager readiness gates only START, and only for tables that implement WagerTable.
            if (action == START && blockEntity instanceof WagerTable wagerTable && !wagerTable.wagersReady()) {
                PlayerShim.sendSystemMessage(player, class_2561.method_43471("game.durakpp.wager.not_ready"));
                return;
            }
            // Each table type accepts its own subset of actions; anything else falls into default
            // and does nothing, for example PASS sent to a chess table.
            if (blockEntity instanceof BlockEntityGomokuTable table) {
                switch (action) {
                    case LEAVE -> table.leave(player.method_5667());
                    case RESTART -> table.restart(player.method_5667());
                    case START -> table.start(player.method_5667());
                    case STOP -> table.stop(player.method_5667());
                    case RESET_SEATS -> table.resetSeats(player.method_5667());
                    case SURRENDER -> table.surrender(player.method_5667());
                    // adminReset takes no player UUID, because the admin check above has already
                    // authorised it.
                    case ADMIN_RESET -> table.adminReset();
                    case CYCLE_GOMOKU_RULE -> table.cycleWinRule(player.method_5667());
                    default -> {}
                }
            } else if (blockEntity instanceof BlockEntityGoTable goTable) {
                switch (action) {
                    case LEAVE -> goTable.leave(player.method_5667());
                    case PASS -> goTable.pass(player.method_5667());
                    case CYCLE_SIZE -> goTable.cycleSize(player.method_5667());
                    case RESTART -> goTable.restart(player.method_5667());
                    case START -> goTable.start(player.method_5667());
                    case STOP -> goTable.stop(player.method_5667());
                    case RESET_SEATS -> goTable.resetSeats(player.method_5667());
                    case SURRENDER -> goTable.surrender(player.method_5667());
                    case ADMIN_RESET -> goTable.adminReset();
                    // Komi cycling exists only for Go tables.
                    case CYCLE_GO_KOMI -> goTable.cycleKomi(player.method_5667());
                    default -> {}
                }
            } else if (blockEntity instanceof BlockEntityCheckersTable checkersTable) {
                switch (action) {
                    case LEAVE -> checkersTable.leave(player.method_5667());
                    case RESTART -> checkersTable.restart(player.method_5667());
                    case START -> checkersTable.start(player.method_5667());
                    case STOP -> checkersTable.stop(player.method_5667());
                    case RESET_SEATS -> checkersTable.resetSeats(player.method_5667());
                    case SURRENDER -> checkersTable.surrender(player.method_5667());
                    case ADMIN_RESET -> checkersTable.adminReset();
                    default -> {}
                }
            } else if (blockEntity instanceof BlockEntityChessTable chessTable) {
                switch (action) {
                    case LEAVE -> chessTable.leave(player.method_5667());
                    case RESTART -> chessTable.restart(player.method_5667());
                    case CYCLE_PROMOTION -> chessTable.cyclePromotion(player.method_5667());
                    case START -> chessTable.start(player.method_5667());
                    case STOP -> chessTable.stop(player.method_5667());
                    case RESET_SEATS -> chessTable.resetSeats(player.method_5667());
                    case SURRENDER -> chessTable.surrender(player.method_5667());
                    case ADMIN_RESET -> chessTable.adminReset();
                    default -> {}
                }
            } else if (blockEntity instanceof BlockEntityBattleshipTable battleshipTable) {
                switch (action) {
                    case LEAVE -> battleshipTable.leave(player.method_5667());
                    case START -> battleshipTable.start(player.method_5667());
                    case STOP -> battleshipTable.stop(player.method_5667());
                    case RESET_SEATS -> battleshipTable.resetSeats(player.method_5667());
                    case SURRENDER -> battleshipTable.surrender(player.method_5667());
                    case ADMIN_RESET -> battleshipTable.adminReset();
                    // Fleet rotation and fleet reset exist only for battleship tables.
                    case BATTLESHIP_ROTATE -> battleshipTable.rotateFleet(player.method_5667());
                    case BATTLESHIP_RESET_FLEET -> battleshipTable.resetFleet(player.method_5667());
                    default -> {}
                }
            }
        });
    }

    public static final class Client {
        /**
         * No checks happen here; the server rejects unknown actions and wrong lengths.
         */
        public static void send(class_2338 pos, int action) {
            final class_2540 packet = new class_2540(Unpooled.buffer());
            packet.method_10807(pos);
            packet.method_53002(action);
            ClientPlatform.sendPacketToServer(ID, packet);
        }
    }
}

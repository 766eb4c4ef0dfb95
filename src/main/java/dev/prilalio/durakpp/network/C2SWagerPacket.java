/*
 * Handles a player's request to put a stake into a wager table's pot or take it back, along with
 * the client helpers that encode those requests. The payload layout is a block position, then an
 * optional action byte, then a slot number that only the slot deposit carries. handleC2S checks
 * the layout on the receiving thread and throws on a bad one. It then hands the world work to the
 * server thread, which validates the table and the player and applies the action. Any action that
 * reaches a pot operation ends with a wager sync and a chat message built from the result.
 */
package dev.prilalio.durakpp.network;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.block.WagerTable;
import dev.prilalio.durakpp.platform.ClientPlatform;
import dev.prilalio.durakpp.platform.multiver.PlayerShim;
import dev.prilalio.durakpp.wager.TableWagerPot;
import dev.prilalio.durakpp.wager.WagerPolicy;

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

public final class C2SWagerPacket {

    public static final class_2960 ID = Mino.id("wager");
    private static final int REFUND = 0;
    private static final int DEPOSIT_SLOT = 1;
    private static final int LEGACY_TOGGLE_HAND = 2;

    private C2SWagerPacket() {
    }

    public static void handleC2S(MinecraftServer server, class_3222 player, class_2540 payload) {
        int payloadLength = payload.readableBytes();
        // The bounds fit an 8-byte position alone (the toggle form), plus one action byte, plus a
        // slot number that takes up to five bytes: 8 + 1 + 5 = 14.
        if (payloadLength < 8 || payloadLength > 14) {
            throw new IllegalArgumentException("invalid wager payload length");
        }
        class_2338 pos = payload.method_10811();
        // A bare position has no action byte and falls back to the toggle.
        int action = payload.readableBytes() > 0 ? payload.readUnsignedByte() : LEGACY_TOGGLE_HAND;
        // -1 marks a slot deposit that sent no slot; it is still passed on and tested by
        // SecurityPolicy.inventorySlot.
        int inventorySlot = action == DEPOSIT_SLOT && payload.readableBytes() > 0 ? payload.method_10816() : -1;
        // Also rejects trailing bytes, so a refund or toggle that carries a slot number fails
        // here.
        if (action < REFUND || action > LEGACY_TOGGLE_HAND || payload.readableBytes() != 0) {
            throw new IllegalArgumentException("invalid wager action");
        }
        // World and table state are only touched inside this task on the server thread; every
        // failed check there returns quietly, with no sync and no message.
        server.execute(() -> {
            class_3218 level = PlayerShim.serverLevel(player);
            if (!level.method_22340(pos) || player.method_73189().method_1025(class_243.method_24953(pos)) > 64.0) {
                return;
            }
            class_2586 blockEntity = level.method_8321(pos);
            if (!(blockEntity instanceof WagerTable table) || table.wagerGameActive() || !table.wagerPlayers().contains(player.method_5667())) {
                return;
            }
            TableWagerPot.Result result;
            if (action == REFUND) {
                result = table.wagerPot().refundOne(level, pos, player.method_5667());
            } else if (action == DEPOSIT_SLOT) {
                // A disabled table still answers with a DISABLED message, but a slot rejected by
                // SecurityPolicy gets no reply at all.
                if (!table.wageringApplies()) {
                    result = TableWagerPot.Result.DISABLED;
                } else if (!SecurityPolicy.inventorySlot(inventorySlot)) {
                    return;
                } else {
                    result = table.wagerPot().depositInventorySlot(player, inventorySlot, table.wagerGameId(), WagerPolicy.get());
                }
            } else if (table.wagerPot().hasDeposit(player.method_5667())) {
                result = table.wagerPot().refundOne(level, pos, player.method_5667());
            } else if (!table.wageringApplies()) {
                result = TableWagerPot.Result.DISABLED;
            } else {
                result = table.wagerPot().deposit(player, table.wagerGameId(), WagerPolicy.get());
            }
            table.syncWagers();
            // The key comes from the result name in lower case, for example DISABLED gives
            // game.durakpp.wager.disabled; the policy's min and max are passed as message
            // arguments.
            PlayerShim.sendSystemMessage(player, class_2561.method_43469(
                    "game.durakpp.wager." + result.name().toLowerCase(),
                    WagerPolicy.get().min(),
                    WagerPolicy.get().max()));
        });
    }

    public static final class Client {

        /**
         * Sends only the position, which the server reads as LEGACY_TOGGLE_HAND.
         */
        public static void toggle(class_2338 pos) {
            class_2540 payload = new class_2540(Unpooled.buffer());
            payload.method_10807(pos);
            ClientPlatform.sendPacketToServer(ID,payload);
        }

        public static void refund(class_2338 pos) {
            class_2540 payload = new class_2540(Unpooled.buffer());
            payload.method_10807(pos);
            payload.method_52997(REFUND);
            ClientPlatform.sendPacketToServer(ID, payload);
        }

        public static void deposit(class_2338 pos, int inventorySlot) {
            class_2540 payload = new class_2540(Unpooled.buffer());
            payload.method_10807(pos);
            payload.method_52997(DEPOSIT_SLOT);
            payload.method_10804(inventorySlot);
            ClientPlatform.sendPacketToServer(ID, payload);
        }
    }
}

/*
 * Carries a card table's rules from client to server in a fixed byte layout. Client.sendC2S writes
 * the position and the six values, and handleC2S reads them back in the same order. The length and
 * the attack limit are checked on the network thread before anything is deferred, and the rules
 * reach the table only on the server thread. A throw before that hand-off goes to the caller's
 * receiver, which reports the payload as malformed.
 */
package dev.prilalio.durakpp.network;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.block.BlockEntityMinoTable;
import dev.prilalio.durakpp.game.CardGame;
import dev.prilalio.durakpp.game.TableRuleConfig;
import dev.prilalio.durakpp.platform.ClientPlatform;
import dev.prilalio.durakpp.platform.multiver.PlayerShim;

import io.netty.buffer.Unpooled;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * New rules for a card table: a block position, then the six switches in record order, with
 * maxAttackCards as one byte. Exactly 14 bytes.
 */
public final class C2STableRuleConfigPacket {
    public static final class_2960 ID = Mino.id("table_rule_config");

    private C2STableRuleConfigPacket() {}

    public static void handleC2S(MinecraftServer server, class_3222 player, class_2540 buf) {
        // The position is 8 bytes and each of the six values is one, so 8 + 6 = 14. Any other
        // length is refused before the first read.
        if (buf.readableBytes() != 14) throw new IllegalArgumentException("invalid rule-config length");
        class_2338 pos = buf.method_10811();
        boolean use52CardDeck = buf.readBoolean();
        // An unsigned byte reads as 0 to 255, so both 0 and values above the game's limit fail the
        // next check.
        int maxAttackCards = buf.readUnsignedByte();
        // The same range as TableRuleConfig.MAP_CODEC, so stored rules always encode.
        if (maxAttackCards < 1 || maxAttackCards > CardGame.MAX_ATTACK_CARDS) {
            throw new IllegalArgumentException("invalid attack card limit");
        }
        // Java evaluates arguments left to right, so these four reads fill allowThrowAfterTake,
        // allowOtherAttackers, lowestTrumpStarts and allowTransfer in the order sendC2S writes
        // them. Reordering either side silently swaps switches.
        TableRuleConfig rules = new TableRuleConfig(use52CardDeck, maxAttackCards, buf.readBoolean(),
                buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
        server.execute(() -> {
            class_3218 level = PlayerShim.serverLevel(player);
            // A squared distance over 64 means more than 8 blocks from the block's centre. An
            // unloaded or distant position drops the request without a reply.
            if (!level.method_22340(pos) || player.method_73189().method_1025(class_243.method_24953(pos)) > 64.0) return;
            // The table stores them only between games and only for a seated player, then syncs.
            if (level.method_8321(pos) instanceof BlockEntityMinoTable table) table.applyRules(player.method_5667(), rules);
        });
    }

    public static final class Client {
        private Client() {}

        public static void sendC2S(class_2338 pos, TableRuleConfig rules) {
            class_2540 buf = new class_2540(Unpooled.buffer(14));
            buf.method_10807(pos);
            buf.method_52964(rules.use52CardDeck());
            buf.method_52997(rules.maxAttackCards());
            buf.method_52964(rules.allowThrowAfterTake());
            buf.method_52964(rules.allowOtherAttackers());
            buf.method_52964(rules.lowestTrumpStarts());
            buf.method_52964(rules.allowTransfer());
            ClientPlatform.sendPacketToServer(ID, buf);
        }
    }
}

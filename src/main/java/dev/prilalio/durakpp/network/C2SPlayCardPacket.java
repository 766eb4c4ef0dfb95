package dev.prilalio.durakpp.network;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.block.BlockEntityMinoTable;
import dev.prilalio.durakpp.game.Card;
import dev.prilalio.durakpp.game.CardGame;
import dev.prilalio.durakpp.game.CardPlayer;
import dev.prilalio.durakpp.item.ItemHandCards;
import dev.prilalio.durakpp.platform.ClientPlatform;
import dev.prilalio.durakpp.platform.multiver.PlayerShim;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;

/**
 * A move at the card table: a block position, an action byte and, for PLAY only, the card as a suit
 * byte and a rank byte. The client names the card itself because only the client sorts its hand.
 */
public final class C2SPlayCardPacket {
    public static final class_2960 ID = Mino.id("play_card");
    public static final int PLAY = 0;
    public static final int PASS = 1;
    public static final int TAKE = 2;

    private C2SPlayCardPacket() {}

    public static void handleC2S(MinecraftServer server, class_3222 player, class_2540 buf) {
        // 11 bytes for PLAY (position, action, suit, rank), 9 for PASS and TAKE.
        if (buf.readableBytes() != 9 && buf.readableBytes() != 11) {
            throw new IllegalArgumentException("invalid play-card length");
        }
        class_2338 pos = buf.method_10811();
        int action = buf.readUnsignedByte();
        if (!SecurityPolicy.cardAction(action) || buf.readableBytes() != (action == PLAY ? 2 : 0)) {
            throw new IllegalArgumentException("invalid card action");
        }
        Card card = null;
        if (action == PLAY) {
            int suit = buf.readUnsignedByte(), rank = buf.readUnsignedByte();
            if (!SecurityPolicy.ordinal(suit, Card.Suit.values().length, false)
                    || !SecurityPolicy.ordinal(rank, Card.Rank.values().length, false)) {
                throw new IllegalArgumentException("invalid card");
            }
            card = new Card(Card.Suit.values()[suit], Card.Rank.values()[rank]);
        }
        Card played = card;
        server.execute(() -> {
            class_3218 level = PlayerShim.serverLevel(player);
            if (!level.method_22340(pos) || player.method_73189().method_1025(class_243.method_24953(pos)) > 64.0) return;
            class_2586 blockEntity = level.method_8321(pos);
            if (!(blockEntity instanceof BlockEntityMinoTable table)) return;
            UUID id = player.method_5667();
            if (action == PLAY) {
                table.playCard(id, played);
                return;
            }
            // Passing and taking are the same move to the game; the named one must still fit the
            // seat, so a stale "pass" never makes the defender take.
            if ((action == TAKE) != defending(table.game, id)) return;
            table.playNoCard(id);
        });
    }

    /** Whether the player is the defender of a bout that is being defended. */
    static boolean defending(CardGame game, UUID id) {
        return game != null && game.phase == CardGame.DurakPhase.DEFEND
                && game.defenderIndex >= 0 && game.defenderIndex < game.players.size()
                && game.players.get(game.defenderIndex).uuid.equals(id);
    }

    public static final class Client {
        private Client() {}

        /** Plays the card selected in the held hand; false when there is none to play. */
        public static boolean playSelected() {
            class_310 client = class_310.method_1551();
            if (client.field_1724 == null || client.field_1687 == null) return false;
            class_2338 pos = ItemHandCards.getHandCardGamePos(client.field_1724);
            if (pos == null || !(client.field_1687.method_8321(pos) instanceof BlockEntityMinoTable table)
                    || table.game == null
                    || !(table.game.deAmputate(client.field_1724.method_5667()) instanceof CardPlayer self)
                    || self.isHandRedacted() || self.hand.isEmpty()) {
                return false;
            }
            // The same order and clamping as the hand the player sees.
            List<Card> hand = new ArrayList<>(self.hand);
            hand.sort(Card::compareTo);
            int index = class_3532.method_15340(ItemHandCards.getClientHandIndex(client.field_1724), 0, hand.size() - 1);
            play(pos, hand.get(index));
            return true;
        }

        /** Passes, or takes when the local player defends, at the table at pos (a use on the pile). */
        public static void playNoCard(class_2338 pos) {
            class_310 client = class_310.method_1551();
            if (client.field_1724 == null || client.field_1687 == null) return;
            CardGame game = client.field_1687.method_8321(pos) instanceof BlockEntityMinoTable table ? table.game : null;
            send(pos, defending(game, client.field_1724.method_5667()) ? TAKE : PASS, null);
        }

        public static void play(class_2338 pos, Card card) {
            send(pos, PLAY, card);
        }

        private static void send(class_2338 pos, int action, Card card) {
            class_2540 buf = new class_2540(Unpooled.buffer(11));
            buf.method_10807(pos);
            buf.method_52997(action);
            if (card != null) {
                buf.method_52997(card.suit.ordinal());
                buf.method_52997(card.rank.ordinal());
            }
            ClientPlatform.sendPacketToServer(ID, buf);
        }
    }
}

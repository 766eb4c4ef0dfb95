/*
 * Carries state meant for a single player at a table: either a durak hand or one side's Battleship
 * fleet, tagged by a leading kind byte. Both senders write the kind, the block position and the
 * receiving player's UUID before their own fields, and the client reads those three first and then
 * dispatches on the kind. Each reader validates every field and rejects leftover bytes before
 * building an immutable list. Only then does it defer a task that looks up the block entity at the
 * position and applies the data, and only if the local player's UUID matches the one in the
 * payload.
 */
package dev.prilalio.durakpp.network;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.battleship.BattleshipGame;
import dev.prilalio.durakpp.block.BlockEntityBattleshipTable;
import dev.prilalio.durakpp.block.BlockEntityMinoTable;
import dev.prilalio.durakpp.game.Card;
import dev.prilalio.durakpp.game.CardGame;
import dev.prilalio.durakpp.platform.ServerPlatform;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;

/** Private table payload: a durak hand or the owner-only Battleship fleet. */
public final class S2CPrivateTableStatePacket {
    public static final class_2960 ID = Mino.id("private_table_state");
    /**
     * These kind tags are written as the first byte; the client ignores any other value.
     */
    private static final int DURAK = 0;
    private static final int BATTLESHIP = 1;
    /**
     * Hand-size bound shared by sender and reader: the sender skips a larger hand, and the reader
     * rejects a larger count.
     */
    private static final int MAX_DURAK_HAND = 52;

    private S2CPrivateTableStatePacket() {
    }

    public static void sendDurak(class_3222 player, class_2338 pos, CardGame game) {
        // Nothing is sent when game.deAmputate returns null for this player's id.
        if (game.deAmputate(player.method_5667()) == null) return;
        List<Card> hand = game.privateHand(player.method_5667());
        if (hand.size() > MAX_DURAK_HAND) return;
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_52997(DURAK);
        buf.method_10807(pos);
        buf.method_10797(player.method_5667());
        buf.method_53002(game.roundId);
        // After the header come the round id as an int, the card count, and then two bytes per
        // card, suit ordinal followed by rank ordinal. A three-card hand therefore ends with six
        // card bytes.
        buf.method_10804(hand.size());
        for (Card card : hand) {
            buf.method_52997(card.suit.ordinal());
            buf.method_52997(card.rank.ordinal());
        }
        ServerPlatform.sendPacketToPlayer(player, ID, buf);
    }

    public static void sendBattleship(class_3222 player, class_2338 pos, BattleshipGame game,
            BattleshipGame.Side side, int stateRevision) {
        List<Integer> fleet = game.privateFleet(side);
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_52997(BATTLESHIP);
        buf.method_10807(pos);
        buf.method_10797(player.method_5667());
        buf.method_52997(side.ordinal());
        buf.method_53002(stateRevision);
        // No count is written. The reader expects exactly 100 tokens, each at most 10, so a fleet
        // of any other length is dropped on arrival: too few runs out of bytes, and too many
        // leaves trailing bytes.
        for (int token : fleet) buf.method_52997(token);
        ServerPlatform.sendPacketToPlayer(player, ID, buf);
    }

    public static final class Client {
        private Client() {
        }

        public static void handleS2C(class_2540 buf) {
            try {
                int kind = buf.readUnsignedByte();
                class_2338 pos = buf.method_10811();
                UUID player = buf.method_10790();
                if (kind == DURAK) readDurak(buf, pos, player);
                else if (kind == BATTLESHIP) readBattleship(buf, pos, player);
            } catch (RuntimeException ignored) {
                // Malformed private state is dropped without touching a block entity.
            }
        }

        private static void readDurak(class_2540 buf, class_2338 pos, UUID expectedOwner) {
            int roundId = buf.readInt();
            int count = buf.method_10816();
            if (count < 0 || count > MAX_DURAK_HAND) return;
            ArrayList<Card> cards = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                int suit = buf.readUnsignedByte(), rank = buf.readUnsignedByte();
                // An ordinal past its enum's range rejects the whole hand rather than skipping one
                // card.
                if (suit >= Card.Suit.values().length || rank >= Card.Rank.values().length) return;
                cards.add(new Card(Card.Suit.values()[suit], Card.Rank.values()[rank]));
            }
            if (buf.readableBytes() != 0) return;
            class_310 client = class_310.method_1551();
            List<Card> privateHand = List.copyOf(cards);
            client.execute(() -> {
                // The owner check runs when the deferred task executes, so a payload for another
                // UUID, or one arriving while no player or level is present, changes nothing.
                if (client.field_1724 == null || !expectedOwner.equals(client.field_1724.method_5667())
                        || client.field_1687 == null) return;
                class_2586 raw = client.field_1687.method_8321(pos);
                if (raw instanceof BlockEntityMinoTable table)
                    table.applyPrivateHand(expectedOwner, roundId, privateHand);
            });
        }

        private static void readBattleship(class_2540 buf, class_2338 pos, UUID expectedOwner) {
            int ordinal = buf.readUnsignedByte();
            // The side ordinal is checked before the revision is read.
            if (ordinal >= BattleshipGame.Side.values().length) return;
            int stateRevision = buf.readInt();
            ArrayList<Integer> tokens = new ArrayList<>(100);
            for (int i = 0; i < 100; i++) {
                int token = buf.readUnsignedByte();
                if (token > 10) return;
                tokens.add(token);
            }
            if (buf.readableBytes() != 0) return;
            BattleshipGame.Side side = BattleshipGame.Side.values()[ordinal];
            class_310 client = class_310.method_1551();
            List<Integer> privateFleet = List.copyOf(tokens);
            client.execute(() -> {
                if (client.field_1724 == null || !expectedOwner.equals(client.field_1724.method_5667())
                        || client.field_1687 == null) return;
                class_2586 raw = client.field_1687.method_8321(pos);
                if (raw instanceof BlockEntityBattleshipTable table)
                    table.applyPrivateFleet(expectedOwner, side, stateRevision, privateFleet);
            });
        }
    }
}

// The host's part, once: a stand-in server with its level and a stand-in client for Alice, the mod started
// from the entry points in fabric.mod.json, then Alice and Bob take a turn at a card table and a chess table.
package example;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.block.BlockEntityChessTable;
import dev.prilalio.durakpp.block.BlockEntityMinoTable;
import dev.prilalio.durakpp.chess.ChessGame;
import dev.prilalio.durakpp.game.Card;
import dev.prilalio.durakpp.game.CardGame;
import dev.prilalio.durakpp.game.CardPlayer;
import dev.prilalio.durakpp.network.C2SBoardControlPacket;
import dev.prilalio.durakpp.network.C2SPlayCardPacket;
import dev.prilalio.durakpp.platform.RawPayload;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

public final class Example {
    private static final class_2338 CARD_TABLE = new class_2338(1, 0, 1);
    private static final class_2338 CHESS_TABLE = new class_2338(4, 0, 1);

    private Example() {}

    public static void main(String[] args) {
        // The loader starts the mod: its main entry points on the server, its client ones on the client.
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(MinecraftServer::bootstrap);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(class_310::bootstrap);
        class_310 client = class_310.method_1551();
        MinecraftServer server = new MinecraftServer();
        server.start();
        class_3222 alice = client.join(server, "Alice");
        class_3222 bob = server.addPlayer("Bob");

        server.placeBlock(alice, CARD_TABLE, Mino.BLOCK_MINO_TABLE.get());
        server.placeBlock(alice, CHESS_TABLE, Mino.BLOCK_CHESS_TABLE.get());
        BlockEntityMinoTable cards = (BlockEntityMinoTable) server.method_30002().method_8321(CARD_TABLE);
        BlockEntityChessTable chess = (BlockEntityChessTable) server.method_30002().method_8321(CHESS_TABLE);
        tick(server, client);

        // Durak: both sit (each gets hand cards), Alice's next use starts, and whoever attacks plays a card.
        click(server, alice, CARD_TABLE, 0.5, 0.5);
        click(server, bob, CARD_TABLE, 0.5, 0.5);
        click(server, alice, CARD_TABLE, 0.5, 0.5);
        tick(server, client);
        tick(server, client);
        if (cards.isTurn(alice.method_5667())) {
            // Alice's use with her hand cards held plays the card selected in her hand.
            click(server, alice, CARD_TABLE, 0.5, 0.5);
        } else {
            // Bob's client sends the same packet for his lowest card; it arrives on his connection.
            List<Card> hand = new ArrayList<>(cards.game.privateHand(bob.method_5667()));
            hand.sort(Card::compareTo);
            class_2540 buf = new class_2540(Unpooled.buffer());
            buf.method_10807(CARD_TABLE);
            buf.method_52997(C2SPlayCardPacket.PLAY);
            buf.method_52997(hand.getFirst().suit.ordinal());
            buf.method_52997(hand.getFirst().rank.ordinal());
            ServerPlayNetworking.receive(bob, RawPayload.of(C2SPlayCardPacket.ID, buf));
        }
        tick(server, client);

        // Chess: the first to sit is white, the seat screen's START, then white plays e2-e4 by two clicks.
        click(server, alice, CHESS_TABLE, 1.0, 1.0);
        click(server, bob, CHESS_TABLE, 1.0, 1.0);
        C2SBoardControlPacket.Client.send(CHESS_TABLE, C2SBoardControlPacket.START);
        tick(server, client);
        click(server, alice, CHESS_TABLE, square(4), square(6));
        click(server, alice, CHESS_TABLE, square(4), square(4));
        server.tick(20);
        tick(server, client);

        for (class_3222 player : List.of(alice, bob)) {
            System.out.println(player.method_7334().name() + " was told: " + text(player.systemMessages())
                    + " and on screen: " + text(player.overlayMessages()));
        }
        CardGame game = cards.game;
        System.out.println("Card table seats: " + cards.getPlayersList().stream().map(seat -> seat.name).toList());
        System.out.println("  turn: " + game.players.get(game.currentPlayerIndex).name + ", trump " + game.trumpSuit
                + ", phase " + game.phase + ", deck " + game.deck.size());
        for (CardGame.AttackPair pair : game.table) {
            String attacker = server.method_3760().method_14602(pair.attacker()).method_7334().name();
            System.out.println("  on the table: " + pair.attack() + " from " + attacker
                    + (pair.defense() == null ? ", not beaten yet" : ", beaten by " + pair.defense()));
        }
        for (CardPlayer player : game.players) {
            System.out.println("  " + player.name + " holds " + player.hand.size() + " cards");
        }
        CardGame seen = ((BlockEntityMinoTable) client.field_1687.method_8321(CARD_TABLE)).game;
        System.out.println("  Alice's client sees on the table: "
                + seen.table.stream().map(CardGame.AttackPair::attack).toList());
        System.out.println("Chess table: white " + chess.whiteName + ", black " + chess.blackName
                + ", active " + chess.active + ", turn " + chess.game.turn());
        for (int y = 0; y < 8; y++) {
            StringBuilder row = new StringBuilder("  ");
            for (int x = 0; x < 8; x++) row.append(symbol(chess.game.at(x, y)));
            System.out.println(row);
        }
    }

    /** A use of the block top at (x, z) from pos: the local client's side (for its player), then the server's. */
    private static void click(MinecraftServer server, class_3222 player, class_2338 pos, double x, double z) {
        class_2338 part = pos.method_34592((int) Math.floor(x), 0, (int) Math.floor(z));
        class_243 hit = new class_243(pos.method_10263() + x, pos.method_10264() + 1.0, pos.method_10260() + z);
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && client.field_1724.method_5667().equals(player.method_5667())) {
            client.field_1687.method_8320(part).method_55781(client.field_1687, client.field_1724,
                    new class_3965(hit, class_2350.field_11036, part, false));
        }
        server.useBlock(player, part, hit);
    }

    /** One server tick, then one client tick: what the server sent reaches the client. */
    private static void tick(MinecraftServer server, class_310 client) {
        server.tick();
        client.method_1574();
    }

    /** The middle of a chess square, as the table draws them: 8 squares of 0.23 from 0.08. */
    private static double square(int index) {
        return 0.08 + (index + 0.5) * 0.23;
    }

    private static char symbol(ChessGame.Piece piece) {
        if (piece == ChessGame.Piece.EMPTY) return '.';
        char letter = "KQRBNP".charAt(piece.type().ordinal());
        return piece.color() == ChessGame.Color.WHITE ? letter : Character.toLowerCase(letter);
    }

    private static List<String> text(List<class_2561> messages) {
        return messages.stream().map(class_2561::getString).toList();
    }
}

/*
 * Checks the chess engine: move legality from the start position, check leaving only one reply, a
 * mate the bot finds, promotion choice, and a codec round trip keeping en passant. Moves are
 * (fromX, fromY, toX, toY), with white's pawns starting on row 6; decode() parses row strings
 * through the game's codec with white to move.
 */
package dev.prilalio.durakpp.chess;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import dev.prilalio.durakpp.chess.ChessGame.Move;

import java.util.List;

import org.junit.jupiter.api.Test;

class ChessGameTest {

    @Test
    void legalMoveIsPlayedAndAnIllegalOneRefused() {
        var game = new ChessGame();
        // 16 pawn moves plus 4 knight moves from the start position.
        assertEquals(20, game.legalMoves().size());
        assertFalse(game.play(new Move(4, 6, 4, 3)), "a pawn cannot step three squares");
        assertTrue(game.play(new Move(4, 6, 4, 4)));
        assertEquals(ChessGame.Piece.WHITE_PAWN, game.at(4, 4));
        assertEquals(ChessGame.Color.BLACK, game.turn());
    }

    @Test
    void checkLeavesOnlyTheBlockAndTheBotFindsMate() {
        var check = new ChessGame();
        // e4 f6 Qh5+: the only legal reply is g6, blocking the diagonal.
        play(check, new Move(4, 6, 4, 4), new Move(5, 1, 5, 2), new Move(3, 7, 7, 3));
        assertTrue(check.inCheck(ChessGame.Color.BLACK));
        assertEquals(List.of(new Move(6, 1, 6, 2)), check.legalMoves());

        var mate = new ChessGame();
        // f3 e5 g4, after which black has Qh4 mate.
        play(mate, new Move(5, 6, 5, 5), new Move(4, 1, 4, 3), new Move(6, 6, 6, 4));
        var botMove = ChessBot.choose(mate);
        assertEquals(new Move(3, 0, 7, 4), botMove);
        assertTrue(mate.play(botMove));
        assertEquals(ChessGame.Outcome.BLACK_WINS, mate.outcome());
        assertTrue(mate.legalMoves().isEmpty());
    }

    @Test
    void pawnOnTheLastRankPromotesToTheChosenPiece() {
        var game = decode(json("....k...", "P.......", "........", "........", "........", "........", "........", "....K..."));
        // The pawn at (0, 1) has one promoting step, offered once per promotion piece, giving four
        // moves.
        assertEquals(4, game.legalMoves().stream().filter(move -> move.fromX() == 0 && move.toY() == 0).count());
        assertTrue(game.play(new Move(0, 1, 0, 0, ChessGame.Promotion.ROOK)));
        assertEquals(ChessGame.Piece.WHITE_ROOK, game.at(0, 0));
    }

    @Test
    void codecRoundTripsAGameInProgress() {
        var game = new ChessGame();
        // e4 a6 e5 d5: black's two-square pawn step beside white's pawn on e5 makes the capture
        // (4,3) to (3,2) legal.
        play(game, new Move(4, 6, 4, 4), new Move(0, 1, 0, 2), new Move(4, 4, 4, 3), new Move(3, 1, 3, 3));
        var encoded = ChessGame.CODEC.encodeStart(JsonOps.INSTANCE, game).getOrThrow();
        var copy = decode(encoded);
        assertEquals(encoded, ChessGame.CODEC.encodeStart(JsonOps.INSTANCE, copy).getOrThrow());
        assertTrue(copy.legalMoves().contains(new Move(4, 3, 3, 2)), "en passant survives the round trip");
    }

    private static void play(ChessGame game, Move... moves) {
        // The message supplier names the move that failed to play.
        for (var move : moves) assertTrue(game.play(move), move::toString);
    }

    private static JsonElement json(String... rows) {
        var object = new JsonObject();
        var array = new JsonArray();
        for (var row : rows) array.add(row);
        object.add("rows", array);
        object.addProperty("turn", "white");
        return object;
    }

    private static ChessGame decode(JsonElement json) {
        return ChessGame.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow();
    }
}

/*
 * Checks the Russian checkers engine on a hand-built position: a capture hides every quiet move, a
 * multi-jump keeps the turn until it ends and crowns a man reaching row 0, and the codec keeps a
 * half-finished jump. Positions come from decode(), which parses eight row strings through the
 * game's own codec with white to move.
 */
package dev.prilalio.durakpp.checkers;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import dev.prilalio.durakpp.checkers.RussianCheckersGame.Move;
import dev.prilalio.durakpp.checkers.RussianCheckersGame.Piece;

import org.junit.jupiter.api.Test;

class RussianCheckersGameTest {
    // White man at (1,4) must jump (2,3) and then (4,1), crowning on row 0; the man at (6,5)
    // could step quietly but may not.
    private static final String[] JUMP = {
        "........", "....b...", ".......b", "..b.....", ".w......", "......w.", "........", "........"};

    @Test
    void captureIsForcedAndAMultiJumpCrownsOnTheFarRank() {
        var game = decode(JUMP);
        assertTrue(game.legalMoves().stream().allMatch(Move::capture), "quiet moves are hidden by a capture");
        // Move fields are (fromX, fromY, toX, toY, capturedX, capturedY): from (1,4) over (2,3) to
        // (3,2).
        assertEquals(new Move(1, 4, 3, 2, 2, 3), CheckersBot.choose(game), "the bot takes the only capture");
        // A quiet step, marked by -1 capture coordinates, is refused while a capture exists.
        assertFalse(game.play(new Move(6, 5, 5, 4, -1, -1)));
        assertTrue(game.play(new Move(1, 4, 3, 2, 2, 3)));
        assertEquals(Piece.EMPTY, game.at(2, 3), "the captured man is removed at once");
        assertEquals(RussianCheckersGame.Color.WHITE, game.turn(), "the jump goes on");
        // The landing square (3, 2) gives index 2 * 8 + 3 = 19: only that piece may move until the
        // jump ends.
        assertEquals(2 * 8 + 3, game.forcedIndex());
        assertTrue(game.play(new Move(3, 2, 5, 0, 4, 1)));
        assertEquals(Piece.WHITE_KING, game.at(5, 0));
        assertEquals(RussianCheckersGame.Color.BLACK, game.turn());
        // Once the jump is finished no piece is forced, shown as -1.
        assertEquals(-1, game.forcedIndex());
    }

    @Test
    void codecRoundTripsAGameInTheMiddleOfAJump() {
        var game = decode(JUMP);
        game.play(new Move(1, 4, 3, 2, 2, 3));
        var encoded = RussianCheckersGame.CODEC.encodeStart(JsonOps.INSTANCE, game).getOrThrow();
        var copy = RussianCheckersGame.CODEC.parse(JsonOps.INSTANCE, encoded).getOrThrow();
        assertEquals(encoded, RussianCheckersGame.CODEC.encodeStart(JsonOps.INSTANCE, copy).getOrThrow());
        // Equal legal moves show the forced continuation survived the round trip.
        assertEquals(game.legalMoves(), copy.legalMoves());
    }

    /**
     * Each string is one row, from y = 0 at the top, and each character one x.
     */
    private static RussianCheckersGame decode(String... rows) {
        var object = new JsonObject();
        var array = new JsonArray();
        for (var row : rows) array.add(row);
        object.add("rows", array);
        object.addProperty("turn", "white");
        return RussianCheckersGame.CODEC.parse(JsonOps.INSTANCE, object).getOrThrow();
    }
}

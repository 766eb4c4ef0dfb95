/*
 * Plays a fixed 9x9 opening into a ko position and checks capture, ko, suicide and the bot's move.
 * It also checks the two-pass ending with scoring, and a codec round trip that keeps the ko.
 */
package dev.prilalio.durakpp.go;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.serialization.JsonOps;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class GoGameTest {

	@Test
	void captureKoAndSuicide() {
		var game = koPosition();
		assertEquals(1, game.captures(GoColor.BLACK));
		assertEquals(Optional.empty(), game.stoneAt(1, 1), "the white stone was captured");
		assertEquals(GoMoveResult.Status.KO, game.play(1, 1).status(), "retaking at once repeats the board");
		// (0,0) touches only black's (1,0) and (0,1), so a white stone there would have no
		// liberty.
		assertEquals(GoMoveResult.Status.SUICIDE, game.play(0, 0).status());
		assertEquals(GoColor.WHITE, game.currentPlayer(), "refused moves keep the turn");
		var botMove = GoBot.chooseMove(game);
		assertTrue(game.copy().play(botMove.x(), botMove.y()).accepted());
	}

	@Test
	void twoPassesEndTheGameAndScoreTerritoryCapturesAndKomi() {
		var game = koPosition();
		assertEquals(GoMoveResult.Status.PASSED, game.pass().status());
		assertEquals(GoMoveResult.Status.GAME_FINISHED, game.pass().status());
		assertTrue(game.isFinished());
		var score = game.score();
		assertEquals(2, score.territory(GoColor.BLACK), "the two eyes at (0,0) and (1,1)");
		// Black gets 2 territory plus 1 capture = 3.0; white gets only the 6.5 komi and wins.
		assertEquals(3.0, score.score(GoColor.BLACK));
		assertEquals(6.5, score.score(GoColor.WHITE));
		assertEquals(Optional.of(GoColor.WHITE), score.winner());
	}

	@Test
	void codecRoundTripsAGameInProgress() {
		var game = koPosition();
		var encoded = GoGame.CODEC.encodeStart(JsonOps.INSTANCE, game).getOrThrow();
		var copy = GoGame.CODEC.parse(JsonOps.INSTANCE, encoded).getOrThrow();
		assertEquals(encoded, GoGame.CODEC.encodeStart(JsonOps.INSTANCE, copy).getOrThrow());
		assertEquals(GoMoveResult.Status.KO, copy.play(1, 1).status(), "the ko survives the round trip");
	}

	/** Black has just taken the white stone at (1,1) by playing (2,1); white is to move. */
	private static GoGame koPosition() {
		var game = new GoGame(GoGame.SIZE_9, 6.5);
		// Moves alternate starting with black. White's (1,1) is enclosed by black's (1,0), (0,1),
		// (1,2) and (2,1), so the last move captures it, leaving black's (2,1) with (1,1) as its
		// only liberty.
		int[][] moves = { { 1, 0 }, { 2, 0 }, { 0, 1 }, { 2, 2 }, { 1, 2 }, { 3, 1 }, { 8, 8 }, { 1, 1 }, { 2, 1 } };
		for (int[] move : moves) {
			assertEquals(GoMoveResult.Status.PLACED, game.play(move[0], move[1]).status());
		}
		return game;
	}
}

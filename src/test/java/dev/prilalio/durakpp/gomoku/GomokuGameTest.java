package dev.prilalio.durakpp.gomoku;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.serialization.JsonOps;

import dev.prilalio.durakpp.gomoku.GomokuGame.WinRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class GomokuGameTest {

	@Test
	void exactlyFiveRefusesAnOverlineThatAtLeastFiveAccepts() {
		// Black fills (4,7) between four and one black stones: a line of six.
		var exactly = board(WinRule.EXACTLY_FIVE, "BBBB.B");
		exactly.play(4, 7);
		assertFalse(exactly.isFinished());
		var atLeast = board(WinRule.AT_LEAST_FIVE, "BBBB.B");
		atLeast.play(4, 7);
		assertEquals(Optional.of(GomokuGame.Stone.BLACK), atLeast.winner());
		// A line of exactly five wins under both rules; the bot finds it.
		var five = board(WinRule.EXACTLY_FIVE, "BBBB..");
		assertEquals(new GomokuBot.Move(4, 7), GomokuBot.chooseMove(five));
		five.play(4, 7);
		assertEquals(GomokuGame.GameStatus.BLACK_WON, five.status());
	}

	@Test
	void codecRoundTripsAGameInProgress() {
		var game = board(WinRule.EXACTLY_FIVE, "BBBB.B");
		var encoded = GomokuGameCodec.CODEC.encodeStart(JsonOps.INSTANCE, game).getOrThrow();
		assertEquals(game, GomokuGameCodec.CODEC.parse(JsonOps.INSTANCE, encoded).getOrThrow());
	}

	/** Row 7 starts with the given cells; white stones stand apart on row 0, one per black stone. */
	private static GomokuGame board(WinRule rule, String row7) {
		long blacks = row7.chars().filter(c -> c == 'B').count();
		var rows = new ArrayList<String>();
		for (int y = 0; y < GomokuGame.BOARD_SIZE; y++) {
			String row = y == 7 ? row7 : y == 0 ? "W.".repeat((int) blacks) : "";
			rows.add(row + ".".repeat(GomokuGame.BOARD_SIZE - row.length()));
		}
		return GomokuGame.fromRows(rule, List.copyOf(rows));
	}
}

/*
 * Picks a move for the side to play with a one-ply greedy search. chooseMove tries each empty
 * cell. A cell that wins at once on a copied game is returned straight away. Any other cell is
 * rated for both sides by scorePoint, which uses count to measure adjacent stones and openEnd to
 * test the cell past each run.
 */
package dev.prilalio.durakpp.gomoku;

public final class GomokuBot {
	private static final int[][] DIRECTIONS = { { 1, 0 }, { 0, 1 }, { 1, 1 }, { 1, -1 } };

	private GomokuBot() {
	}

	public static Move chooseMove(GomokuGame game) {
		if (game.isFinished()) {
			return null;
		}
		if (game.moveCount() == 0) {
			// The first stone goes to the centre, (7, 7) on the 15-cell board.
			return new Move(GomokuGame.BOARD_SIZE / 2, GomokuGame.BOARD_SIZE / 2);
		}

		GomokuGame.Stone own = game.currentPlayer();
		GomokuGame.Stone enemy = own.otherPlayer();
		Move best = null;
		long bestScore = Long.MIN_VALUE;

		for (int y = 0; y < GomokuGame.BOARD_SIZE; y++) {
			for (int x = 0; x < GomokuGame.BOARD_SIZE; x++) {
				if (game.stoneAt(x, y) != GomokuGame.Stone.EMPTY) {
					continue;
				}
				// The trial move is made on a copy so the real game is untouched; the copy's mover
				// is own, so any winner it reports comes from this move.
				GomokuGame copy = game.copy();
				copy.play(x, y);
				if (copy.isFinished() && copy.winner().orElse(null) == own) {
					return new Move(x, y);
				}

				// Blocking the opponent weighs more than extending own lines; central cells are preferred.
				long score = scorePoint(game, x, y, own) * 3L
						+ scorePoint(game, x, y, enemy) * 4L
						- Math.abs(x - GomokuGame.BOARD_SIZE / 2)
						- Math.abs(y - GomokuGame.BOARD_SIZE / 2);
				// Deterministic pseudo-random tie-breaker in the low bits.
				score = score * 1024L + Math.floorMod(x * 31 + y * 17 + game.moveCount() * 13, 997);
				// The tie-break term lies in 0..996, below 1024, so it only orders cells with
				// equal weighted scores; a one-point gap in that score outweighs it.
				if (score > bestScore) {
					bestScore = score;
					best = new Move(x, y);
				}
			}
		}

		// Non-null here, because an unfinished game always has an empty cell.
		return best;
	}

	private static int scorePoint(GomokuGame game, int x, int y, GomokuGame.Stone stone) {
		int best = 0;
		for (int[] d : DIRECTIONS) {
			int forward = count(game, x, y, d[0], d[1], stone);
			int backward = count(game, x, y, -d[0], -d[1], stone);
			int run = 1 + forward + backward;
			int open = openEnd(game, x, y, d[0], d[1], forward) + openEnd(game, x, y, -d[0], -d[1], backward);
			// Example: a run of 3 with both far ends empty scores 27*10 + 2*7 = 284, while any run
			// of WIN_LENGTH or more jumps to 100000.
			int value = run >= GomokuGame.WIN_LENGTH ? 100_000 : run * run * run * 10 + open * 7;
			best = Math.max(best, value);
		}
		return best;
	}

	private static int count(GomokuGame game, int x, int y, int dx, int dy, GomokuGame.Stone stone) {
		int result = 0;
		for (int px = x + dx, py = y + dy; game.isInside(px, py) && game.stoneAt(px, py) == stone; px += dx, py += dy) {
			result++;
		}
		return result;
	}

	private static int openEnd(GomokuGame game, int x, int y, int dx, int dy, int run) {
		// Steps one cell past the run, so a run of 2 tests the cell three steps out.
		int px = x + dx * (run + 1);
		int py = y + dy * (run + 1);
		return game.isInside(px, py) && game.stoneAt(px, py) == GomokuGame.Stone.EMPTY ? 1 : 0;
	}

	public record Move(int x, int y) {
	}
}

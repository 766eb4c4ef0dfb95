/*
 * Chooses a stone placement for the side to move by trying each empty point on a copy of the game
 * and keeping the highest heuristic score, or returns null when the game is over or a placement is
 * not worth it. An empty board gets the centre point. Otherwise points within two steps of a stone
 * are searched first, and the whole board only when none of them is legal. A hash of the board
 * string feeds a tiebreak, so the same position always gives the same move.
 */
package dev.prilalio.durakpp.go;

/** 軽量なヒューリスティックによる Go 打ち手選択器。 */
public final class GoBot {
	private GoBot() {
	}

	public static Move chooseMove(GoGame game) {
		if (game.isFinished()) {
			return null;
		}

		int size = game.size();
		String boardKey = game.boardString();
		// Only an all-empty board reaches here, so the centre is taken without search: size 19
		// gives (9,9) and size 9 gives (4,4).
		if (boardKey.chars().allMatch(c -> c == '.')) {
			return new Move(size / 2, size / 2);
		}

		int boardHash = boardKey.hashCode();
		Move nearbyMove = chooseMove(game, boardHash, true);
		Move best = nearbyMove != null ? nearbyMove : chooseMove(game, boardHash, false);
		// When the opponent has just passed, a move that does not raise this player's score lead
		// gives null instead.
		if (best != null && game.consecutivePasses() == 1 && !improvesScore(game, best)) {
			return null;
		}
		return best;
	}

	private static Move chooseMove(GoGame game, int boardHash, boolean nearbyOnly) {
		int size = game.size();
		Move best = null;
		long bestScore = Long.MIN_VALUE;
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				if (game.stoneAt(x, y).isPresent()) {
					continue;
				}
				if (!nearbyOnly || hasNearbyStone(game, x, y)) {
					// Legality, including suicide and ko, is tested by playing on a copy, so the
					// real game is never changed here.
					GoGame copy = game.copy();
					GoMoveResult result = copy.play(x, y);
					if (!result.accepted()) {
						continue;
					}
					// Neighbours are counted on the board before the move, so stones this move
					// would capture still count as enemy contacts.
					int ownAdjacent = adjacent(game, x, y, game.currentPlayer());
					int enemyAdjacent = adjacent(game, x, y, game.currentPlayer().opponent());
					// For size 9 the centre (4,4) scores 9 and the corner (0,0) scores 9-8-8 = -7.
					int centrality = size - Math.abs(x * 2 - (size - 1)) - Math.abs(y * 2 - (size - 1));
					// One captured stone (10000) outweighs any mix of contacts and centrality,
					// which stay below 500.
					long score = result.capturedStones() * 10000L
						+ enemyAdjacent * 80L
						+ ownAdjacent * 30L
						+ centrality;
					// The tiebreak lies in 0..996, below the 1024 multiplier, so it only orders
					// equal base scores; floorMod keeps it non-negative for a negative hash. For
					// x=2, y=3 and hash 0 it is 173.
					score = score * 1024L + Math.floorMod(x * 43 + y * 29 + boardHash, 997);
					if (score > bestScore) {
						bestScore = score;
						best = new Move(x, y);
					}
				}
			}
		}
		return best;
	}

	/**
	 * Looks at the 5x5 square around the point, skipping the point itself.
	 */
	private static boolean hasNearbyStone(GoGame game, int x, int y) {
		for (int dy = -2; dy <= 2; dy++) {
			for (int dx = -2; dx <= 2; dx++) {
				if (dx == 0 && dy == 0) {
					continue;
				}
				int nx = x + dx;
				int ny = y + dy;
				if (game.isOnBoard(nx, ny) && game.stoneAt(nx, ny).isPresent()) {
					return true;
				}
			}
		}
		return false;
	}

	private static int adjacent(GoGame game, int x, int y, GoColor color) {
		int count = 0;
		if (x > 0 && game.stoneAt(x - 1, y).orElse(null) == color) {
			count++;
		}
		if (x + 1 < game.size() && game.stoneAt(x + 1, y).orElse(null) == color) {
			count++;
		}
		if (y > 0 && game.stoneAt(x, y - 1).orElse(null) == color) {
			count++;
		}
		if (y + 1 < game.size() && game.stoneAt(x, y + 1).orElse(null) == color) {
			count++;
		}
		return count;
	}

	/**
	 * Compares this player's score lead from GoGame.score() before and after the move; a rejected
	 * move counts as no gain.
	 */
	private static boolean improvesScore(GoGame game, Move move) {
		GoColor color = game.currentPlayer();
		double before = scoreAdvantage(game, color);
		GoGame copy = game.copy();
		if (!copy.play(move.x(), move.y()).accepted()) {
			return false;
		}
		return scoreAdvantage(copy, color) > before;
	}

	private static double scoreAdvantage(GoGame game, GoColor color) {
		GoScore score = game.score();
		return score.score(color) - score.score(color.opponent());
	}

	/** ボット着手候補を表します。 */
	public record Move(int x, int y) {
	}
}

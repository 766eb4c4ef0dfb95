/*
 * Holds the breakdown produced by GoGame.score(). winner() compares the two totals with
 * Double.compare and returns empty on an exact tie. margin() is their absolute difference: 20
 * against 14.5 gives black the win by 5.5.
 */
package dev.prilalio.durakpp.go;

import java.util.Optional;

/** {@link GoGame} の決定的スコアです。 */
public record GoScore(int blackTerritory, int whiteTerritory, int neutralPoints, int blackCaptures, int whiteCaptures, double komi,
	double blackScore, double whiteScore) {
	public int territory(GoColor color) {
		return color == GoColor.BLACK ? this.blackTerritory : this.whiteTerritory;
	}

	public int captures(GoColor color) {
		return color == GoColor.BLACK ? this.blackCaptures : this.whiteCaptures;
	}

	public double score(GoColor color) {
		return color == GoColor.BLACK ? this.blackScore : this.whiteScore;
	}

	public Optional<GoColor> winner() {
		// With the default komi of 6.5, two whole-number totals plus komi cannot tie.
		int compare = Double.compare(this.blackScore, this.whiteScore);
		if (compare == 0) {
			return Optional.empty();
		}
		return Optional.of(compare > 0 ? GoColor.BLACK : GoColor.WHITE);
	}

	public double margin() {
		return Math.abs(this.blackScore - this.whiteScore);
	}
}

/*
 * Pairs a move status with a captured-stone count, rejecting a null status or a negative count.
 * accepted() is true only for PLACED, PASSED and GAME_FINISHED. The other four statuses are
 * returned by GoGame for refused actions, which leave the board unchanged.
 */
package dev.prilalio.durakpp.go;

import java.util.Objects;

/** Go の着手またはパスの結果です。 */
public record GoMoveResult(Status status, int capturedStones) {
	public GoMoveResult {
		Objects.requireNonNull(status, "status");
		if (capturedStones < 0) {
			throw new IllegalArgumentException("capturedStones must not be negative");
		}
	}

	public boolean accepted() {
		return this.status == Status.PLACED || this.status == Status.PASSED || this.status == Status.GAME_FINISHED;
	}

	static GoMoveResult placed(int capturedStones) {
		return new GoMoveResult(Status.PLACED, capturedStones);
	}

	static GoMoveResult finished(int capturedStones) {
		return new GoMoveResult(Status.GAME_FINISHED, capturedStones);
	}

	/**
	 * Used for every status that carries no captures, including passes and refusals.
	 */
	static GoMoveResult of(Status status) {
		return new GoMoveResult(status, 0);
	}

	public enum Status {
		PLACED,
		PASSED,
		GAME_FINISHED,
		GAME_OVER,
		OUT_OF_BOUNDS,
		OCCUPIED,
		SUICIDE,
		KO
	}
}

/*
 * Models a 15x15 gomoku board stored as a row-major array and enforces turns, occupancy and a
 * five-in-a-row win under one of two rules. The board is the only primary state: the constructor
 * clones it, and restoreDerivedState recomputes move count, side to move and status from it,
 * rejecting impossible stone counts or winners. play then advances that state move by move and
 * checks only the lines through the placed stone. toRows and fromRows give a text form with one
 * symbol per cell, which the codec uses to persist games.
 */
package dev.prilalio.durakpp.gomoku;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

public final class GomokuGame {
	public static final int BOARD_SIZE = 15;
	public static final int WIN_LENGTH = 5;
	public static final int CELL_COUNT = BOARD_SIZE * BOARD_SIZE;

	private final WinRule winRule;
	private final Stone[] board;
	private Stone currentPlayer;
	private GameStatus status;
	private int moveCount;

	public GomokuGame(WinRule winRule) {
		this(winRule, emptyBoard());
	}

	private GomokuGame(WinRule winRule, Stone[] board) {
		this.winRule = Objects.requireNonNull(winRule, "winRule");
		if (board.length != CELL_COUNT) {
			throw new IllegalArgumentException("Expected " + CELL_COUNT + " cells, got " + board.length);
		}
		// The array is cloned so that later moves never write into the caller's array, including a
		// board handed over by copy().
		this.board = board.clone();
		restoreDerivedState();
	}

	private static Stone[] emptyBoard() {
		Stone[] board = new Stone[CELL_COUNT];
		Arrays.fill(board, Stone.EMPTY);
		return board;
	}

	public WinRule winRule() {
		return this.winRule;
	}

	public Stone currentPlayer() {
		return this.currentPlayer;
	}

	public GameStatus status() {
		return this.status;
	}

	public int moveCount() {
		return this.moveCount;
	}

	public boolean isFinished() {
		return this.status != GameStatus.IN_PROGRESS;
	}

	public Optional<Stone> winner() {
		return switch (this.status) {
			case BLACK_WON -> Optional.of(Stone.BLACK);
			case WHITE_WON -> Optional.of(Stone.WHITE);
			case IN_PROGRESS, DRAW -> Optional.empty();
		};
	}

	public boolean isInside(int x, int y) {
		return x >= 0 && x < BOARD_SIZE && y >= 0 && y < BOARD_SIZE;
	}

	/**
	 * Throws IndexOutOfBoundsException for off-board cells, so callers that probe edges test
	 * isInside first.
	 */
	public Stone stoneAt(int x, int y) {
		requireInside(x, y);
		return this.board[indexOf(x, y)];
	}

	/**
	 * Unmodifiable row-major list, where cell (x, y) sits at index y * BOARD_SIZE + x.
	 */
	public List<Stone> boardSnapshot() {
		return List.copyOf(Arrays.asList(this.board.clone()));
	}

	/**
	 * The copy is rebuilt through the constructor, so it re-derives its status from the cloned
	 * board and shares no mutable array.
	 */
	public GomokuGame copy() {
		return new GomokuGame(this.winRule, this.board);
	}

	public MoveResult play(int x, int y) {
		// Rejected moves leave the board, turn, count and status unchanged.
		if (isFinished()) {
			return MoveResult.rejected(MoveError.GAME_ALREADY_FINISHED, this.status);
		}
		if (!isInside(x, y)) {
			return MoveResult.rejected(MoveError.OUT_OF_BOUNDS, this.status);
		}

		int index = indexOf(x, y);
		if (this.board[index] != Stone.EMPTY) {
			return MoveResult.rejected(MoveError.CELL_OCCUPIED, this.status);
		}

		Stone placedStone = this.currentPlayer;
		this.board[index] = placedStone;
		this.moveCount++;

		// The win check runs before the draw check, so filling the last cell with a winning stone
		// counts as a win.
		if (isWinningMove(x, y, placedStone)) {
			this.status = placedStone == Stone.BLACK ? GameStatus.BLACK_WON : GameStatus.WHITE_WON;
		} else if (this.moveCount == CELL_COUNT) {
			this.status = GameStatus.DRAW;
		}

		// The turn flips even when the move ends the game; any later move is rejected by the
		// finished check.
		this.currentPlayer = placedStone.otherPlayer();
		return MoveResult.accepted(placedStone, this.status);
	}

	/**
	 * Each axis adds the stones on both sides of (x, y) to the placed one. Example: joining runs
	 * of 2 and 3 gives 6, which wins under AT_LEAST_FIVE but not under EXACTLY_FIVE.
	 */
	private boolean isWinningMove(int x, int y, Stone stone) {
		return isWinningRun(1 + countDirection(x, y, 1, 0, stone) + countDirection(x, y, -1, 0, stone))
				|| isWinningRun(1 + countDirection(x, y, 0, 1, stone) + countDirection(x, y, 0, -1, stone))
				|| isWinningRun(1 + countDirection(x, y, 1, 1, stone) + countDirection(x, y, -1, -1, stone))
				|| isWinningRun(1 + countDirection(x, y, 1, -1, stone) + countDirection(x, y, -1, 1, stone));
	}

	private int countDirection(int x, int y, int dx, int dy, Stone stone) {
		int count = 0;
		// Stops at the edge or at the first cell not holding stone; the start cell itself is not
		// counted.
		for (int px = x + dx, py = y + dy; isInside(px, py) && this.board[indexOf(px, py)] == stone; px += dx, py += dy) {
			count++;
		}
		return count;
	}

	private boolean isWinningRun(int length) {
		// Under EXACTLY_FIVE a run of six or more does not win.
		return this.winRule == WinRule.EXACTLY_FIVE ? length == WIN_LENGTH : length >= WIN_LENGTH;
	}

	private void restoreDerivedState() {
		int blackCount = 0;
		int whiteCount = 0;
		for (Stone stone : this.board) {
			if (stone == null) {
				throw new IllegalArgumentException("Board contains a null cell");
			}
			if (stone == Stone.BLACK) {
				blackCount++;
			}
			if (stone == Stone.WHITE) {
				whiteCount++;
			}
		}

		// Black moves first, so a reachable position has as many black stones as white, or one
		// more.
		if (blackCount != whiteCount && blackCount != whiteCount + 1) {
			throw new IllegalArgumentException("Illegal move counts: black=" + blackCount + ", white=" + whiteCount);
		}

		this.moveCount = blackCount + whiteCount;
		// Equal counts mean Black is next; one extra black stone means White is next.
		this.currentPlayer = blackCount == whiteCount ? Stone.BLACK : Stone.WHITE;

		boolean blackWon = hasWinningLine(Stone.BLACK);
		boolean whiteWon = hasWinningLine(Stone.WHITE);
		if (blackWon && whiteWon) {
			throw new IllegalArgumentException("Both players cannot have winning lines");
		}
		// The winner made the last move: a black win needs one extra black stone, and a white win
		// needs equal counts.
		if (blackWon && blackCount != whiteCount + 1) {
			throw new IllegalArgumentException("Black winning position has an illegal move count");
		}
		if (whiteWon && blackCount != whiteCount) {
			throw new IllegalArgumentException("White winning position has an illegal move count");
		}

		if (blackWon) {
			this.status = GameStatus.BLACK_WON;
		} else if (whiteWon) {
			this.status = GameStatus.WHITE_WON;
		} else if (this.moveCount == CELL_COUNT) {
			this.status = GameStatus.DRAW;
		} else {
			this.status = GameStatus.IN_PROGRESS;
		}
	}

	private boolean hasWinningLine(Stone stone) {
		int[][] directions = { { 1, 0 }, { 0, 1 }, { 1, 1 }, { 1, -1 } };
		for (int y = 0; y < BOARD_SIZE; y++) {
			for (int x = 0; x < BOARD_SIZE; x++) {
				if (this.board[indexOf(x, y)] != stone) {
					continue;
				}
				for (int[] direction : directions) {
					int dx = direction[0];
					int dy = direction[1];
					// Starting mid-run would misread lines: under EXACTLY_FIVE the tail of a
					// six-stone run would measure five and count as a win.
					int previousX = x - dx;
					int previousY = y - dy;
					// Only measure a run from its first stone so each run is counted once at full length.
					if (isInside(previousX, previousY) && this.board[indexOf(previousX, previousY)] == stone) {
						continue;
					}
					int length = 1 + countDirection(x, y, dx, dy, stone);
					if (isWinningRun(length)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Row y holds columns 0..14 as symbols, so a black stone at (0, 0) makes row 0 start with 'B'.
	 */
	public List<String> toRows() {
		ArrayList<String> rows = new ArrayList<>(BOARD_SIZE);
		for (int y = 0; y < BOARD_SIZE; y++) {
			StringBuilder row = new StringBuilder(BOARD_SIZE);
			for (int x = 0; x < BOARD_SIZE; x++) {
				row.append(this.board[indexOf(x, y)].symbol());
			}
			rows.add(row.toString());
		}
		return List.copyOf(rows);
	}

	/**
	 * Inverse of toRows. Wrong sizes or unknown symbols throw IllegalArgumentException and a null
	 * row throws NullPointerException. Both happen before the constructor validates counts and
	 * wins.
	 */
	static GomokuGame fromRows(WinRule winRule, List<String> rows) {
		Objects.requireNonNull(rows, "rows");
		if (rows.size() != BOARD_SIZE) {
			throw new IllegalArgumentException("Expected " + BOARD_SIZE + " rows, got " + rows.size());
		}

		Stone[] board = new Stone[CELL_COUNT];
		for (int y = 0; y < BOARD_SIZE; y++) {
			String row = Objects.requireNonNull(rows.get(y), "row " + y);
			if (row.length() != BOARD_SIZE) {
				throw new IllegalArgumentException("Row " + y + " must contain " + BOARD_SIZE + " cells, got " + row.length());
			}
			for (int x = 0; x < BOARD_SIZE; x++) {
				board[indexOf(x, y)] = Stone.fromSymbol(row.charAt(x));
			}
		}
		return new GomokuGame(winRule, board);
	}

	private static int indexOf(int x, int y) {
		return y * BOARD_SIZE + x;
	}

	private static void requireInside(int x, int y) {
		if (!(x >= 0 && x < BOARD_SIZE && y >= 0 && y < BOARD_SIZE)) {
			throw new IndexOutOfBoundsException("Cell is outside the board: (" + x + ", " + y + ")");
		}
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		// Only winRule and board are compared, because the turn, count and status are all derived
		// from them.
		return other instanceof GomokuGame game
				&& this.winRule == game.winRule
				&& Arrays.equals(this.board, game.board);
	}

	@Override
	public int hashCode() {
		return 31 * this.winRule.hashCode() + Arrays.hashCode(this.board);
	}

	public enum Stone {
		EMPTY('.'),
		BLACK('B'),
		WHITE('W');

		private final char symbol;

		Stone(char symbol) {
			this.symbol = symbol;
		}

		public char symbol() {
			return this.symbol;
		}

		public Stone otherPlayer() {
			return switch (this) {
				case BLACK -> WHITE;
				case WHITE -> BLACK;
				case EMPTY -> throw new IllegalStateException("EMPTY is not a player");
			};
		}

		static Stone fromSymbol(char symbol) {
			return switch (symbol) {
				case '.' -> EMPTY;
				case 'B' -> BLACK;
				case 'W' -> WHITE;
				default -> throw new IllegalArgumentException("Unknown board symbol: " + symbol);
			};
		}
	}

	public enum WinRule {
		EXACTLY_FIVE,
		AT_LEAST_FIVE;

		/**
		 * Lower-case constant name used as the stored form, for example exactly_five.
		 */
		public String serializedName() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	public enum GameStatus {
		IN_PROGRESS,
		BLACK_WON,
		WHITE_WON,
		DRAW
	}

	public enum MoveError {
		NONE,
		OUT_OF_BOUNDS,
		CELL_OCCUPIED,
		GAME_ALREADY_FINISHED
	}

	/**
	 * accepted, error == NONE and a non-EMPTY placedStone must all agree; status is the game
	 * status after the attempt.
	 */
	public record MoveResult(boolean accepted, MoveError error, Stone placedStone, GameStatus status) {
		public MoveResult {
			Objects.requireNonNull(error, "error");
			Objects.requireNonNull(placedStone, "placedStone");
			Objects.requireNonNull(status, "status");
			if (accepted != (error == MoveError.NONE)) {
				throw new IllegalArgumentException("Accepted result and error disagree");
			}
			if (accepted == (placedStone == Stone.EMPTY)) {
				throw new IllegalArgumentException("Placed stone and accepted result disagree");
			}
		}

		private static MoveResult accepted(Stone stone, GameStatus status) {
			return new MoveResult(true, MoveError.NONE, stone, status);
		}

		private static MoveResult rejected(MoveError error, GameStatus status) {
			return new MoveResult(false, error, Stone.EMPTY, status);
		}
	}
}

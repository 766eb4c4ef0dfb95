/*
 * Holds a square Go board as a flat array indexed y*size+x, with the side to move, a pass count,
 * capture totals and the board seen before the last accepted action. play places a stone, removes
 * opponent groups left with no liberty, and rejects suicide and a return to that earlier board by
 * restoring a saved board string. Accepted moves flip the turn and then force passes on a player
 * with no legal placement. Two passes in a row finish the game. score() counts territory and
 * captures plus komi. copy() and the codec both go through the same validated SavedState snapshot.
 */
package dev.prilalio.durakpp.go;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/** 保存可能な座標ベースの Go 盤面状態です。 */
public final class GoGame {
	/** サポートされている 9x9 盤面サイズ。 */
	public static final int SIZE_9 = 9;
	/** サポートされている 13x13 盤面サイズ。 */
	public static final int SIZE_13 = 13;
	/** サポートされている 19x19 盤面サイズ。 */
	public static final int SIZE_19 = 19;
	/** 既定の komi。 */
	public static final double DEFAULT_KOMI = 6.5;
	private static final Set<Integer> SUPPORTED_SIZES = Set.of(SIZE_9, SIZE_13, SIZE_19);

	/**
	 * Decoding validates the saved state before building a game, so bad data becomes a DataResult
	 * error and not an exception. Encoding always succeeds.
	 */
	public static final Codec<GoGame> CODEC = SavedState.CODEC.flatXmap(state -> validateState(state).map(GoGame::new),
		game -> com.mojang.serialization.DataResult.success(game.saveState()));

	private final int size;
	private final double komi;
	/**
	 * A null entry is an empty point.
	 */
	private final GoColor[] board;
	private GoColor currentPlayer;
	private int consecutivePasses;
	private boolean finished;
	private int blackCaptures;
	private int whiteCaptures;
	/**
	 * Board string recorded by the last placement or pass. A placement that would recreate it is
	 * refused as ko. It stays null until the first action.
	 */
	private String previousBoard;

	/** 黒が先手の、既定の komi を用いる新しい盤面を作成します。 */
	public GoGame(int size) {
		this(size, DEFAULT_KOMI);
	}

	/**
	 * Starts with an empty board, black to move and no passes. Unsupported sizes and NaN or
	 * infinite komi throw.
	 */
	public GoGame(int size, double komi) {
		if (!isSupportedSize(size)) {
			throw new IllegalArgumentException("Go board size must be 9, 13, or 19");
		}
		if (!Double.isFinite(komi)) {
			throw new IllegalArgumentException("komi must be finite");
		}
		this.size = size;
		this.komi = komi;
		this.board = new GoColor[size * size];
		this.currentPlayer = GoColor.BLACK;
	}

	/**
	 * Copies fields without checks. It is reached only through CODEC, after validateState, and
	 * through copy(), which passes this game's own snapshot.
	 */
	private GoGame(SavedState state) {
		this.size = state.size();
		this.komi = state.komi();
		this.board = decodeBoard(state.board(), state.size());
		this.currentPlayer = state.currentPlayer();
		this.consecutivePasses = state.consecutivePasses();
		this.finished = state.finished();
		this.blackCaptures = state.blackCaptures();
		this.whiteCaptures = state.whiteCaptures();
		this.previousBoard = state.previousBoard().orElse(null);
	}

	public static boolean isSupportedSize(int size) {
		return SUPPORTED_SIZES.contains(size);
	}

	public int size() {
		return this.size;
	}

	public double komi() {
		return this.komi;
	}

	public GoColor currentPlayer() {
		return this.currentPlayer;
	}

	/** 連続したパスの数を返します。 */
	public int consecutivePasses() {
		return this.consecutivePasses;
	}

	public boolean isFinished() {
		return this.finished;
	}

	/** 現在の盤面と手番の状態のディープコピーを返します。 */
	public GoGame copy() {
		// The board is rebuilt from its string form, so the copy never shares the board array with
		// this game.
		return new GoGame(this.saveState());
	}

	/** 指定プレイヤーが取った石の数を返します。 */
	public int captures(GoColor player) {
		return player == GoColor.BLACK ? this.blackCaptures : this.whiteCaptures;
	}

	public boolean isOnBoard(int x, int y) {
		return x >= 0 && x < this.size && y >= 0 && y < this.size;
	}

	public Optional<GoColor> stoneAt(int x, int y) {
		// Off-board points throw IndexOutOfBoundsException and do not read as empty.
		this.requireOnBoard(x, y);
		return Optional.ofNullable(this.board[this.index(x, y)]);
	}

	/** 保存に便利な点ごとの表現（空=.、黒=B、白=W）を返します。 */
	public String boardString() {
		// Gives one character per point in index order, the same format that decodeBoard and
		// validateBoard read.
		StringBuilder out = new StringBuilder(this.board.length);
		for (GoColor color : this.board) {
			out.append(color == null ? '.' : color == GoColor.BLACK ? 'B' : 'W');
		}
		return out.toString();
	}

	/** 現在の手番プレイヤーを石で着手し、取得と劫を解決します。 */
	public GoMoveResult play(int x, int y) {
		return this.play(x, y, true);
	}

	/**
	 * The flag is false only for the probes in hasLegalPlacement. Resolving blocked turns there
	 * would call hasLegalPlacement again from inside itself.
	 */
	private GoMoveResult play(int x, int y, boolean resolveBlockedTurns) {
		if (this.finished) {
			return GoMoveResult.of(GoMoveResult.Status.GAME_OVER);
		}
		if (!this.isOnBoard(x, y)) {
			return GoMoveResult.of(GoMoveResult.Status.OUT_OF_BOUNDS);
		}
		int placedIndex = this.index(x, y);
		if (this.board[placedIndex] != null) {
			return GoMoveResult.of(GoMoveResult.Status.OCCUPIED);
		}

		// Kept both to undo a refused move and to become the ko reference when the move is
		// accepted.
		String beforeBoard = this.boardString();
		GoColor player = this.currentPlayer;
		this.board[placedIndex] = player;
		// Captures are removed before the suicide check, so a stone with no empty neighbour that
		// captures still gains liberties and is legal.
		int captured = this.captureAdjacentOpponentGroups(placedIndex, player);
		Group placedGroup = this.collectGroup(placedIndex, player);
		if (!placedGroup.hasLiberty()) {
			// Restoring the whole board also puts back any opponent stones the capture step
			// removed.
			this.restoreBoard(beforeBoard);
			return GoMoveResult.of(GoMoveResult.Status.SUICIDE);
		}

		String afterBoard = this.boardString();
		// Only the board before the opponent's last action is compared, which gives simple ko.
		// Retaking a single stone at once recreates exactly that board and is refused.
		if (this.previousBoard != null && this.previousBoard.equals(afterBoard)) {
			this.restoreBoard(beforeBoard);
			return GoMoveResult.of(GoMoveResult.Status.KO);
		}

		// No state changes until every check has passed, so a refused move leaves the game as it
		// was.
		this.previousBoard = beforeBoard;
		this.consecutivePasses = 0;
		if (player == GoColor.BLACK) {
			this.blackCaptures += captured;
		} else {
			this.whiteCaptures += captured;
		}
		this.currentPlayer = player.opponent();
		// The next player may be forced to pass here. If that ends the game, the result reports
		// GAME_FINISHED with this move's captures.
		if (resolveBlockedTurns) {
			this.resolvePlayersWithoutLegalPlacement();
		}
		return this.finished ? GoMoveResult.finished(captured) : GoMoveResult.placed(captured);
	}

	/** 現在の手番プレイヤーをパスし、2回連続パスで終了します。 */
	public GoMoveResult pass() {
		if (this.finished) {
			return GoMoveResult.of(GoMoveResult.Status.GAME_OVER);
		}

		// recordPass may finish the game. Blocked players are checked only when it does not.
		this.recordPass();
		if (!this.finished) {
			this.resolvePlayersWithoutLegalPlacement();
		}
		return GoMoveResult.of(this.finished ? GoMoveResult.Status.GAME_FINISHED : GoMoveResult.Status.PASSED);
	}

	/** このプレイヤーが有効な盤面への石着手を持つかを検査します。 */
	public boolean hasLegalPlacement() {
		// Tries each empty point on a fresh copy and stops at the first one that plays. Only
		// PLACED counts, so suicide and ko points are not legal.
		if (this.finished) {
			return false;
		}
		for (int y = 0; y < this.size; y++) {
			for (int x = 0; x < this.size; x++) {
				if (this.board[this.index(x, y)] != null) {
					continue;
				}
				GoGame probe = this.copy();
				if (probe.play(x, y, false).status() == GoMoveResult.Status.PLACED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 現在の手番プレイヤーに合法な石着手がない間、最大2回まで強制的にパスし、その回数を返します。
	 */
	public int resolvePlayersWithoutLegalPlacement() {
		int forcedPasses = 0;
		// At most two forced passes. After one real pass, a single forced pass already brings
		// consecutivePasses to 2 and ends the loop.
		while (!this.finished && forcedPasses < 2 && !this.hasLegalPlacement()) {
			this.recordPass();
			forcedPasses++;
		}
		return forcedPasses;
	}

	private void recordPass() {
		// Any later placement fills a point that was empty in this board, so it can never equal
		// it. This means a pass clears the ko restriction.
		this.previousBoard = this.boardString();
		this.consecutivePasses++;
		this.currentPlayer = this.currentPlayer.opponent();
		if (this.consecutivePasses >= 2) {
			this.finished = true;
		}
	}

	/** 領域とアゲハマ、komi から現在の盤面をスコアリングします。 */
	public GoScore score() {
		// Flood-fills each empty region. A region that touches only one colour is that colour's
		// territory, and regions touching both colours or none are neutral. Stones on the board
		// are not counted. An empty 9x9 board is 81 neutral points, so black scores 0 and white
		// scores komi alone.
		boolean[] visited = new boolean[this.board.length];
		int blackTerritory = 0;
		int whiteTerritory = 0;
		int neutralEmptyPoints = 0;

		for (int start = 0; start < this.board.length; start++) {
			if (this.board[start] != null || visited[start]) {
				continue;
			}

			ArrayDeque<Integer> stack = new ArrayDeque<>();
			Set<GoColor> neighboringColors = new HashSet<>();
			int regionSize = 0;
			stack.add(start);
			visited[start] = true;
			while (!stack.isEmpty()) {
				// removeFirst with addLast makes this a breadth-first queue. The visiting order
				// does not change the counts.
				int point = stack.removeFirst();
				regionSize++;
				for (int neighbor : this.neighbors(point)) {
					GoColor neighborColor = this.board[neighbor];
					if (neighborColor != null) {
						neighboringColors.add(neighborColor);
					} else if (!visited[neighbor]) {
						visited[neighbor] = true;
						stack.addLast(neighbor);
					}
				}
			}

			if (neighboringColors.size() == 1) {
				if (neighboringColors.contains(GoColor.BLACK)) {
					blackTerritory += regionSize;
				} else {
					whiteTerritory += regionSize;
				}
			} else {
				neutralEmptyPoints += regionSize;
			}
		}

		double blackScore = blackTerritory + this.blackCaptures;
		double whiteScore = whiteTerritory + this.whiteCaptures + this.komi;
		return new GoScore(blackTerritory, whiteTerritory, neutralEmptyPoints, this.blackCaptures, this.whiteCaptures, this.komi,
			blackScore, whiteScore);
	}

	/**
	 * Runs after the new stone is placed, so that stone already fills one liberty of each
	 * neighbouring group. The inspected set evaluates a group touching the point on several sides
	 * only once, so its stones are never counted twice.
	 */
	private int captureAdjacentOpponentGroups(int placedIndex, GoColor player) {
		GoColor opponent = player.opponent();
		Set<Integer> inspected = new HashSet<>();
		int captured = 0;
		for (int neighbor : this.neighbors(placedIndex)) {
			if (this.board[neighbor] != opponent || inspected.contains(neighbor)) {
				continue;
			}
			Group group = this.collectGroup(neighbor, opponent);
			inspected.addAll(group.stones());
			if (!group.hasLiberty()) {
				for (int capturedIndex : group.stones()) {
					this.board[capturedIndex] = null;
				}
				captured += group.stones().size();
			}
		}
		return captured;
	}

	/**
	 * stones.add returns false for a stone already seen, which stops revisits. hasLiberty becomes
	 * true if any empty point touches the group.
	 */
	private Group collectGroup(int start, GoColor color) {
		Set<Integer> stones = new HashSet<>();
		ArrayDeque<Integer> stack = new ArrayDeque<>();
		boolean hasLiberty = false;
		stones.add(start);
		stack.add(start);
		while (!stack.isEmpty()) {
			int point = stack.removeFirst();
			for (int neighbor : this.neighbors(point)) {
				GoColor neighborColor = this.board[neighbor];
				if (neighborColor == null) {
					hasLiberty = true;
				} else if (neighborColor == color && stones.add(neighbor)) {
					stack.addLast(neighbor);
				}
			}
		}
		return new Group(stones, hasLiberty);
	}

	/**
	 * Returns orthogonal neighbours only, skipping edges. On size 9, point 9 is (0,1) and gives
	 * 10, 0 and 18.
	 */
	private List<Integer> neighbors(int point) {
		int x = point % this.size;
		int y = point / this.size;
		List<Integer> result = new ArrayList<>(4);
		if (x > 0) {
			result.add(point - 1);
		}
		if (x + 1 < this.size) {
			result.add(point + 1);
		}
		if (y > 0) {
			result.add(point - this.size);
		}
		if (y + 1 < this.size) {
			result.add(point + this.size);
		}
		return result;
	}

	private int index(int x, int y) {
		return y * this.size + x;
	}

	private void requireOnBoard(int x, int y) {
		if (!this.isOnBoard(x, y)) {
			throw new IndexOutOfBoundsException(
				"Point is outside the " + this.size + "x" + this.size + " Go board: " + x + "," + y);
		}
	}

	/**
	 * Decodes and copies into the existing array, because the board field is final.
	 */
	private void restoreBoard(String encodedBoard) {
		GoColor[] restored = decodeBoard(encodedBoard, this.size);
		System.arraycopy(restored, 0, this.board, 0, this.board.length);
	}

	private SavedState saveState() {
		return new SavedState(this.size, this.komi, this.boardString(), this.currentPlayer, this.consecutivePasses, this.finished,
			this.blackCaptures, this.whiteCaptures, Optional.ofNullable(this.previousBoard));
	}

	/**
	 * Size, komi and both board strings are checked before pass and capture rules. finished must
	 * be true exactly when consecutivePasses is 2.
	 */
	private static com.mojang.serialization.DataResult<SavedState> validateState(SavedState state) {
		if (!isSupportedSize(state.size())) {
			return com.mojang.serialization.DataResult.error(() -> "Go board size must be 9, 13, or 19");
		}
		if (!Double.isFinite(state.komi())) {
			return com.mojang.serialization.DataResult.error(() -> "Go komi must be finite");
		}
		String boardError = validateBoard(state.board(), state.size(), "board");
		if (boardError != null) {
			return com.mojang.serialization.DataResult.error(() -> boardError);
		}
		if (state.previousBoard().isPresent()) {
			String previousBoardError = validateBoard(state.previousBoard().get(), state.size(), "previousBoard");
			if (previousBoardError != null) {
				return com.mojang.serialization.DataResult.error(() -> previousBoardError);
			}
		}
		if (state.consecutivePasses() < 0 || state.consecutivePasses() > 2) {
			return com.mojang.serialization.DataResult.error(() -> "Go consecutivePasses must be between 0 and 2");
		}
		if (state.finished() != (state.consecutivePasses() == 2)) {
			return com.mojang.serialization.DataResult.error(() -> "Go finished state must match two consecutive passes");
		}
		if (state.blackCaptures() < 0 || state.whiteCaptures() < 0) {
			return com.mojang.serialization.DataResult.error(() -> "Go capture counts must not be negative");
		}
		return com.mojang.serialization.DataResult.success(state);
	}

	/**
	 * Returns null when the string is valid, otherwise a message naming the field.
	 */
	private static String validateBoard(String encodedBoard, int size, String fieldName) {
		if (encodedBoard.length() != size * size) {
			return "Go " + fieldName + " must contain exactly " + size * size + " points";
		}
		for (int i = 0; i < encodedBoard.length(); i++) {
			char value = encodedBoard.charAt(i);
			if (value != '.' && value != 'B' && value != 'W') {
				return "Go " + fieldName + " contains an invalid point at index " + i;
			}
		}
		return null;
	}

	private static GoColor[] decodeBoard(String encodedBoard, int size) {
		GoColor[] result = new GoColor[size * size];
		for (int i = 0; i < result.length; i++) {
			// Any character other than B or W decodes to empty. Validated input holds only '.'
			// there.
			result[i] = switch (encodedBoard.charAt(i)) {
				case 'B' -> GoColor.BLACK;
				case 'W' -> GoColor.WHITE;
				default -> null;
			};
		}
		return result;
	}

	private record Group(Set<Integer> stones, boolean hasLiberty) {
	}

	private record SavedState(int size, double komi, String board, GoColor currentPlayer, int consecutivePasses, boolean finished,
		int blackCaptures, int whiteCaptures, Optional<String> previousBoard) {
		/**
		 * Every field except size and board is optional. A missing komi becomes 6.5, a missing
		 * currentPlayer becomes BLACK, and a missing previousBoard becomes null after loading.
		 */
		private static final Codec<SavedState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.INT.fieldOf("size").forGetter(SavedState::size),
			Codec.DOUBLE.optionalFieldOf("komi", DEFAULT_KOMI).forGetter(SavedState::komi),
			Codec.STRING.fieldOf("board").forGetter(SavedState::board),
			GoColor.CODEC.optionalFieldOf("currentPlayer", GoColor.BLACK).forGetter(SavedState::currentPlayer),
			Codec.INT.optionalFieldOf("consecutivePasses", 0).forGetter(SavedState::consecutivePasses),
			Codec.BOOL.optionalFieldOf("finished", false).forGetter(SavedState::finished),
			Codec.INT.optionalFieldOf("blackCaptures", 0).forGetter(SavedState::blackCaptures),
			Codec.INT.optionalFieldOf("whiteCaptures", 0).forGetter(SavedState::whiteCaptures),
			Codec.STRING.optionalFieldOf("previousBoard").forGetter(SavedState::previousBoard))
			.apply(instance, SavedState::new));
	}
}

/*
 * Plays Russian Checkers on a 64-cell array indexed y * 8 + x. Black men start on rows 0–2, and
 * white men start on rows 5–7 and move toward row 0. legalMoves builds capture and quiet lists for
 * the side to move, and play accepts a move only if it is in that list. play then applies the
 * capture removal, promotion, the multi-jump lock, the turn switch and the win and draw checks.
 * State converts the game to and from string rows for CODEC, and copy reuses that path.
 */
package dev.prilalio.durakpp.checkers;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Pure Russian Checkers rules with a codec for the serialized state. A capture is
 * mandatory, captured pieces are removed immediately, a multi-jump locks the moving piece,
 * a man promotes when its move ends on the far rank, and the same position's third occurrence
 * draws the game. 80 plies of king moves without a capture or man move also draw the game.
 */
public final class RussianCheckersGame {
    public enum Color {
        WHITE,
        BLACK;

        /**
         * Writes the lowercase name and reads any case, so "white" and "WHITE" both load.
         */
        static final Codec<Color> CODEC = Codec.STRING
                .xmap(s -> Color.valueOf(s.toUpperCase(Locale.ROOT)), color -> color.name().toLowerCase(Locale.ROOT));

        public Color other() {
            return this == WHITE ? BLACK : WHITE;
        }
    }

    public enum Piece {
        EMPTY,
        WHITE_MAN,
        WHITE_KING,
        BLACK_MAN,
        BLACK_KING;

        /**
         * EMPTY falls into the BLACK branch, so callers check for EMPTY first, as legalMoves does.
         */
        public Color color() {
            return this == WHITE_MAN || this == WHITE_KING ? Color.WHITE : Color.BLACK;
        }

        public boolean king() {
            return this == WHITE_KING || this == BLACK_KING;
        }
    }

    /**
     * Quiet moves carry -1 for both captured coordinates. Records compare all six fields, so play
     * accepts only a move whose captured square matches a generated one.
     */
    public record Move(int fromX, int fromY, int toX, int toY, int capturedX, int capturedY) {
        public boolean capture() {
            return capturedX >= 0;
        }
    }

    private final Piece[] board = new Piece[64];
    private Color turn = Color.WHITE;
    /**
     * Board index of the piece that must continue a multi-jump, or -1 when any piece of the side
     * to move may act.
     */
    private int forced = -1;
    private Color winner;
    private boolean draw;
    /**
     * Counts consecutive plies of non-capturing king moves; any capture or man move resets it to
     * zero.
     */
    private int quietKingPly;
    /**
     * Position keys at the start and after each completed turn, used to count repetitions.
     */
    private final ArrayList<String> history = new ArrayList<>();

    public RussianCheckersGame() {
        for (int i = 0; i < board.length; i++) {
            board[i] = Piece.EMPTY;
        }
        // Men go on squares where x + y is odd, so row 0 gets men at x = 1, 3, 5 and 7, which
        // gives 12 men per side.
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 8; x++) {
                if (((x + y) & 1) == 1) {
                    board[y * 8 + x] = Piece.BLACK_MAN;
                }
            }
        }
        for (int y = 5; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                if (((x + y) & 1) == 1) {
                    board[y * 8 + x] = Piece.WHITE_MAN;
                }
            }
        }
        history.add(positionKey());
    }

    /**
     * Any bad row count, row length, cell character or forced index throws
     * IllegalArgumentException, which CODEC turns into an error result.
     */
    private RussianCheckersGame(State state) {
        if (state.rows().size() != 8) {
            throw new IllegalArgumentException("checkers board needs 8 rows");
        }
        for (int y = 0; y < 8; y++) {
            String row = state.rows().get(y);
            if (row.length() != 8) {
                throw new IllegalArgumentException("checkers row needs 8 cells");
            }
            for (int x = 0; x < 8; x++) {
                board[y * 8 + x] = decode(row.charAt(x));
            }
        }
        turn = state.turn();
        forced = state.forced().orElse(-1);
        winner = state.winner().orElse(null);
        draw = state.draw();
        quietKingPly = state.quietKingPly();
        history.addAll(state.history());
        if (history.isEmpty()) {
            history.add(positionKey());
        }
        if (forced < -1 || forced >= 64) {
            throw new IllegalArgumentException("invalid forced checker");
        }
    }

    public RussianCheckersGame copy() {
        // Re-use the persistent representation as a small deep-copy boundary.
        return new RussianCheckersGame(state());
    }

    /**
     * There is no bounds check, so x and y must be in 0..7; for example, at(8, 0) reads index 8,
     * which is cell (0, 1).
     */
    public Piece at(int x, int y) {
        return board[y * 8 + x];
    }

    public Color turn() {
        return turn;
    }

    public Color winner() {
        return winner;
    }

    public boolean isDraw() {
        return draw;
    }

    public boolean finished() {
        return winner != null || draw;
    }

    public int forcedIndex() {
        return forced;
    }

    public List<Move> legalMoves() {
        if (finished()) {
            return List.of();
        }
        ArrayList<Move> captures = new ArrayList<>();
        ArrayList<Move> quiet = new ArrayList<>();
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // While a multi-jump is locked, only the forced square is scanned and its quiet
                // moves are skipped.
                if (forced >= 0 && forced != y * 8 + x) {
                    continue;
                }
                Piece p = at(x, y);
                if (p != Piece.EMPTY && p.color() == turn) {
                    captures.addAll(captures(x, y, p));
                    if (forced < 0) {
                        quiet.addAll(quiet(x, y, p));
                    }
                }
            }
        }
        return captures.isEmpty() ? List.copyOf(quiet) : List.copyOf(captures);
    }

    public boolean play(Move move) {
        if (!legalMoves().contains(move)) {
            return false;
        }
        Piece p = at(move.fromX, move.fromY);
        // Captures and man moves count as progress, so only non-capturing king moves add to the
        // quiet counter.
        boolean progress = move.capture() || !p.king();
        board[move.fromY * 8 + move.fromX] = Piece.EMPTY;
        if (move.capture()) {
            board[move.capturedY * 8 + move.capturedX] = Piece.EMPTY;
        }
        // Promotion happens before the follow-up capture check, so a man that reaches the far rank
        // mid-jump continues as a king.
        if (!p.king() && (p.color() == Color.WHITE && move.toY == 0 || p.color() == Color.BLACK && move.toY == 7)) {
            p = p.color() == Color.WHITE ? Piece.WHITE_KING : Piece.BLACK_KING;
        }
        board[move.toY * 8 + move.toX] = p;
        if (progress) {
            quietKingPly = 0;
        }

        // If the landing piece can capture again, the same side keeps the turn, and no history or
        // end checks run until the chain ends.
        if (move.capture() && !captures(move.toX, move.toY, p).isEmpty()) {
            forced = move.toY * 8 + move.toX;
            return true;
        }
        forced = -1;
        if (!progress) {
            quietKingPly++;
        }
        turn = turn.other();
        // The side now to move has no legal moves, whether it is blocked or out of pieces, so the
        // player who just moved wins.
        if (legalMoves().isEmpty()) {
            winner = turn.other();
            return true;
        }
        String key = positionKey();
        history.add(key);
        // The count includes the key just added, so the draw fires on the third occurrence of a
        // position with the same side to move and the same forced index.
        int occurrences = 0;
        for (String old : history) {
            if (old.equals(key)) {
                occurrences++;
            }
        }
        if (occurrences >= 3 || quietKingPly >= 80) {
            draw = true;
        }
        return true;
    }

    private List<Move> quiet(int x, int y, Piece p) {
        ArrayList<Move> r = new ArrayList<>();

        // Men step one square forward only, white toward row 0 and black toward row 7. Kings slide
        // along all four diagonals up to 7 squares until blocked.
        int[] yDirs = p.king() ? new int[] { -1, 1 } : new int[] { p.color() == Color.WHITE ? -1 : 1 };
        for (int dx : new int[] { -1, 1 }) {
            for (int dy : yDirs) {
                for (int n = 1; n <= (p.king() ? 7 : 1); n++) {
                    int tx = x + dx * n, ty = y + dy * n;
                    if (!inside(tx, ty) || at(tx, ty) != Piece.EMPTY)
                        break;
                    r.add(new Move(x, y, tx, ty, -1, -1));
                }
            }
        }
        return r;
    }

    private List<Move> captures(int x, int y, Piece p) {
        ArrayList<Move> r = new ArrayList<>();
        for (int dx : new int[] { -1, 1 }) {
            for (int dy : new int[] { -1, 1 }) {
                boolean enemy = false;
                int ex = -1, ey = -1;
                // Men look two squares along each of the four diagonals, so they can also capture
                // backward. Kings pass over empty squares up to the first enemy, and every empty
                // square beyond it is a landing until another piece or the edge ends the scan.
                for (int n = 1; n <= (p.king() ? 7 : 2); n++) {
                    int tx = x + dx * n, ty = y + dy * n;
                    if (!inside(tx, ty))
                        break;
                    Piece q = at(tx, ty);
                    if (q == Piece.EMPTY) {
                        if (enemy)
                            r.add(new Move(x, y, tx, ty, ex, ey));
                        continue;
                    }
                    if (enemy || q.color() == p.color())
                        break;
                    enemy = true;
                    ex = tx;
                    ey = ty;
                    if (!p.king())
                        continue;
                }
            }
        }
        return r;
    }

    private static boolean inside(int x, int y) {
        return x >= 0 && x < 8 && y >= 0 && y < 8;
    }

    /**
     * Holds the 64 piece characters, then the turn name and the forced index, so a key ends in
     * "|WHITE|-1", for example.
     */
    private String positionKey() {
        StringBuilder key = new StringBuilder(70);
        for (Piece piece : board) {
            key.append(encode(piece));
        }
        return key.append('|').append(turn).append('|').append(forced).toString();
    }

    /**
     * forced is stored only while a jump is locked, and history is copied so the State does not
     * share the live list.
     */
    private State state() {
        ArrayList<String> rows = new ArrayList<>();
        for (int y = 0; y < 8; y++) {
            StringBuilder r = new StringBuilder();
            for (int x = 0; x < 8; x++) {
                r.append(encode(at(x, y)));
            }
            rows.add(r.toString());
        }
        return new State(rows, turn, forced < 0 ? Optional.empty() : Optional.of(forced), Optional.ofNullable(winner),
                draw, quietKingPly, List.copyOf(history));
    }

    private static char encode(Piece p) {
        return switch (p) {
            case EMPTY -> '.';
            case WHITE_MAN -> 'w';
            case WHITE_KING -> 'W';
            case BLACK_MAN -> 'b';
            case BLACK_KING -> 'B';
        };
    }

    private static Piece decode(char c) {
        return switch (c) {
            case '.' -> Piece.EMPTY;
            case 'w' -> Piece.WHITE_MAN;
            case 'W' -> Piece.WHITE_KING;
            case 'b' -> Piece.BLACK_MAN;
            case 'B' -> Piece.BLACK_KING;
            default -> throw new IllegalArgumentException("invalid checker: " + c);
        };
    }

    private record State(List<String> rows, Color turn, Optional<Integer> forced, Optional<Color> winner, boolean draw,
            int quietKingPly, List<String> history) {
        /**
         * Missing draw, quietKingPly and history fields default to false, 0 and an empty list,
         * while rows and turn are required.
         */
        static final Codec<State> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.listOf().fieldOf("rows").forGetter(State::rows),
                Color.CODEC.fieldOf("turn").forGetter(State::turn),
                Codec.INT.optionalFieldOf("forced").forGetter(State::forced),
                Color.CODEC.optionalFieldOf("winner").forGetter(State::winner),
                Codec.BOOL.optionalFieldOf("draw", false).forGetter(State::draw),
                Codec.INT.optionalFieldOf("quietKingPly", 0).forGetter(State::quietKingPly),
                Codec.STRING.listOf().optionalFieldOf("history", List.of()).forGetter(State::history))
                .apply(i, State::new));
    }

    /**
     * Constructor exceptions become a DataResult error carrying the exception's message, instead
     * of being thrown during decoding.
     */
    public static final Codec<RussianCheckersGame> CODEC = State.CODEC.flatXmap(state -> {
        try {
            return DataResult.success(new RussianCheckersGame(state));
        } catch (RuntimeException exception) {
            return DataResult.error(exception::getMessage);
        }
    }, game -> DataResult.success(game.state()));
}

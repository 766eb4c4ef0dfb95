/*
 * Runs a chess game on a 64-square board indexed y*8+x, where row 0 holds Black's back rank and
 * White pawns move toward lower y. Moves are generated per piece, then filtered by playing each
 * one on the live board and restoring it, and the legal list is cached until the next move.
 * Playing a move updates the board, clocks, turn and position history, then decides the outcome
 * from the opponent's replies. A record of plain fields, encoded with a Codec, saves and restores
 * the whole game and also backs copy().
 */
package dev.prilalio.durakpp.chess;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public final class ChessGame {
    public enum Color { WHITE, BLACK;
        /**
         * Encodes as the lowercase constant name and decodes case-insensitively through valueOf,
         * so "white" and "WHITE" both read back as WHITE.
         */
        static final Codec<Color> CODEC = Codec.STRING.xmap(value -> valueOf(value.toUpperCase(Locale.ROOT)), value -> value.name().toLowerCase(Locale.ROOT));
        public Color other() { return this == WHITE ? BLACK : WHITE; }
    }
    public enum Type { KING, QUEEN, ROOK, BISHOP, KNIGHT, PAWN }
    /**
     * Uppercase symbols are White, lowercase are Black, and '.' is an empty square; EMPTY has null
     * color and type, so callers test for EMPTY before reading either.
     */
    public enum Piece {
        EMPTY(null, null, '.'), WHITE_KING(Color.WHITE, Type.KING, 'K'), WHITE_QUEEN(Color.WHITE, Type.QUEEN, 'Q'),
        WHITE_ROOK(Color.WHITE, Type.ROOK, 'R'), WHITE_BISHOP(Color.WHITE, Type.BISHOP, 'B'),
        WHITE_KNIGHT(Color.WHITE, Type.KNIGHT, 'N'), WHITE_PAWN(Color.WHITE, Type.PAWN, 'P'),
        BLACK_KING(Color.BLACK, Type.KING, 'k'), BLACK_QUEEN(Color.BLACK, Type.QUEEN, 'q'),
        BLACK_ROOK(Color.BLACK, Type.ROOK, 'r'), BLACK_BISHOP(Color.BLACK, Type.BISHOP, 'b'),
        BLACK_KNIGHT(Color.BLACK, Type.KNIGHT, 'n'), BLACK_PAWN(Color.BLACK, Type.PAWN, 'p');

        private final Color color; private final Type type; private final char symbol;
        Piece(Color color, Type type, char symbol) { this.color = color; this.type = type; this.symbol = symbol; }
        public Color color() { return color; } public Type type() { return type; } char symbol() { return symbol; }
        /**
         * Linear scan over all constants; any character without a matching symbol throws, which
         * rejects bad board rows when loading.
         */
        static Piece decode(char symbol) { for (Piece piece : values()) if (piece.symbol == symbol) return piece; throw new IllegalArgumentException("Invalid chess piece: " + symbol); }
        static Piece of(Color color, Type type) { for (Piece p : values()) if (p.color == color && p.type == type) return p; throw new IllegalArgumentException("No piece for " + color + " " + type); }
    }
    public enum Promotion { QUEEN(Type.QUEEN), ROOK(Type.ROOK), BISHOP(Type.BISHOP), KNIGHT(Type.KNIGHT);
        public static final Codec<Promotion> CODEC = Codec.STRING.xmap(value -> valueOf(value.toUpperCase(Locale.ROOT)), value -> value.name().toLowerCase(Locale.ROOT));
        /**
         * next() cycles in declaration order and wraps from KNIGHT back to QUEEN.
         */
        private final Type type; Promotion(Type type) { this.type = type; } Type type() { return type; } public Promotion next() { return values()[(ordinal() + 1) % values().length]; } }
    public enum Outcome { PLAYING, WHITE_WINS, BLACK_WINS, STALEMATE, DRAW_FIFTY_MOVE, DRAW_REPETITION, DRAW_INSUFFICIENT_MATERIAL;
        static final Codec<Outcome> CODEC = Codec.STRING.xmap(value -> valueOf(value.toUpperCase(Locale.ROOT)), value -> value.name().toLowerCase(Locale.ROOT)); }
    public record Move(int fromX, int fromY, int toX, int toY, Promotion promotion) {
        /**
         * Non-promotion moves carry QUEEN by default, and generated moves use the same default, so
         * record equality in play() matches moves built with this constructor.
         */
        public Move(int fromX, int fromY, int toX, int toY) { this(fromX, fromY, toX, toY, Promotion.QUEEN); }
    }
    private record State(List<String> rows, Color turn, boolean whiteKingSide, boolean whiteQueenSide, boolean blackKingSide, boolean blackQueenSide, Optional<Integer> enPassant, int halfmoveClock, int fullmoveNumber, Outcome outcome, List<String> history) {
        /**
         * Fields other than rows and turn are optional and fall back to the start values: all
         * castling rights on, no en passant, halfmove 0, fullmove 1, still playing, empty history.
         */
        private static final Codec<State> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.listOf().fieldOf("rows").forGetter(State::rows), Color.CODEC.fieldOf("turn").forGetter(State::turn),
            Codec.BOOL.optionalFieldOf("whiteKingSide", true).forGetter(State::whiteKingSide), Codec.BOOL.optionalFieldOf("whiteQueenSide", true).forGetter(State::whiteQueenSide),
            Codec.BOOL.optionalFieldOf("blackKingSide", true).forGetter(State::blackKingSide), Codec.BOOL.optionalFieldOf("blackQueenSide", true).forGetter(State::blackQueenSide),
            Codec.INT.optionalFieldOf("enPassant").forGetter(State::enPassant), Codec.INT.optionalFieldOf("halfmoveClock", 0).forGetter(State::halfmoveClock),
            Codec.INT.optionalFieldOf("fullmoveNumber", 1).forGetter(State::fullmoveNumber), Outcome.CODEC.optionalFieldOf("outcome", Outcome.PLAYING).forGetter(State::outcome),
            Codec.STRING.listOf().optionalFieldOf("history", List.of()).forGetter(State::history)).apply(instance, State::new));
    }

    private final Piece[] board = new Piece[64];
    private Color turn = Color.WHITE;
    private boolean whiteKingSide = true, whiteQueenSide = true, blackKingSide = true, blackQueenSide = true;
    private int enPassant = -1, halfmoveClock = 0, fullmoveNumber = 1;
    private Outcome outcome = Outcome.PLAYING;
    private final ArrayList<String> history = new ArrayList<>();
    /**
     * Null means the legal move list must be rebuilt; it is cleared only in playLegalMove, which
     * is the only method that changes the position for good.
     */
    private transient List<Move> legalMovesCache;

    public ChessGame() {
        String[] rows = { "rnbqkbnr", "pppppppp", "........", "........", "........", "........", "PPPPPPPP", "RNBQKBNR" };
        // The start position goes into history so it counts toward threefold repetition.
        decodeRows(List.of(rows)); history.add(positionKey());
    }

    private ChessGame(State state) {
        decodeRows(state.rows()); turn = state.turn(); whiteKingSide = state.whiteKingSide(); whiteQueenSide = state.whiteQueenSide();
        blackKingSide = state.blackKingSide(); blackQueenSide = state.blackQueenSide(); enPassant = state.enPassant().orElse(-1);
        halfmoveClock = state.halfmoveClock(); fullmoveNumber = state.fullmoveNumber(); outcome = state.outcome();
        // An empty saved history is seeded with the loaded position so repetition counting always
        // has a starting entry.
        history.addAll(state.history()); if (history.isEmpty()) history.add(positionKey());
        // Runs after every field is assigned; -1 means no en passant square and 0 to 63 is a board
        // index.
        if (enPassant < -1 || enPassant >= 64) throw new IllegalArgumentException("Invalid en passant square");
    }

    /**
     * Bad rows, unknown piece symbols or an out-of-range en passant square throw in the
     * constructor, and the exception message becomes a DataResult error instead of escaping the
     * decoder.
     */
    public static final Codec<ChessGame> CODEC = State.CODEC.flatXmap(state -> {
        try {
            return DataResult.success(new ChessGame(state));
        } catch (RuntimeException exception) {
            return DataResult.error(exception::getMessage);
        }
    }, game -> DataResult.success(game.state()));

    /**
     * Copies by encoding to State and back, so the copy shares no board array or history list with
     * this game.
     */
    public ChessGame copy() { return new ChessGame(state()); }
    /**
     * Off-board coordinates read as EMPTY, which lets the move and attack helpers probe neighbours
     * without bounds checks.
     */
    public Piece at(int x, int y) { return inside(x, y) ? board[y * 8 + x] : Piece.EMPTY; }
    public Color turn() { return turn; }
    public Outcome outcome() { return outcome; }
    public boolean finished() { return outcome != Outcome.PLAYING; }
    public int halfmoveClock() { return halfmoveClock; }
    public int fullmoveNumber() { return fullmoveNumber; }
    /**
     * A side with no king on the board is reported as in check.
     */
    public boolean inCheck(Color color) { int king = -1; Piece wanted = Piece.of(color, Type.KING); for (int i = 0; i < 64; i++) if (board[i] == wanted) { king = i; break; } return king < 0 || isSquareAttacked(king % 8, king / 8, color.other()); }

    public List<Move> legalMoves() {
        // A finished game has no legal moves, and the cached list is returned as is until a move
        // clears it.
        if (finished()) return List.of(); if (legalMovesCache != null) return legalMovesCache;
        ArrayList<Move> result = new ArrayList<>();
        for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) { Piece piece = at(x, y); if (piece == Piece.EMPTY || piece.color() != turn) continue;
            // Each candidate is tested by playing it on this board and undoing it, so the board is
            // briefly altered while this runs.
            for (Move move : pseudoMoves(x, y, piece)) if (keepsKingSafe(move, turn)) result.add(move); }
        legalMovesCache = List.copyOf(result); return legalMovesCache;
    }
    /**
     * Uses record equality, so a promotion must name its piece: a pawn reaching the last rank
     * yields four moves, one for each Promotion.
     */
    public boolean play(Move move) { if (!legalMoves().contains(move)) return false; playLegalMove(move); return true; }
    ChessGame afterLegalMove(Move move) { ChessGame copy = copy(); copy.playLegalMove(move); return copy; }

    private void playLegalMove(Move move) {
        Piece moving = at(move.fromX(), move.fromY()), target = at(move.toX(), move.toY());
        // A diagonal pawn step onto an empty square is an en passant capture, so it is counted as
        // a capture even though the target square was empty.
        boolean pawnMove = moving.type() == Type.PAWN, capture = target != Piece.EMPTY || pawnMove && move.toX() != move.fromX();
        // Pawn moves and captures reset the fifty-move counter; the full move number goes up only
        // after Black has moved.
        applyBoard(move); halfmoveClock = pawnMove || capture ? 0 : halfmoveClock + 1; if (turn == Color.BLACK) fullmoveNumber++;
        // The cache is cleared before legalMoves runs so that the replies are computed for the new
        // side to move.
        turn = turn.other(); history.add(positionKey()); legalMovesCache = null; List<Move> replies = legalMoves();
        // No replies means mate or stalemate; if the side to move is in check, the other side
        // wins, e.g. White to move with no replies while in check gives BLACK_WINS.
        if (replies.isEmpty()) outcome = inCheck(turn) ? (turn == Color.WHITE ? Outcome.BLACK_WINS : Outcome.WHITE_WINS) : Outcome.STALEMATE;
        else if (insufficientMaterial()) outcome = Outcome.DRAW_INSUFFICIENT_MATERIAL;
        else if (halfmoveClock >= 100) outcome = Outcome.DRAW_FIFTY_MOVE;
        else { String key = positionKey(); int count = 0; for (String previous : history) if (previous.equals(key)) count++; if (count >= 3) outcome = Outcome.DRAW_REPETITION; }
    }

    /**
     * Produces moves that obey piece movement only; a move that leaves the own king attacked is
     * removed later by keepsKingSafe.
     */
    private List<Move> pseudoMoves(int x, int y, Piece piece) {
        ArrayList<Move> moves = new ArrayList<>();
        switch (piece.type()) {
            case PAWN -> pawnMoves(x, y, piece.color(), moves);
            case KNIGHT -> { int[][] offsets = {{1,2},{2,1},{2,-1},{1,-2},{-1,-2},{-2,-1},{-2,1},{-1,2}}; for (int[] o : offsets) addIfAvailable(x, y, x+o[0], y+o[1], piece.color(), moves); }
            case BISHOP -> slide(x, y, piece.color(), moves, new int[][]{{1,1},{1,-1},{-1,1},{-1,-1}});
            case ROOK -> slide(x, y, piece.color(), moves, new int[][]{{1,0},{-1,0},{0,1},{0,-1}});
            case QUEEN -> slide(x, y, piece.color(), moves, new int[][]{{1,1},{1,-1},{-1,1},{-1,-1},{1,0},{-1,0},{0,1},{0,-1}});
            case KING -> { for (int dx = -1; dx <= 1; dx++) for (int dy = -1; dy <= 1; dy++) if (dx != 0 || dy != 0) addIfAvailable(x, y, x+dx, y+dy, piece.color(), moves); castleMoves(piece.color(), moves); }
            default -> {}
        }
        return moves;
    }

    private void pawnMoves(int x, int y, Color color, List<Move> moves) {
        int direction = color == Color.WHITE ? -1 : 1, start = color == Color.WHITE ? 6 : 1, nextY = y + direction;
        // The double step needs both squares empty and the pawn on its start rank (6 for White, 1
        // for Black), so doubleY is always on the board.
        if (inside(x, nextY) && at(x, nextY) == Piece.EMPTY) { addPawnMove(x, y, x, nextY, color, moves); int doubleY = y + direction * 2; if (y == start && at(x, doubleY) == Piece.EMPTY) moves.add(new Move(x, y, x, doubleY)); }
        // A diagonal step is allowed onto an enemy piece or onto the en passant square, which is
        // empty at that moment.
        for (int dx : new int[]{-1, 1}) { int targetX = x + dx; if (!inside(targetX, nextY)) continue; Piece target = at(targetX, nextY); if (target != Piece.EMPTY && target.color() != color || enPassant == nextY * 8 + targetX) addPawnMove(x, y, targetX, nextY, color, moves); }
    }
    /**
     * Reaching the last rank (0 for White, 7 for Black) adds one move per promotion piece instead
     * of a single move.
     */
    private static void addPawnMove(int fromX, int fromY, int toX, int toY, Color color, List<Move> moves) { int last = color == Color.WHITE ? 0 : 7; if (toY == last) for (Promotion p : Promotion.values()) moves.add(new Move(fromX, fromY, toX, toY, p)); else moves.add(new Move(fromX, fromY, toX, toY)); }
    /**
     * Castling needs the king on file 4 of its home row, the right still held, the rook in the
     * corner, empty squares between them, and neither the king's square nor the square it crosses
     * under attack; the landing square is checked later by keepsKingSafe. On the queen side file 1
     * must be empty but need not be safe.
     */
    private void castleMoves(Color color, List<Move> moves) { int y = color == Color.WHITE ? 7 : 0; if (at(4, y) != Piece.of(color, Type.KING) || inCheck(color)) return; boolean king = color == Color.WHITE ? whiteKingSide : blackKingSide, queen = color == Color.WHITE ? whiteQueenSide : blackQueenSide; if (king && at(7,y) == Piece.of(color, Type.ROOK) && at(5,y) == Piece.EMPTY && at(6,y) == Piece.EMPTY && !isSquareAttacked(5,y,color.other()) && !isSquareAttacked(6,y,color.other())) moves.add(new Move(4,y,6,y)); if (queen && at(0,y) == Piece.of(color, Type.ROOK) && at(1,y) == Piece.EMPTY && at(2,y) == Piece.EMPTY && at(3,y) == Piece.EMPTY && !isSquareAttacked(3,y,color.other()) && !isSquareAttacked(2,y,color.other())) moves.add(new Move(4,y,2,y)); }
    /**
     * Each ray ends at the first occupied square, which is included only if it holds an enemy
     * piece.
     */
    private void slide(int x, int y, Color color, List<Move> moves, int[][] directions) { for (int[] d : directions) { for (int distance = 1; distance < 8; distance++) { int nx = x + d[0] * distance, ny = y + d[1] * distance; if (!inside(nx, ny)) break; Piece target = at(nx, ny); if (target == Piece.EMPTY) moves.add(new Move(x, y, nx, ny)); else { if (target.color() != color) moves.add(new Move(x, y, nx, ny)); break; } } } }
    private void addIfAvailable(int fromX, int fromY, int toX, int toY, Color color, List<Move> moves) { if (inside(toX, toY) && (at(toX, toY) == Piece.EMPTY || at(toX, toY).color() != color)) moves.add(new Move(fromX, fromY, toX, toY)); }
    /**
     * applyBoard changes the board, en passant square and castling rights but not turn or clocks,
     * so only those four are saved and restored around the check test.
     */
    private boolean keepsKingSafe(Move move, Color color) { Piece[] snapshot = board.clone(); int oldEnPassant = enPassant; boolean wk = whiteKingSide, wq = whiteQueenSide, bk = blackKingSide, bq = blackQueenSide; applyBoard(move); boolean safe = !inCheck(color); System.arraycopy(snapshot, 0, board, 0, 64); enPassant = oldEnPassant; whiteKingSide = wk; whiteQueenSide = wq; blackKingSide = bk; blackQueenSide = bq; return safe; }

    /**
     * The en passant square is cleared before anything else and set again only by a pawn double
     * step, so it lasts for one reply. Leaving a king or rook square, or capturing a rook on its
     * corner, removes the matching castling right.
     */
    private void applyBoard(Move move) { Piece moving = at(move.fromX(), move.fromY()), captured = at(move.toX(), move.toY()); int oldEnPassant = enPassant; enPassant = -1; disableCastlingForSquare(move.fromX(), move.fromY()); if (captured.type() == Type.ROOK) disableCastlingForSquare(move.toX(), move.toY()); board[move.fromY()*8+move.fromX()] = Piece.EMPTY;
        // For en passant the captured pawn sits beside the mover, on the destination file and the
        // origin row.
        if (moving.type() == Type.PAWN && move.toX() != move.fromX() && captured == Piece.EMPTY && oldEnPassant == move.toY()*8+move.toX()) board[move.fromY()*8+move.toX()] = Piece.EMPTY;
        // A two-file king step is castling: landing on file 6 moves the rook from 7 to 5,
        // otherwise from 0 to 3.
        if (moving.type() == Type.KING && Math.abs(move.toX()-move.fromX()) == 2) { int rookFrom = move.toX() == 6 ? 7 : 0, rookTo = move.toX() == 6 ? 5 : 3; board[move.toY()*8+rookTo] = board[move.toY()*8+rookFrom]; board[move.toY()*8+rookFrom] = Piece.EMPTY; }
        // The en passant square is the one skipped over, e.g. a White pawn from (4,6) to (4,4)
        // sets ((6+4)/2)*8+4 = 44.
        if (moving.type() == Type.PAWN && Math.abs(move.toY()-move.fromY()) == 2) enPassant = ((move.fromY()+move.toY())/2)*8+move.fromX();
        // Any pawn landing on row 0 or 7 becomes the piece named by the move's promotion field.
        if (moving.type() == Type.PAWN && (move.toY() == 0 || move.toY() == 7)) moving = Piece.of(moving.color(), move.promotion().type());
        board[move.toY()*8+move.toX()] = moving; }
    private void disableCastlingForSquare(int x, int y) { if (x == 4 && y == 7) { whiteKingSide = false; whiteQueenSide = false; } if (x == 4 && y == 0) { blackKingSide = false; blackQueenSide = false; } if (x == 7 && y == 7) whiteKingSide = false; if (x == 0 && y == 7) whiteQueenSide = false; if (x == 7 && y == 0) blackKingSide = false; if (x == 0 && y == 0) blackQueenSide = false; }
    /**
     * Attackers are found by looking outward from the target square: a White pawn attacks from one
     * row higher (y+1) and a Black pawn from one row lower, then knight jumps, adjacent kings and
     * the sliding rays are checked.
     */
    private boolean isSquareAttacked(int x, int y, Color by) { int pawnSourceY = y + (by == Color.WHITE ? 1 : -1); for (int dx : new int[]{-1,1}) if (inside(x+dx, pawnSourceY) && at(x+dx,pawnSourceY) == Piece.of(by, Type.PAWN)) return true; int[][] knight = {{1,2},{2,1},{2,-1},{1,-2},{-1,-2},{-2,-1},{-2,1},{-1,2}}; for (int[] o : knight) if (inside(x+o[0], y+o[1]) && at(x+o[0],y+o[1]) == Piece.of(by, Type.KNIGHT)) return true; for (int dx = -1; dx <= 1; dx++) for (int dy = -1; dy <= 1; dy++) if ((dx != 0 || dy != 0) && inside(x+dx,y+dy) && at(x+dx,y+dy) == Piece.of(by, Type.KING)) return true; return rayAttacked(x,y,by,new int[][]{{1,0},{-1,0},{0,1},{0,-1}},Type.ROOK) || rayAttacked(x,y,by,new int[][]{{1,1},{1,-1},{-1,1},{-1,-1}},Type.BISHOP); }
    /**
     * Only the first occupied square on each ray matters; a queen counts on both straight and
     * diagonal rays.
     */
    private boolean rayAttacked(int x, int y, Color by, int[][] directions, Type primary) { for (int[] d : directions) for (int distance = 1; distance < 8; distance++) { int nx = x+d[0]*distance, ny = y+d[1]*distance; if (!inside(nx,ny)) break; Piece piece = at(nx,ny); if (piece == Piece.EMPTY) continue; if (piece.color() == by && (piece.type() == primary || piece.type() == Type.QUEEN)) return true; break; } return false; }
    /**
     * Any queen, rook or pawn means play can continue. With no bishops, a draw needs at most one
     * knight on the whole board. Bishops with any knight are not a draw. Bishops alone draw only
     * when all stand on one square color, given by the parity of x+y, e.g. indices 2 (2+0) and 61
     * (5+7) are both even.
     */
    private boolean insufficientMaterial() { ArrayList<Integer> bishops = new ArrayList<>(); int knights = 0, others = 0; for (int i = 0; i < 64; i++) { if (board[i] == Piece.EMPTY) continue; switch (board[i].type()) { case QUEEN, ROOK, PAWN -> others++; case BISHOP -> bishops.add(i); case KNIGHT -> knights++; case KING -> {} } } if (others > 0) return false; if (bishops.isEmpty()) return knights <= 1; if (knights > 0) return false; int squareColor = (bishops.get(0) % 8 + bishops.get(0) / 8) & 1; return bishops.stream().allMatch(index -> ((index % 8 + index / 8) & 1) == squareColor); }
    /**
     * Row 0 of the list is board row 0, Black's back rank in the start position; a row that is the
     * wrong size or an unknown symbol throws.
     */
    private void decodeRows(List<String> rows) { if (rows.size() != 8) throw new IllegalArgumentException("Chess board needs 8 rows"); for (int y = 0; y < 8; y++) { String row = rows.get(y); if (row.length() != 8) throw new IllegalArgumentException("Chess row needs 8 cells"); for (int x = 0; x < 8; x++) board[y*8+x] = Piece.decode(row.charAt(x)); } }
    /**
     * The internal -1 en passant value is written as an absent field, and the history is copied so
     * the saved State does not follow later moves.
     */
    private State state() { ArrayList<String> rows = new ArrayList<>(); for (int y = 0; y < 8; y++) { StringBuilder row = new StringBuilder(8); for (int x = 0; x < 8; x++) row.append(at(x,y).symbol()); rows.add(row.toString()); } return new State(rows, turn, whiteKingSide, whiteQueenSide, blackKingSide, blackQueenSide, enPassant < 0 ? Optional.empty() : Optional.of(enPassant), halfmoveClock, fullmoveNumber, outcome, List.copyOf(history)); }
    /**
     * Positions match for repetition only if pieces, side to move, all four castling rights and
     * the en passant index are all equal.
     */
    private String positionKey() { StringBuilder key = new StringBuilder(80); for (Piece piece : board) key.append(piece.symbol()); key.append('|').append(turn).append('|').append(whiteKingSide).append(whiteQueenSide).append(blackKingSide).append(blackQueenSide).append('|').append(enPassant); return key.toString(); }
    private static boolean inside(int x, int y) { return x >= 0 && x < 8 && y >= 0 && y < 8; }
}

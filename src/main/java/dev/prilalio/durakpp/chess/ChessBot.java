/*
 * Picks a move for the side to move by applying each legal move to a copy of the game, scoring the
 * result with a shallow alpha-beta minimax search, and keeping the best score. Scores always
 * favour the side that was choosing: material plus a mobility term, with wins and losses fixed at
 * ±100000.
 */
package dev.prilalio.durakpp.chess;

import java.util.Comparator;

public final class ChessBot {
    private ChessBot() {
    }

    /**
     * Returns null when there are no legal moves.
     */
    public static ChessGame.Move choose(ChessGame game) {
        ChessGame.Color perspective = game.turn();
        return game.legalMoves().stream()
                .max(Comparator.comparingInt(move -> score(game, move, perspective)))
                .orElse(null);
    }

    private static int score(ChessGame game, ChessGame.Move move, ChessGame.Color perspective) {
        ChessGame copy = game.afterLegalMove(move);
        // Depth 1 searches only the opponent's replies, so the total lookahead is two plies.
        return minimax(copy, perspective, 1, -1000000, 1000000);
    }

    private static int minimax(ChessGame game, ChessGame.Color perspective, int depth, int alpha, int beta) {
        // Finished games are scored directly, so mate and draw values end the search.
        if (depth == 0 || game.finished()) return evaluate(game, perspective);
        boolean maximize = game.turn() == perspective;
        int best = maximize ? -1000000 : 1000000;
        for (ChessGame.Move move : game.legalMoves()) {
            ChessGame next = game.afterLegalMove(move);
            int value = minimax(next, perspective, depth - 1, alpha, beta);
            if (maximize) {
                best = Math.max(best, value);
                alpha = Math.max(alpha, best);
            } else {
                best = Math.min(best, value);
                beta = Math.min(beta, best);
            }
            // Skips the remaining moves once this node can no longer change the parent's choice.
            if (beta <= alpha) break;
        }
        return best;
    }

    private static int evaluate(ChessGame game, ChessGame.Color perspective) {
        if (game.outcome() == ChessGame.Outcome.WHITE_WINS) return perspective == ChessGame.Color.WHITE ? 100000 : -100000;
        if (game.outcome() == ChessGame.Outcome.BLACK_WINS) return perspective == ChessGame.Color.BLACK ? 100000 : -100000;
        // Any other finished outcome scores 0.
        if (game.finished()) return 0;
        int score = 0;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                ChessGame.Piece piece = game.at(x, y);
                if (piece == ChessGame.Piece.EMPTY) continue;
                int value = switch (piece.type()) {
                    case PAWN -> 100;
                    case KNIGHT, BISHOP -> 320;
                    case ROOK -> 500;
                    case QUEEN -> 900;
                    case KING -> 0;
                };
                // For example, an own rook against an enemy knight gives 500 - 320 = 180.
                score += piece.color() == perspective ? value : -value;
            }
        }
        int mobility = game.legalMoves().size();
        // Only the side to move's move count is known, so it is added for the chooser and
        // subtracted otherwise.
        score += game.turn() == perspective ? mobility : -mobility;
        return score;
    }
}

package dev.prilalio.durakpp.checkers;

import java.util.Comparator;

/** Intentionally modest Checkers bot. It obeys rules but does not search future turns. */
public final class CheckersBot {
    private CheckersBot() {
    }

    public static RussianCheckersGame.Move choose(RussianCheckersGame game) {
        // Null when the game is finished or the side to move has no legal move.
        return game.legalMoves().stream()
                .max(Comparator.comparingInt(move -> score(game, move)))
                .orElse(null);
    }

    private static int score(RussianCheckersGame game, RussianCheckersGame.Move move) {
        // Weights are ordered so a capture, worth 1000, outweighs promotion at 500, which
        // outweighs the centre bonus of 0 to 12.
        int score = move.capture() ? 1000 : 0;
        RussianCheckersGame.Piece piece = game.at(move.fromX(), move.fromY());
        if (!piece.king() && (piece.color() == RussianCheckersGame.Color.WHITE && move.toY() == 0
                || piece.color() == RussianCheckersGame.Color.BLACK && move.toY() == 7)) {
            score += 500;
        }
        // Centre bonus: landing on (3,3) gives 14 - 1 - 1 = 12, a corner such as (0,7) gives 14 -
        // 7 - 7 = 0; the tie spread of 0 to 96 stays below one point times 100.
        score += 14 - Math.abs(move.toX() * 2 - 7) - Math.abs(move.toY() * 2 - 7);
        // A small deterministic spread breaks ties between equally scored moves.
        return score * 100 + Math.floorMod(move.toX() * 31 + move.toY() * 17, 97);
    }
}

/*
 * Picks a computer player's next shot from the cells of the opponent's grid that have not been
 * shot yet. Those cells are sorted into three pools: cells next to a hit on a ship that is not yet
 * sunk, checkerboard cells, and every unshot cell. The first pool that is not empty is used, and
 * one of its cells is drawn at random.
 */
package dev.prilalio.durakpp.battleship;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public final class BattleshipBot {
    private BattleshipBot() {
    }

    public static Move choose(BattleshipGame game, BattleshipGame.Side attacker) {
        var target = attacker.other();
        var hunt = new ArrayList<Move>();
        var parity = new ArrayList<Move>();
        var all = new ArrayList<Move>();
        for (var y = 0; y < BattleshipGame.SIZE; y++) {
            for (var x = 0; x < BattleshipGame.SIZE; x++) {
                if (game.shotAt(target, x, y) != BattleshipGame.Shot.UNKNOWN) continue;
                var move = new Move(x, y);
                all.add(move);
                // Checkerboard cells have an even x+y, so (3,5) qualifies and (3,4) does not; any
                // two adjacent cells differ in parity, so every ship of length two or more covers
                // at least one such cell.
                if (((x + y) & 1) == 0) parity.add(move);
                if (adjacentHit(game, target, x, y)) hunt.add(move);
            }
        }
        // Cells next to a hit come first so a wounded ship is finished off; the all-cells pool is
        // only needed once every even cell has been tried.
        var choices = !hunt.isEmpty() ? hunt : !parity.isEmpty() ? parity : all;
        // Returns null only when all 100 cells have already been shot at.
        return choices.isEmpty() ? null : choices.get(ThreadLocalRandom.current().nextInt(choices.size()));
    }

    /**
     * Checks the four orthogonal neighbours only. Diagonal hits and hits of sunk ships do not
     * count.
     */
    private static boolean adjacentHit(BattleshipGame game, BattleshipGame.Side target, int x, int y) {
        for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            var nx = x + d[0];
            var ny = y + d[1];
            // Bounds are checked before calling into the game because its cell lookups throw for
            // off-board coordinates.
            if (nx >= 0 && nx < BattleshipGame.SIZE && ny >= 0 && ny < BattleshipGame.SIZE
                    && game.shotAt(target, nx, ny) == BattleshipGame.Shot.HIT
                    && !game.isSunk(target, game.shipAt(target, nx, ny))) return true;
        }
        return false;
    }

    public record Move(int x, int y) {
    }
}

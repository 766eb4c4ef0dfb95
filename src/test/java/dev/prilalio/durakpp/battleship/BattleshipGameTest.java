/*
 * Exercises BattleshipGame's placement and firing rules. Midway through a game it also checks that
 * BattleshipBot hunts beside a hit and that CODEC round-trips the state. The cells helper reads
 * ship numbers from shipAt: 0 is water and 1 to 10 are the hulls. This lets shots on a seeded
 * board be aimed without knowing its layout beforehand.
 */
package dev.prilalio.durakpp.battleship;

import static dev.prilalio.durakpp.battleship.BattleshipGame.Side.FIRST;
import static dev.prilalio.durakpp.battleship.BattleshipGame.Side.SECOND;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.serialization.JsonOps;

import dev.prilalio.durakpp.battleship.BattleshipGame.PlacementResult;
import dev.prilalio.durakpp.battleship.BattleshipGame.Result;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BattleshipGameTest {

    @Test
    void shipsMayNotTouchEvenAtACorner() {
        var game = BattleshipGame.empty();
        assertEquals(PlacementResult.PLACED, game.placeNextShip(FIRST, 0, 0, true));
        // A placement that touches an existing ship, even only diagonally, is refused, and so is
        // one that runs off the board. Refused placements place nothing, so after two accepted
        // ones the next ship has three cells.
        assertEquals(PlacementResult.TOUCHING, game.placeNextShip(FIRST, 4, 1, false));
        assertEquals(PlacementResult.OUT_OF_BOUNDS, game.placeNextShip(FIRST, 8, 5, true));
        assertEquals(PlacementResult.PLACED, game.placeNextShip(FIRST, 5, 0, true));
        assertEquals(3, game.nextShipLength(FIRST));
    }

    @Test
    void aHitKeepsTheTurnAMissPassesItAndSinkingTheFleetWins() {
        var game = new BattleshipGame(42L);
        // FIRST opens, so a shot by SECOND is refused without marking any cell.
        assertEquals(Result.WRONG_TURN, game.fire(SECOND, 0, 0));
        // The first water cell on SECOND's board gives a sure miss.
        int[] water = cells(game, SECOND, 0).get(0);
        assertEquals(Result.MISS, game.fire(FIRST, water[0], water[1]));
        int[] ownWater = cells(game, FIRST, 0).get(0);
        // FIRST's miss passed the turn to SECOND, and SECOND's miss hands it back, so FIRST may
        // fire again.
        assertEquals(Result.MISS, game.fire(SECOND, ownWater[0], ownWater[1]));
        assertEquals(Result.ALREADY_SHOT, game.fire(FIRST, water[0], water[1]));
        // Hits keep the turn, so FIRST fires every hull cell of ships 1 to 10 in one run. The last
        // cell of each ship sinks it, and the last ship wins the game.
        for (int ship = 1; ship <= 10; ship++) {
            var hull = cells(game, SECOND, ship);
            for (int i = 0; i < hull.size(); i++) {
                var expected = i == hull.size() - 1 ? Result.SUNK : Result.HIT;
                assertEquals(expected, game.fire(FIRST, hull.get(i)[0], hull.get(i)[1]));
                if (ship == 1 && i == 0) {
                    // The bot hunts next to a hit on an unshot cell.
                    var move = BattleshipBot.choose(game, FIRST);
                    // A Manhattan distance of 1 means the bot picked an orthogonal neighbour of
                    // the first hit.
                    assertEquals(1, Math.abs(move.x() - hull.get(0)[0]) + Math.abs(move.y() - hull.get(0)[1]));
                    assertEquals(BattleshipGame.Shot.UNKNOWN, game.shotAt(SECOND, move.x(), move.y()));
                    assertRoundTrips(game);
                }
            }
        }
        assertEquals(BattleshipGame.Outcome.FIRST_WINS, game.outcome());
        assertEquals(Result.FINISHED, game.fire(FIRST, 0, 0));
    }

    private static void assertRoundTrips(BattleshipGame game) {
        // The state is encoded, decoded and encoded again. Equal encodings show that the copy kept
        // everything the codec writes, including the misses and the first hit.
        var encoded = BattleshipGame.CODEC.encodeStart(JsonOps.INSTANCE, game).getOrThrow();
        var copy = BattleshipGame.CODEC.parse(JsonOps.INSTANCE, encoded).getOrThrow();
        assertEquals(encoded, BattleshipGame.CODEC.encodeStart(JsonOps.INSTANCE, copy).getOrThrow());
    }

    private static List<int[]> cells(BattleshipGame game, BattleshipGame.Side owner, int ship) {
        var result = new ArrayList<int[]>();
        for (int y = 0; y < BattleshipGame.SIZE; y++)
            for (int x = 0; x < BattleshipGame.SIZE; x++)
                if (game.shipAt(owner, x, y) == ship) result.add(new int[]{x, y});
        return result;
    }
}

/*
 * Records a three-player chess game won by Alex and a two-player go game won by Cy, then checks
 * the chess top list, ranks and stored names. Players with equal rating are ordered by wins over
 * all games. A player with no games of a kind has rank 0.
 */
package dev.prilalio.durakpp.profile;

import static org.junit.jupiter.api.Assertions.*;

import dev.prilalio.durakpp.wager.WagerServerConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class GlobalProfileDataTest {

    @Test
    void recordedGamesRankPlayersByRatingThenTotalWins() {
        var chess = WagerServerConfig.CHESS_GAME_ID;
        var go = WagerServerConfig.GO_GAME_ID;
        UUID alex = UUID.randomUUID();
        UUID bea = UUID.randomUUID();
        UUID cy = UUID.randomUUID();
        var names = Map.of(alex, "Alex", bea, "Bea", cy, "Cy");
        var data = new GlobalProfileData();
        // Alex wins, while Bea and Cy both lose, which leaves those two on the same chess rating.
        data.recordGame(chess, List.of(alex, bea, cy), Set.of(alex), false, names, Map.of());
        data.recordGame(go, List.of(cy, bea), Set.of(cy), false, names, Map.of());
        // Bea and Cy share the chess rating; Cy's go win puts Cy ahead.
        assertEquals(List.of(alex, cy, bea), data.top(chess, 10).stream().map(PlayerProfile::playerId).toList());
        // Ranks start at 1, so Bea, last of three, is 3.
        assertEquals(3, data.rank(chess, bea));
        assertEquals(0, data.rank(go, alex), "no go games, no go rank");
        // The stored name comes from the names map passed to recordGame.
        assertEquals("Cy", data.profile(cy).playerName());
    }
}

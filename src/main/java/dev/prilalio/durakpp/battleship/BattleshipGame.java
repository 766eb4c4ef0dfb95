/*
 * Holds a two-player battleship match on a 10×10 grid. Each side has a fleet array holding a ship
 * id per cell and a shots array holding the Shot ordinal of every shot received there. Fleets are
 * either placed at random or built ship by ship through placeNextShip, and then fire alternates
 * the turn on misses until one fleet is fully hit. publicView copies the state with unhit ship
 * cells hidden, and CODEC saves and loads the whole state through SavedState with range checks.
 */
package dev.prilalio.durakpp.battleship;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class BattleshipGame {
    public static final int SIZE = 10;
    /**
     * Ships are placed in this order, so ship id n+1 always has length SHIP_LENGTHS[n]; ten ships
     * cover 20 cells in total.
     */
    private static final int[] SHIP_LENGTHS = {4, 3, 3, 2, 2, 2, 1, 1, 1, 1};

    public enum Side {FIRST, SECOND
        ;

        public Side other() {
            return this == FIRST ? SECOND : FIRST;
        }
    }

    public enum Shot {UNKNOWN, MISS, HIT}

    public enum Result {HIT, SUNK, MISS, ALREADY_SHOT, FINISHED, WRONG_TURN}

    public enum Outcome {IN_PROGRESS, FIRST_WINS, SECOND_WINS}

    public enum PlacementResult {PLACED, COMPLETE, OUT_OF_BOUNDS, TOUCHING, ALREADY_READY}

    /**
     * Cells are indexed as y*SIZE+x; a shots array belongs to the side being shot at, so
     * firstShots records the shots fired at FIRST.
     */
    private final int[] firstFleet, secondFleet, firstShots, secondShots;
    private Side turn;
    private Outcome outcome;

    public BattleshipGame() {
        this(new SecureRandom());
    }

    public BattleshipGame(long seed) {
        this(new Random(seed));
    }

    /**
     * Both fleets start blank, so each side must place its ships before a match can be decided.
     */
    public static BattleshipGame empty() {
        return new BattleshipGame(false, new SecureRandom());
    }

    private BattleshipGame(Random rng) {
        this(true, rng);
    }

    private BattleshipGame(boolean autoplace, Random rng) {
        firstFleet = autoplace ? placeFleet(rng) : new int[SIZE * SIZE];
        secondFleet = autoplace ? placeFleet(rng) : new int[SIZE * SIZE];
        firstShots = new int[SIZE * SIZE];
        secondShots = new int[SIZE * SIZE];
        turn = Side.FIRST;
        outcome = Outcome.IN_PROGRESS;
    }

    /**
     * Copies the lists into new arrays without checking them; loaded data is checked in decode
     * before it reaches this constructor.
     */
    private BattleshipGame(SavedState state) {
        firstFleet = toArray(state.firstFleet());
        secondFleet = toArray(state.secondFleet());
        firstShots = toArray(state.firstShots());
        secondShots = toArray(state.secondShots());
        turn = state.turn();
        outcome = state.outcome();
    }

    /**
     * Going through save and back yields fresh arrays, so changes to the copy never reach this
     * game.
     */
    public BattleshipGame copy() {
        return new BattleshipGame(save());
    }

    public Side turn() {
        return turn;
    }

    public Outcome outcome() {
        return outcome;
    }

    public boolean finished() {
        return outcome != Outcome.IN_PROGRESS;
    }

    public int shipAt(Side owner, int x, int y) {
        return fleet(owner)[index(x, y)];
    }

    public Shot shotAt(Side target, int x, int y) {
        // Relies on every stored value being a valid Shot ordinal, which decode enforces for
        // loaded state.
        return Shot.values()[shots(target)[index(x, y)]];
    }

    /**
     * Shots are kept, but each fleet is rebuilt by publicFleet: unhit cells read 0, hit cells of
     * sunk ships keep their id, and hit cells of ships still afloat carry the negated id. isSunk
     * returns false for negative ids, so the bot still treats those hits as unsunk.
     */
    public BattleshipGame publicView() {
        var state = new SavedState(publicFleet(Side.FIRST), publicFleet(Side.SECOND),
                toList(firstShots), toList(secondShots), turn, outcome);
        return new BattleshipGame(state);
    }

    public List<Integer> privateFleet(Side side) {
        return List.copyOf(toList(fleet(side)));
    }

    public boolean applyPrivateFleet(Side side, List<Integer> encoded) {
        // Only the length of 100 and the range 0..10 are checked; the values are written straight
        // into the fleet, and shots, turn and outcome are left unchanged.
        if (encoded == null || encoded.size() != 100) return false;
        for (var value : encoded)
            if (value == null || value < 0 || value > SHIP_LENGTHS.length) return false;
        var target = fleet(side);
        for (var i = 0; i < target.length; i++) target[i] = encoded.get(i);
        return true;
    }

    /**
     * Ids are handed out in placement order, so the highest id equals the number of ships placed;
     * after the 4 and both 3s the result is 3, and the next length is SHIP_LENGTHS[3] = 2.
     */
    public int placedShipCount(Side side) {
        var max = 0;
        for (var value : fleet(side)) max = Math.max(max, value);
        return max;
    }

    public boolean fleetComplete(Side side) {
        return placedShipCount(side) == SHIP_LENGTHS.length;
    }

    public int nextShipLength(Side side) {
        var placed = placedShipCount(side);
        return placed >= SHIP_LENGTHS.length ? 0 : SHIP_LENGTHS[placed];
    }

    public PlacementResult placeNextShip(Side side, int originX, int originY, boolean horizontal) {
        var placed = placedShipCount(side);
        if (placed >= SHIP_LENGTHS.length) return PlacementResult.ALREADY_READY;
        var length = SHIP_LENGTHS[placed];
        // A horizontal ship of length 4 at originX 7 would reach x = 10, so it is rejected, while
        // originX 6 fits; this check runs before the touching test.
        if (originX < 0 || originY < 0 || originX + (horizontal ? length : 1) > SIZE
                || originY + (horizontal ? 1 : length) > SIZE) return PlacementResult.OUT_OF_BOUNDS;
        var fleet = fleet(side);
        if (!canPlace(fleet, originX, originY, length, horizontal)) return PlacementResult.TOUCHING;
        for (var offset = 0; offset < length; offset++) {
            var x = originX + (horizontal ? offset : 0);
            var y = originY + (horizontal ? 0 : offset);
            fleet[index(x, y)] = placed + 1;
        }
        return fleetComplete(side) ? PlacementResult.COMPLETE : PlacementResult.PLACED;
    }

    /**
     * Wipes the shots received by this side as well, and restarts the match with FIRST to move.
     */
    public void clearFleet(Side side) {
        Arrays.fill(fleet(side), 0);
        Arrays.fill(shots(side), 0);
        turn = Side.FIRST;
        outcome = Outcome.IN_PROGRESS;
    }

    /**
     * Always draws from a new SecureRandom, even in a seeded game, and leaves turn and outcome as
     * they are.
     */
    public void randomizeFleet(Side side) {
        var replacement = placeFleet(new SecureRandom());
        System.arraycopy(replacement, 0, fleet(side), 0, replacement.length);
        Arrays.fill(shots(side), 0);
    }

    /**
     * A miss passes the turn to the other side, while a hit keeps it; a cell off the board throws
     * from index only after the finished and turn checks.
     */
    public Result fire(Side attacker, int x, int y) {
        if (finished()) return Result.FINISHED;
        if (attacker != turn) return Result.WRONG_TURN;
        var index = index(x, y);
        var targetShots = shots(attacker.other());
        if (targetShots[index] != Shot.UNKNOWN.ordinal()) return Result.ALREADY_SHOT;
        var ship = fleet(attacker.other())[index];
        if (ship == 0) {
            targetShots[index] = Shot.MISS.ordinal();
            turn = turn.other();
            return Result.MISS;
        }
        targetShots[index] = Shot.HIT.ordinal();
        // The winning shot sets the outcome and reports SUNK, and the turn is not switched.
        if (allShipsSunk(attacker.other())) {
            outcome = attacker == Side.FIRST ? Outcome.FIRST_WINS : Outcome.SECOND_WINS;
            return Result.SUNK;
        }
        return isSunk(attacker.other(), ship) ? Result.SUNK : Result.HIT;
    }

    /**
     * Every cell holding this id must be a hit, and ids of zero or below are never sunk; an id
     * found on no cell counts as sunk, since no cell contradicts it.
     */
    public boolean isSunk(Side owner, int ship) {
        if (ship <= 0) return false;
        var board = fleet(owner);
        var hits = shots(owner);
        for (var i = 0; i < board.length; i++)
            if (board[i] == ship && hits[i] != Shot.HIT.ordinal()) return false;
        return true;
    }

    public int unknownShots(Side target) {
        var remaining = 0;
        for (var value : shots(target)) if (value == Shot.UNKNOWN.ordinal()) remaining++;
        return remaining;
    }

    private boolean allShipsSunk(Side owner) {
        var board = fleet(owner);
        var hits = shots(owner);
        for (var i = 0; i < board.length; i++)
            if (board[i] != 0 && hits[i] != Shot.HIT.ordinal()) return false;
        return true;
    }

    private int[] fleet(Side side) {
        return side == Side.FIRST ? firstFleet : secondFleet;
    }

    private int[] shots(Side side) {
        return side == Side.FIRST ? firstShots : secondShots;
    }

    private List<Integer> publicFleet(Side side) {
        var board = fleet(side);
        var hits = shots(side);
        var result = new ArrayList<Integer>(board.length);
        for (var i = 0; i < board.length; i++) {
            var ship = board[i];
            if (ship == 0 || hits[i] != Shot.HIT.ordinal()) result.add(0);
            else if (ship < 0) result.add(ship);
            else result.add(isSunk(side, ship) ? ship : -ship);
        }
        return result;
    }

    /**
     * Row-major layout: (3,2) maps to 2*10+3 = 23.
     */
    private static int index(int x, int y) {
        if (x < 0 || x >= SIZE || y < 0 || y >= SIZE) throw new IllegalArgumentException("Cell outside board");
        return y * SIZE + x;
    }

    /**
     * Makes up to 100 whole-board attempts, and each ship gets up to 1000 random tries per
     * attempt. Origins are drawn so the ship always fits: a horizontal ship of length 4 gets x in
     * 0..6. If one ship cannot be placed, the board is discarded and the next attempt starts
     * empty.
     */
    private static int[] placeFleet(Random rng) {
        for (var attempt = 0; attempt < 100; attempt++) {
            var board = new int[SIZE * SIZE];
            var allPlaced = true;
            for (var ship = 0; ship < SHIP_LENGTHS.length; ship++) {
                var length = SHIP_LENGTHS[ship];
                var placed = false;
                for (var tries = 0; tries < 1000 && !placed; tries++) {
                    var horizontal = rng.nextBoolean();
                    var x = rng.nextInt(horizontal ? SIZE - length + 1 : SIZE);
                    var y = rng.nextInt(horizontal ? SIZE : SIZE - length + 1);
                    if (!canPlace(board, x, y, length, horizontal)) continue;
                    for (var offset = 0; offset < length; offset++) {
                        var cellX = x + (horizontal ? offset : 0);
                        var cellY = y + (horizontal ? 0 : offset);
                        board[index(cellX, cellY)] = ship + 1;
                    }
                    placed = true;
                }
                if (!placed) {
                    allPlaced = false;
                    break;
                }
            }
            if (allPlaced) return board;
        }
        throw new IllegalStateException("Could not place Battleship fleet");
    }

    /**
     * Tests the 3×3 neighbourhood around every ship cell, so ships may neither overlap nor touch,
     * not even diagonally; neighbours that lie off the board are skipped.
     */
    private static boolean canPlace(int[] board, int x, int y, int length, boolean horizontal) {
        for (var offset = 0; offset < length; offset++) {
            var cellX = x + (horizontal ? offset : 0);
            var cellY = y + (horizontal ? 0 : offset);
            for (int dy = -1; dy <= 1; dy++) for (int dx = -1; dx <= 1; dx++) {
                var nx = cellX + dx;
                var ny = cellY + dy;
                if (nx >= 0 && nx < SIZE && ny >= 0 && ny < SIZE && board[index(nx, ny)] != 0) return false;
            }
        }
        return true;
    }

    private SavedState save() {
        return new SavedState(toList(firstFleet), toList(secondFleet), toList(firstShots), toList(secondShots), turn, outcome);
    }

    /**
     * Ids may run from -10 to 10 because a public view stores negated ids for ships still afloat;
     * shot values must be ordinals 0..2.
     */
    private static DataResult<BattleshipGame> decode(SavedState state) {
        if (state.firstFleet().size() != 100 || state.secondFleet().size() != 100 || state.firstShots().size() != 100 || state.secondShots().size() != 100)
            return DataResult.error(() -> "Battleship boards must contain 100 cells");
        if (state.firstFleet().stream().anyMatch(v -> v == null || v < -SHIP_LENGTHS.length || v > SHIP_LENGTHS.length)
                || state.secondFleet().stream().anyMatch(v -> v == null || v < -SHIP_LENGTHS.length || v > SHIP_LENGTHS.length))
            return DataResult.error(() -> "Battleship fleet contains an invalid ship id");
        if (state.firstShots().stream().anyMatch(v -> v == null || v < 0 || v >= Shot.values().length)
                || state.secondShots().stream().anyMatch(v -> v == null || v < 0 || v >= Shot.values().length))
            return DataResult.error(() -> "Battleship board contains an invalid shot state");
        return DataResult.success(new BattleshipGame(state));
    }

    private static List<Integer> toList(int[] values) {
        return Arrays.stream(values).boxed().toList();
    }

    private static int[] toArray(List<Integer> values) {
        return values.stream().mapToInt(Integer::intValue).toArray();
    }

    private static final Codec<Side> SIDE_CODEC = enumCodec(Side.class);
    private static final Codec<Outcome> OUTCOME_CODEC = enumCodec(Outcome.class);

    /**
     * Writes enum names in lower case and reads them without regard to case by upper-casing with
     * Locale.ROOT; an unknown name becomes a DataResult error rather than an exception.
     */
    private static <E extends Enum<E>> Codec<E> enumCodec(Class<E> type) {
        return Codec.STRING.comapFlatMap(value -> {
            try {
                return DataResult.success(Enum.valueOf(type, value.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException exception) {
                return DataResult.error(() -> "Unknown " + type.getSimpleName() + ": " + value);
            }
        }, value -> value.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Loading goes through decode's range checks, and saving goes through save, which never fails.
     */
    public static final Codec<BattleshipGame> CODEC = SavedState.CODEC.flatXmap(
            BattleshipGame::decode, game -> DataResult.success(game.save()));

    private record SavedState(List<Integer> firstFleet, List<Integer> secondFleet, List<Integer> firstShots,
                              List<Integer> secondShots, Side turn, Outcome outcome) {
        /**
         * These field names make up the saved format, so renaming one stops older saves from
         * loading.
         */
        private static final Codec<SavedState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.listOf().fieldOf("firstFleet").forGetter(SavedState::firstFleet),
                Codec.INT.listOf().fieldOf("secondFleet").forGetter(SavedState::secondFleet),
                Codec.INT.listOf().fieldOf("firstShots").forGetter(SavedState::firstShots),
                Codec.INT.listOf().fieldOf("secondShots").forGetter(SavedState::secondShots),
                SIDE_CODEC.fieldOf("turn").forGetter(SavedState::turn),
                OUTCOME_CODEC.fieldOf("outcome").forGetter(SavedState::outcome)
        ).apply(instance, SavedState::new));
    }
}

/*
 * Lays out three setup buttons for each side in table-local x/z coordinates and maps a point back
 * to the button it falls on. Both rows start at GROUP_MIN_X and step by button width plus gap.
 * FIRST uses the north band and SECOND the south band.
 */
package dev.prilalio.durakpp.battleship;

public final class BattleshipTableLayout {
    public static final float BUTTON_WIDTH = 0.24F;
    public static final float BUTTON_GAP = 0.03F;
    public static final float GROUP_MIN_X = 0.61F;

    public static final float NORTH_MIN_Z = 0.18F;
    public static final float NORTH_MAX_Z = 0.45F;
    public static final float SOUTH_MIN_Z = 1.55F;
    public static final float SOUTH_MAX_Z = 1.82F;

    private BattleshipTableLayout() {
    }

    public static Bounds button(BattleshipGame.Side side, SetupAction action) {
        var logicalSlot = switch (action) {
            case ROTATE -> 0;
            case RESET -> 1;
            case READY -> 2;
        };
        // FIRST's order is mirrored: READY gets slot 0 at x 0.61, and ROTATE gets slot 2 at 0.61 +
        // 2*0.27 = 1.15, running to 1.39.
        var physicalSlot = side == BattleshipGame.Side.FIRST ? 2 - logicalSlot : logicalSlot;
        var minX = GROUP_MIN_X + physicalSlot * (BUTTON_WIDTH + BUTTON_GAP);
        var minZ = side == BattleshipGame.Side.FIRST ? NORTH_MIN_Z : SOUTH_MIN_Z;
        var maxZ = side == BattleshipGame.Side.FIRST ? NORTH_MAX_Z : SOUTH_MAX_Z;
        return new Bounds(minX, minZ, minX + BUTTON_WIDTH, maxZ);
    }

    /**
     * Returns null when the point lies outside all three buttons.
     */
    public static SetupAction actionAt(BattleshipGame.Side side, double localX, double localZ) {
        for (var action : SetupAction.values()) {
            if (button(side, action).contains(localX, localZ)) return action;
        }
        return null;
    }

    public enum SetupAction { ROTATE, RESET, READY }

    public record Bounds(float minX, float minZ, float maxX, float maxZ) {
        public boolean contains(double x, double z) {
            // The edges are half-open, so a point exactly on maxX or maxZ lies outside the button.
            return x >= minX && x < maxX && z >= minZ && z < maxZ;
        }
    }
}

package dev.prilalio.durakpp.network;

import java.util.UUID;

/**
 * Identity and range checks for values arriving at the packet boundary.
 */
public final class SecurityPolicy {
    private SecurityPolicy() {
    }

    public static boolean authenticatedIdentity(UUID authenticated, UUID claimed) {
        // The claimed id must equal the server-authenticated one.
        return authenticated != null && authenticated.equals(claimed);
    }

    /** Bounds an enum ordinal, optionally allowing -1. */
    public static boolean ordinal(int value, int enumSize, boolean allowMinusOne) {
        // With enumSize 4 this allows 0 to 3, or -1 to 3 when allowMinusOne is set.
        return value >= (allowMinusOne ? -1 : 0) && value < enumSize;
    }

    public static boolean seatAction(int action) {
        // Accepts exactly -2, -1, 0 and 1.
        return action >= -2 && action <= 1;
    }

    public static boolean boardAction(int action) {
        // Accepts 0 to 13 inclusive.
        return action >= 0 && action <= 13;
    }

    public static boolean cardAction(int action) {
        return action >= 0 && action <= 2;
    }

    public static boolean inventorySlot(int slot) {
        // Accepts 0 to 35 inclusive.
        return slot >= 0 && slot < 36;
    }
}

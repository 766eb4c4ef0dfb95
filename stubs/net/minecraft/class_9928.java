// Stand-in for Minecraft's Scroller (class_9928): turns a wheel movement into a cycling selection.
package net.minecraft;

public final class class_9928 {
    private class_9928() {}

    /** One step against the wheel direction, wrapping around [0, total). */
    public static int method_61972(double amount, int selected, int total) {
        return Math.floorMod(selected - (int) Math.signum(amount), total);
    }
}

// Stand-in for Minecraft's InputUtil (class_3675): keys by their key code.
package net.minecraft;

public final class class_3675 {
    private class_3675() {}

    public static class_306 method_15985(int keyCode, int scanCode) {
        return new class_306(keyCode);
    }

    /** A keyboard key. */
    public static final class class_306 {
        private final int code;

        class_306(int code) {
            this.code = code;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof class_306 key && key.code == code;
        }

        @Override
        public int hashCode() {
            return code;
        }
    }
}

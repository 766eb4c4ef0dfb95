// Stand-in for Minecraft's Item (class_1792): an item kind with a stack limit; named by its registry id. Its
// settings must carry its registry key: an item built without one is refused, as in the game.
package net.minecraft;

import java.util.Objects;

public class class_1792 {
    private final int maxCount;

    public class_1792(class_1793 settings) {
        Objects.requireNonNull(settings.registryKey, "Item id not set");
        this.maxCount = settings.maxCount;
    }

    public int method_7882() {
        return maxCount;
    }

    // "item.<namespace>.<path>" of its registry id.
    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    /** A use of the held item (right-click); items that do nothing pass. */
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1269.field_5811;
    }

    public class_2561 method_63680() {
        return class_2561.method_43471(method_7876());
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }

    public static class class_1793 {
        private int maxCount = 64;
        private class_5321<class_1792> registryKey;

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public class_1793 method_63686(class_5321<class_1792> registryKey) {
            this.registryKey = registryKey;
            return this;
        }
    }
}

// Stand-in for Minecraft's Item (class_1792): an item kind with a stack limit. Its settings must carry its
// registry key (an item built without one is refused, as in the game); its translation key follows that key.
package net.minecraft;

import java.util.Objects;

public class class_1792 {
    private final int maxCount;
    private final String translationKey;

    public class_1792(class_1793 settings) {
        class_5321<class_1792> key = Objects.requireNonNull(settings.registryKey, "Item id not set");
        this.maxCount = settings.maxCount;
        // "<item|block>.<namespace>.<path>" of the key's id.
        this.translationKey = settings.prefix + "." + key.value().method_12836() + "." + key.value().method_12832().replace('/', '.');
    }

    public int method_7882() {
        return maxCount;
    }

    public String method_7876() {
        return translationKey;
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
        private String prefix = "item";

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public class_1793 method_63686(class_5321<class_1792> registryKey) {
            this.registryKey = registryKey;
            return this;
        }

        /** useBlockPrefixedTranslationKey: "block." instead of "item.", for the item of a block. */
        public class_1793 method_63685() {
            this.prefix = "block";
            return this;
        }
    }
}

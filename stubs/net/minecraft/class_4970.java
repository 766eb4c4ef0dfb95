// Stand-in for Minecraft's AbstractBlock (class_4970): what every block does when used, and its settings,
// which must carry the block's registry key: a block built without one is refused, as in the game.
package net.minecraft;

import java.util.Objects;

public abstract class class_4970 {
    protected class_4970(class_2251 settings) {
        Objects.requireNonNull(settings.registryKey, "Block id not set");
    }

    /** Use with an empty or ignored hand; the default does nothing. */
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** Block settings: the registry key (required), and hardness, resistance and opacity, which nothing here acts on. */
    public static class class_2251 {
        private class_5321<class_2248> registryKey;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        public class_2251 method_9629(float hardness, float resistance) {
            return this;
        }

        public class_2251 method_22488() {
            return this;
        }

        public class_2251 method_63500(class_5321<class_2248> registryKey) {
            this.registryKey = registryKey;
            return this;
        }
    }
}

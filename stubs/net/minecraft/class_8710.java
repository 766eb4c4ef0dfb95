// Stand-in for Minecraft's CustomPayload (class_8710): a payload that names its channel, and that channel's id.
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** The channel of a payload type; equal when the identifiers are equal. */
    final class class_9154<T extends class_8710> {
        private final class_2960 id;

        public class_9154(class_2960 id) {
            this.id = java.util.Objects.requireNonNull(id, "id");
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof class_9154<?> that && id.equals(that.id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }
}

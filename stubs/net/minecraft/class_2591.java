// Stand-in for Minecraft's BlockEntityType (class_2591): the kind of block entity a set of blocks holds.
package net.minecraft;

import java.util.Set;

public final class class_2591<T extends class_2586> {
    private final Set<class_2248> blocks;

    /** The factory is not kept: the blocks make their entities (class_2343.method_10123). */
    public class_2591(class_5559<? extends T> factory, Set<class_2248> blocks) {
        this.blocks = Set.copyOf(blocks);
    }

    public boolean method_20526(class_2680 state) {
        return blocks.contains(state.method_26204());
    }

    @SuppressWarnings("unchecked")
    T cast(class_2586 blockEntity) {
        return (T) blockEntity;
    }

    @FunctionalInterface
    public interface class_5559<T extends class_2586> {
        T create(class_2338 pos, class_2680 state);
    }
}

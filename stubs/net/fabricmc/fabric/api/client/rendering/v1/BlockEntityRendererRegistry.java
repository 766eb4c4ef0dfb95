// Stand-in for Fabric's BlockEntityRendererRegistry: a renderer factory per block-entity type.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_5614;
import net.minecraft.class_5616;

public final class BlockEntityRendererRegistry {
    private BlockEntityRendererRegistry() {}

    public static <E extends class_2586> void register(class_2591<? extends E> type, class_5614<E> factory) {
        class_5616.method_32144(type, factory);
    }
}

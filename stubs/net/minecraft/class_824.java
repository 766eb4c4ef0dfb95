// Stand-in for Minecraft's BlockEntityRenderDispatcher (class_824): the renderer of each block entity,
// built from the registered factories on first use, and rendering one block entity into a queue.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_824 {
    private final class_5614.class_5615 context;
    private final Map<class_2591<?>, class_827<?, ?>> renderers = new ConcurrentHashMap<>();

    public class_824(class_5614.class_5615 context) {
        this.context = context;
    }

    /** The renderer for the block entity's type; null when none is registered. */
    @SuppressWarnings("unchecked")
    public <E extends class_2586> class_827<E, ?> method_3550(E blockEntity) {
        class_2591<?> type = blockEntity.method_11017();
        class_5614<?> factory = class_5616.FACTORIES.get(type);
        if (factory == null) return null;
        return (class_827<E, ?>) renderers.computeIfAbsent(type, t -> factory.create(context));
    }

    /** Extracts the block entity's render state and submits it; false when it has no renderer. */
    public <E extends class_2586> boolean method_3555(E blockEntity, float tickDelta, class_4587 stack, class_11659 queue) {
        class_827<E, ?> renderer = method_3550(blockEntity);
        if (renderer == null) return false;
        render(renderer, blockEntity, tickDelta, stack, queue);
        return true;
    }

    private static <E extends class_2586, S extends class_11954> void render(class_827<E, S> renderer, E blockEntity,
                                                                             float tickDelta, class_4587 stack,
                                                                             class_11659 queue) {
        S state = renderer.method_74335();
        renderer.method_74331(blockEntity, state, tickDelta, class_243.method_24953(blockEntity.method_11016()), null);
        renderer.method_3569(state, stack, queue, new class_12075());
    }
}

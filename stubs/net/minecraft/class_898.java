// Stand-in for Minecraft's EntityRenderDispatcher (class_898): the renderer of each entity, built from
// the registered factories on first use.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_898 {
    private final class_5617.class_5618 context;
    private final Map<class_1299<?>, class_897<?, ?>> renderers = new ConcurrentHashMap<>();

    public class_898(class_5617.class_5618 context) {
        this.context = context;
    }

    /** The renderer for the entity's type; null when none is registered. */
    @SuppressWarnings("unchecked")
    public <E extends class_1297> class_897<? super E, ?> method_3953(E entity) {
        class_1299<?> type = entity.method_5864();
        class_5617<?> factory = class_5619.FACTORIES.get(type);
        if (factory == null) return null;
        return (class_897<? super E, ?>) renderers.computeIfAbsent(type, t -> factory.create(context));
    }
}

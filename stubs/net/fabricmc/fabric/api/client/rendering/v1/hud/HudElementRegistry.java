// Stand-in for Fabric's HudElementRegistry: the mod's HUD layers by id, drawn in the order added.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class HudElementRegistry {
    private static final Map<class_2960, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {}

    public static synchronized void addLast(class_2960 id, HudElement element) {
        if (ELEMENTS.putIfAbsent(id, element) != null) throw new IllegalArgumentException("HUD element " + id + " already added");
    }

    /** Host: draws every layer, as the HUD does each frame. */
    public static void render(class_332 context, class_9779 tickCounter) {
        List<HudElement> elements;
        synchronized (HudElementRegistry.class) {
            elements = List.copyOf(ELEMENTS.values());
        }
        for (HudElement element : elements) element.render(context, tickCounter);
    }
}

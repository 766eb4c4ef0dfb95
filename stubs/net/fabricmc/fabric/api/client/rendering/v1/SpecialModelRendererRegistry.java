// Stand-in for a Fabric registry of special item model types: the codec of each unbaked special
// model by id, so item model definitions can name it.
package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_10515;
import net.minecraft.class_2960;

public final class SpecialModelRendererRegistry {
    private static final Map<class_2960, MapCodec<? extends class_10515.class_10516>> CODECS = new ConcurrentHashMap<>();

    private SpecialModelRendererRegistry() {}

    public static void register(class_2960 id, MapCodec<? extends class_10515.class_10516> codec) {
        if (CODECS.putIfAbsent(id, codec) != null) throw new IllegalArgumentException("Special model " + id + " already registered");
    }

    /** Host: the codec registered under the id, or null. */
    public static MapCodec<? extends class_10515.class_10516> get(class_2960 id) {
        return CODECS.get(id);
    }
}

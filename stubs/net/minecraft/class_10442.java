// Stand-in for Minecraft's item model manager (class_10442): resolves a stack into an item render state
// through the item definition of its item, read from the classpath (assets/<namespace>/items/<path>.json
// of the item's id) and baked on first use. Two definition types are told apart: "minecraft:special" (its
// "model" decoded with the codec registered in SpecialModelRendererRegistry, then baked) and any other,
// or none, which draws as a plain model.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.rendering.v1.SpecialModelRendererRegistry;

public class class_10442 {
    private final Map<class_2960, Optional<class_10515<Object>>> specials = new ConcurrentHashMap<>();

    public void method_65598(class_10444 state, class_1799 stack, class_811 displayContext, class_1937 world,
                             class_11566 holder, int seed) {
        state.displayContext = displayContext;
        state.model = !stack.method_7960();
        state.special = state.model ? specials.computeIfAbsent(class_7923.field_41178.method_10221(stack.method_7909()), class_10442::bake).orElse(null) : null;
        state.data = state.special == null ? null : state.special.method_65695(stack);
    }

    /** The special renderer the item's definition names; empty for a plain model. */
    @SuppressWarnings("unchecked")
    private static Optional<class_10515<Object>> bake(class_2960 item) {
        String path = "assets/" + item.method_12836() + "/items/" + item.method_12832() + ".json";
        try (InputStream in = class_10442.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            JsonObject model = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("model");
            if (!class_2960.method_60654(model.get("type").getAsString()).equals(class_2960.method_60656("special"))) return Optional.empty();
            JsonObject special = model.getAsJsonObject("model");
            class_10515.class_10516 unbaked = SpecialModelRendererRegistry.get(class_2960.method_60654(special.get("type").getAsString()))
                    .codec().parse(JsonOps.INSTANCE, special).getOrThrow();
            return Optional.of((class_10515<Object>) unbaked.method_65698(new class_10515.class_11695()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

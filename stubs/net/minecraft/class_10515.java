// Stand-in for Minecraft's special model renderer (class_10515): item models drawn by code, with their
// unbaked (codec-described) form and the context they are baked in.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import org.joml.Vector3fc;

public interface class_10515<T> {
    void method_65694(T data, class_811 displayContext, class_4587 stack, class_11659 queue, int light, int overlay,
                      boolean glint, int outlineColor);

    /** Collects the model's vertices (for its bounds). */
    void method_72175(Consumer<Vector3fc> output);

    /** Extracts what the renderer needs from the stack; null draws nothing. */
    T method_65695(class_1799 stack);

    interface class_10516 {
        class_10515<?> method_65698(class_11695 context);

        MapCodec<? extends class_10516> method_65696();
    }

    /** What baking may use; the stand-in host offers nothing more. */
    final class class_11695 {}
}

// Stand-in for Minecraft's render command queue (class_11659): what renderers submit during a frame.
// No renderer here: custom geometry is built at once into a vertex counter, texts and items are recorded.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_11659 {
    /** Host: the layers of the custom submissions, in order. */
    public final List<class_12249> layers = new ArrayList<>();
    /** Host: the texts submitted, in order. */
    public final List<class_5481> texts = new ArrayList<>();
    /** Host: item models submitted. */
    public int items;
    /** Host: vertices emitted by the custom submissions. */
    public int vertices;

    /** Submits geometry built by the callback against a copy of the current pose. */
    public void method_73483(class_4587 stack, class_12249 layer, Custom custom) {
        layers.add(layer);
        class_4587 copy = new class_4587();
        copy.method_34425(stack.method_23760().method_23761());
        copy.method_23760().method_23762().set(stack.method_23760().method_23762());
        custom.render(copy.method_23760(), new Counter());
    }

    /** Submits a line of text at (x, y) in the stack's space. */
    public void method_73478(class_4587 stack, float x, float y, class_5481 text, boolean shadow,
                             class_327.class_6415 layerType, int light, int color, int backgroundColor, int outlineColor) {
        texts.add(text);
    }

    /** The callback of a custom submission: fills the consumer for the given pose. */
    @FunctionalInterface
    public interface Custom {
        void render(class_4587.class_4665 pose, class_4588 consumer);
    }

    private final class Counter implements class_4588 {
        @Override public class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z) {
            vertices++;
            return this;
        }

        @Override public class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z) { return this; }

        @Override public class_4588 method_22913(float u, float v) { return this; }

        @Override public class_4588 method_22922(int overlay) { return this; }

        @Override public class_4588 method_60803(int light) { return this; }

        @Override public class_4588 method_39415(int argb) { return this; }
    }
}

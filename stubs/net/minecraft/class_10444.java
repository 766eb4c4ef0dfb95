// Stand-in for Minecraft's item render state (class_10444): the item model resolved for one frame, a plain
// model or a special renderer with the data it took from the stack (nothing for an empty stack).
package net.minecraft;

public class class_10444 {
    class_811 displayContext = class_811.field_4315;
    boolean model;
    class_10515<Object> special;
    Object data;

    /** Submits the resolved item model: a special one through its renderer, a plain one as an item. */
    public void method_65604(class_4587 stack, class_11659 queue, int light, int overlay, int outlineColor) {
        if (special != null) special.method_65694(data, displayContext, stack, queue, light, overlay, false, outlineColor);
        else if (model) queue.items++;
    }
}

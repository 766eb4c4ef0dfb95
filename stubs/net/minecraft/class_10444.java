// Stand-in for Minecraft's item render state (class_10444): the item model resolved for one frame.
package net.minecraft;

public class class_10444 {
    class_1799 stack = class_1799.field_8037;

    /** Submits the resolved item model (nothing for an empty stack). */
    public void method_65604(class_4587 stack, class_11659 queue, int light, int overlay, int outlineColor) {
        if (!this.stack.method_7960()) queue.items++;
    }
}

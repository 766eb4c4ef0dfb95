// Stand-in for Minecraft's item model manager (class_10442): resolves a stack into an item render state.
package net.minecraft;

public class class_10442 {
    public void method_65598(class_10444 state, class_1799 stack, class_811 displayContext, class_1937 world,
                             class_1297 holder, int seed) {
        state.stack = stack == null ? class_1799.field_8037 : stack;
    }
}

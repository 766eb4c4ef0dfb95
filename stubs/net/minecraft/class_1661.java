// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main slots (0-8 the hotbar), 4 armor slots and
// the off hand (slot 40). insertStack merges into matching stacks first, then fills empty main slots, and
// takes what it inserted out of the given stack.
package net.minecraft;

import java.util.Arrays;

public final class class_1661 {
    public static final int field_30638 = 36;
    public static final int field_30639 = 40;

    private final class_1799[] slots = new class_1799[41];
    public int field_7545;

    public class_1661(class_1657 player) {
        Arrays.fill(slots, class_1799.field_8037);
    }

    public int method_5439() {
        return slots.length;
    }

    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : class_1799.field_8037;
    }

    public void method_5447(int slot, class_1799 stack) {
        if (slot >= 0 && slot < slots.length) slots[slot] = stack == null ? class_1799.field_8037 : stack;
    }

    /** True when the whole stack went in. */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        int[] order = new int[field_30638 + 2];
        order[0] = field_7545;
        order[1] = field_30639;
        for (int i = 0; i < field_30638; i++) order[i + 2] = i;
        for (int slot : order) {
            class_1799 present = slots[slot];
            if (present.method_7960() || !class_1799.method_31577(present, stack)) continue;
            int moved = Math.min(stack.method_7947(), present.method_7914() - present.method_7947());
            if (moved <= 0) continue;
            present.method_7939(present.method_7947() + moved);
            stack.method_7934(moved);
            if (stack.method_7960()) return true;
        }
        for (int slot = 0; slot < field_30638; slot++) {
            if (!slots[slot].method_7960()) continue;
            int moved = Math.min(stack.method_7947(), stack.method_7914());
            slots[slot] = stack.method_46651(moved);
            stack.method_7934(moved);
            if (stack.method_7960()) return true;
        }
        return false;
    }
}

/*
 * Shows one inventory slot as a 20x20 button and passes that slot's index to a callback when
 * clicked. update supplies the stack to show; until then the button is inactive, with an empty
 * stack and empty message. Rendering draws a slot frame, the stack with its count, and a hover
 * outline.
 */
package dev.prilalio.durakpp.gui;

import java.util.function.IntConsumer;

import net.minecraft.class_10799;
import net.minecraft.class_11907;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4264;
import net.minecraft.class_6382;
import net.minecraft.class_7919;

final class WagerInventorySlotButton extends class_4264 {
    static final int SIZE = 20;

    private static final class_2960 SLOT_FRAME =
            class_2960.method_60656("widget/slot_frame");

    private final int inventorySlot;
    private final IntConsumer action;
    private class_1799 stack = class_1799.field_8037;

    WagerInventorySlotButton(int x, int y, int inventorySlot, IntConsumer action) {
        super(x, y, SIZE, SIZE, class_2561.method_43473());
        this.inventorySlot = inventorySlot;
        this.action = action;
        this.field_22763 = false;
    }

    void update(class_1799 stack) {
        // Null and empty stacks both become the empty constant. Otherwise the stored stack is the
        // result of method_7972 on the given one.
        this.stack = stack == null || stack.method_7960() ? class_1799.field_8037 : stack.method_7972();
        // The button is active only while it holds a non-empty stack. An empty slot gets a fixed
        // message and no tooltip.
        field_22763 = !this.stack.method_7960();
        if (this.stack.method_7960()) {
            method_25355(class_2561.method_43471("gui.durakpp.wager.inventory.empty"));
            method_47400(null);
        } else {
            class_2561 description = class_2561.method_43469(
                    "gui.durakpp.wager.inventory.slot",
                    this.stack.method_7964(), this.stack.method_7947());
            method_25355(description);
            method_47400(class_7919.method_47407(description));
        }
    }

    @Override
    public void method_25306(class_11907 input) {
        // Checks field_22763 again on press, so an empty slot never reaches the callback.
        if (field_22763) action.accept(inventorySlot);
    }

    @Override
    protected void method_75752(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_52706(class_10799.field_56883, SLOT_FRAME,
                method_46426(), method_46427(), method_25368(), method_25364());
        if (!stack.method_7960()) {
            // Item and count are drawn 2 px inside the frame, and a count is shown only for stacks
            // larger than 1.
            graphics.method_51445(stack, method_46426() + 2, method_46427() + 2);
            graphics.method_51432(class_310.method_1551().field_1772, stack,
                    method_46426() + 2, method_46427() + 2,
                    stack.method_7947() > 1 ? Integer.toString(stack.method_7947()) : null);
        }
        // The hover outline color differs for active and inactive slots.
        if (method_25367()) {
            graphics.method_73198(method_46426(), method_46427(), method_25368(), method_25364(),
                    field_22763 ? -1 : -8947849);
        }
    }

    @Override
    protected void method_47399(class_6382 output) {
        method_37021(output);
    }
}

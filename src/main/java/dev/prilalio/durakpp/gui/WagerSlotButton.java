/*
 * Draws one fixed 22 px table cell. The cell shows either a wagered item stack or, when empty, a
 * marker for whether its owner is the local player, another player or nobody. The owning screen
 * calls update with fresh state, and update keeps a private copy of the stack and decides whether
 * the cell can be clicked. A press runs the supplied action once, then blocks further presses for
 * 650 ms or until update sees a different stack.
 */
package dev.prilalio.durakpp.gui;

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

/** Painted fixed-size table cell used by the wager selection dock. */
public final class WagerSlotButton extends class_4264 {
    public static final int SIZE = 22;
    private static final class_2960 SLOT_FRAME = class_2960.method_60656("widget/slot_frame");

    private final Runnable action;
    /**
     * Never null, since update maps a null argument to the empty stack and stores a copy instead
     * of the caller's instance.
     */
    private class_1799 stack = class_1799.field_8037;
    private boolean ownerPresent;
    private boolean localOwner;
    private long lockedUntilNanos;

    public WagerSlotButton(int x, int y, Runnable action) {
        super(x, y, SIZE, SIZE, class_2561.method_43473());
        this.action = action;
        // The cell stays unclickable until the first update call enables it.
        field_22763 = false;
    }

    public void update(class_1799 stack, boolean ownerPresent, boolean localOwner, boolean enabled,
                       class_2561 narration, class_2561 tooltip) {
        final class_1799 next = stack == null ? class_1799.field_8037 : stack;
        // A change in count alone counts as a change, for example 3 → 4 of the same item, as does
        // a different item or different components.
        final boolean changed = this.stack.method_7947() != next.method_7947()
                || !class_1799.method_31577(this.stack, next);
        if (changed) {
            this.stack = next.method_7960() ? class_1799.field_8037 : next.method_7972();
            // Clearing the lock lets a confirmed change to the stack re-enable the cell at once,
            // instead of waiting out the 650 ms.
            lockedUntilNanos = 0L;
        }
        this.ownerPresent = ownerPresent;
        this.localOwner = localOwner;
        // Example: a press at time t sets the lock to t + 650 ms; an update at t + 300 ms with
        // enabled true and an unchanged stack still leaves the cell inactive.
        field_22763 = enabled && System.nanoTime() >= lockedUntilNanos;
        field_22764 = true;
        method_25355(narration);
        method_47400(class_7919.method_47407(tooltip));
    }

    @Override
    public void method_25306(class_11907 input) {
        if (field_22763) {
            field_22763 = false;
            // 650_000_000 ns is 650 ms. The cell is deactivated before the action runs, so a
            // second press arriving before the next update is ignored.
            lockedUntilNanos = System.nanoTime() + 650_000_000L;
            action.run();
        }
    }

    @Override
    protected void method_75752(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_52706(class_10799.field_56883, SLOT_FRAME, method_46426(), method_46427(), method_25368(), method_25364());
        if (!stack.method_7960()) {
            // The offset of 3 centres a 16 px item in the 22 px cell. The count label is drawn for
            // every non-empty stack, including a count of 1.
            graphics.method_51445(stack, method_46426() + 3, method_46427() + 3);
            graphics.method_51432(class_310.method_1551().field_1772, stack, method_46426() + 3, method_46427() + 3, Integer.toString(stack.method_7947()));
            graphics.method_73198(method_46426(), method_46427(), method_25368(), method_25364(), 0xFF55AA55);
            if (method_25367()) graphics.method_73198(method_46426(), method_46427(), method_25368(), method_25364(), field_22763 ? 0xFFFFFFFF : 0xFF888888);
            return;
        }

        // "+" marks the local player's cell, "·" a cell owned by someone else and "—" an unowned
        // cell, each with its own text and border colour.
        final class_2561 marker = class_2561.method_43470(localOwner ? "+" : ownerPresent ? "·" : "—");
        final int color = localOwner ? 0xFFFFAA33 : ownerPresent ? 0xFFAAAAAA : 0xFF666666;
        graphics.method_73198(method_46426(), method_46427(), method_25368(), method_25364(), localOwner ? 0xFFFFAA33 : ownerPresent ? 0xFF666666 : 0xFF444444);
        graphics.method_27534(class_310.method_1551().field_1772, marker, method_46426() + method_25368() / 2, method_46427() + 7, color);
        if (method_25367()) graphics.method_73198(method_46426(), method_46427(), method_25368(), method_25364(), field_22763 ? 0xFFFFFFFF : 0xFF888888);
    }

    @Override
    protected void method_47399(class_6382 output) {
        method_37021(output);
    }
}

/*
 * Shows a centred panel of 36 buttons that mirror the local player's inventory, so that one stack
 * can be picked as the wager for the table at tablePos. Setup adds the three main-inventory rows
 * (slots 9–35) and then the hotbar row (slots 0–8) to the slots list. Each background pass walks
 * that list in the same order and refreshes every button from the live inventory. Picking a button
 * sends a deposit packet and returns to the parent screen, and cancelling returns there too.
 */
package dev.prilalio.durakpp.gui;

import dev.prilalio.durakpp.network.C2SWagerPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/** Compact player-inventory picker used to select a wager stake. */
public final class WagerSelectionScreen extends class_437 {
    private static final int PANEL_WIDTH = 212;
    private static final int PANEL_HEIGHT = 166;
    private static final int SLOT_GAP = 1;
    /**
     * The grid is narrower than the panel by 24 px, so it is inset (212 − 188) / 2 = 12 px on each
     * side.
     */
    private static final int GRID_WIDTH = 188;

    private final class_2338 tablePos;
    private final class_437 parent;
    private final List<WagerInventorySlotButton> slots = new ArrayList<>();

    public WagerSelectionScreen(class_2338 tablePos, class_437 parent) {
        super(class_2561.method_43471("gui.durakpp.wager.inventory.title"));
        this.tablePos = tablePos;
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        method_37067();
        // Setup can run again on the same instance, so the list is emptied together with the
        // cleared children. Without this, stale buttons would stay at the front and the render
        // pass would update them instead of the live ones.
        slots.clear();
        final int panelX = (field_22789 - PANEL_WIDTH) / 2;
        final int panelY = (field_22790 - PANEL_HEIGHT) / 2;
        final int gridX = panelX + (PANEL_WIDTH - GRID_WIDTH) / 2;
        final int gridY = panelY + 52;
        // Distance between the left edges of neighbouring slots.
        final int step = (GRID_WIDTH + SLOT_GAP) / 9;
        // With GRID_WIDTH 188 and SLOT_GAP 1, step is 189 / 9 = 21 px after integer division.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Row 0 covers slots 9–17 and row 2 covers 27–35; the render pass depends on
                // exactly this insertion order.
                final int slot = 9 + row * 9 + column;
                addSlot(gridX + column * step, gridY + row * step, slot);
            }
        }
        // The hotbar sits 4 px below the third row, at gridY + 3 × 21 + 4 = gridY + 67.
        final int hotbarY = gridY + step * 3 + 4;
        for (int column = 0; column < 9; column++) {
            addSlot(gridX + column * step, hotbarY, column);
        }
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> method_25419())
                .method_46433(panelX + PANEL_WIDTH / 2 - 40, panelY + PANEL_HEIGHT - 24).method_46437(80, 20).method_46431());
    }

    private void addSlot(int x, int y, int inventorySlot) {
        slots.add(method_37063(new WagerInventorySlotButton(x, y, inventorySlot, this::select)));
    }

    /**
     * The packet carries only the table position and the slot index, and the screen switches back
     * to parent straight away without waiting for any reply.
     */
    private void select(int inventorySlot) {
        C2SWagerPacket.Client.deposit(tablePos, inventorySlot);
        if (field_22787 != null) field_22787.method_1507(parent);
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25420(graphics, mouseX, mouseY, partialTick);
        final int panelX = (field_22789 - PANEL_WIDTH) / 2;
        final int panelY = (field_22790 - PANEL_HEIGHT) / 2;
        // Draws a translucent shadow offset by 6 px, then the panel, then a 28 px footer strip
        // behind the Cancel button, which sits 24 px above the bottom edge and is 20 px tall.
        graphics.method_25294(panelX + 6, panelY + 6, panelX + PANEL_WIDTH + 6, panelY + PANEL_HEIGHT + 6, 0x99000000);
        graphics.method_25294(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF313031);
        graphics.method_25294(panelX, panelY + PANEL_HEIGHT - 28, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0x66546E7A);
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, panelY + 9, 0xFFFFFFFF);
        // Wraps the hint to 196 px and draws at most two lines, at panelY + 25 and panelY + 35,
        // which keeps them clear of the grid at panelY + 52.
        final List<class_5481> hint = field_22793.method_1728(class_2561.method_43471("gui.durakpp.wager.inventory.hint"), PANEL_WIDTH - 16);
        for (int i = 0; i < Math.min(2, hint.size()); i++) {
            graphics.method_35719(field_22793, hint.get(i), field_22789 / 2, panelY + 25 + i * 10, 0xFFBBBBBB);
        }
        // With no client or no player there is no inventory to read, so every button is hidden for
        // this frame.
        if (field_22787 == null || field_22787.field_1724 == null) {
            slots.forEach(entry -> entry.field_22764 = false);
            return;
        }
        for (WagerInventorySlotButton slot : slots) slot.field_22764 = true;
        // Indices 0–26 receive slots 9–35 and indices 27–35 receive slots 0–8, matching setup.
        // Fewer than 36 buttons in the list would throw IndexOutOfBoundsException.
        int widget = 0;
        for (int inventorySlot = 9; inventorySlot < 36; inventorySlot++) {
            slots.get(widget++).update(field_22787.field_1724.method_31548().method_5438(inventorySlot));
        }
        for (int inventorySlot = 0; inventorySlot < 9; inventorySlot++) {
            slots.get(widget++).update(field_22787.field_1724.method_31548().method_5438(inventorySlot));
        }
    }

    @Override
    public void method_25419() {
        // Closing goes back to the parent screen instead of leaving all screens.
        if (field_22787 != null) field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() { return false; }
}

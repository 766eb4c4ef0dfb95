/*
 * Badge variant that ignores getLabel and draws a fixed ". . ." over an inner backdrop with zero
 * RGB. A single shared INSTANCE is exposed.
 */
package dev.prilalio.durakpp.game.client.gui;

import dev.prilalio.durakpp.platform.multiver.GuiShim;

import net.minecraft.class_327;
import net.minecraft.class_332;

public class PendingActionGuiShard extends BadgeGuiShard {
    private static final int BACKDROP_ALPHA = 102;
    public static PendingActionGuiShard INSTANCE = new PendingActionGuiShard();

    @Override
    public void render(class_332 guiGraphics, class_327 font, int x, int y, int tintColor, int alpha) {
        int background = tintColor & 0xFFFFFF | (alpha << 24);
        guiGraphics.method_25294(x, y, x + WIDTH, y + HEIGHT, background);
        // This second fill is inset by one pixel, which leaves a one-pixel tinted border. Its
        // color has zero RGB and an alpha of 102, regardless of the alpha argument.
        guiGraphics.method_25294(x + 1, y + 1, x + WIDTH - 1, y + HEIGHT - 1, BACKDROP_ALPHA << 24);
        int textWidth = font.method_1727(". . .");
        int drawX = x + (WIDTH - textWidth) / 2;
        int drawY = y + (HEIGHT - font.field_2000) / 2;
        int textColor = (alpha << 24) | 0xFFFFFF;
        GuiShim.drawString(guiGraphics, font, ". . .", drawX, drawY, textColor, true);
    }
}

/*
 * Base fixed-size badge. render fills a WIDTH by HEIGHT box with the tint and centers getLabel's
 * text inside it, so subclasses mostly change only the label.
 */
package dev.prilalio.durakpp.game.client.gui;

import dev.prilalio.durakpp.platform.multiver.GuiShim;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

public class BadgeGuiShard extends ActionReportGuiShard {

    public static final int WIDTH = 32;
    public static final int HEIGHT = 16;

    public class_2561 getLabel() {
        return class_2561.method_43473();
    }

    @Override
    public void render(class_332 guiGraphics, class_327 font, int x, int y, int tintColor, int alpha) {
        // Keeps the tint's RGB and replaces its top byte with alpha: tint 0x123456 with alpha 0x80
        // gives 0x80123456. Only the low 8 bits of alpha survive the shift.
        int background = tintColor & 0xFFFFFF | (alpha << 24);
        guiGraphics.method_25294(x, y, x + WIDTH, y + HEIGHT, background);
        class_2561 label = getLabel();
        int textWidth = font.method_27525(label);
        // Centering example: a 12-pixel label gives drawX = x + (32 - 12) / 2 = x + 10.
        int drawX = x + (WIDTH - textWidth) / 2;
        int drawY = y + (HEIGHT - font.field_2000) / 2;
        int textColor = (alpha << 24) | 0xFFFFFF;
        GuiShim.drawString(guiGraphics, font, label, drawX, drawY, textColor, true);
    }

    /**
     * The Doubt, Pass, Pending, Skip and Swap badges do not override this, so each of them reports
     * 3000 ms.
     */
    public long getEphemeralDurationMs() {
        return 3000L;
    }

    @Override
    public int getAdvance(class_327 font) {
        return WIDTH;
    }
}

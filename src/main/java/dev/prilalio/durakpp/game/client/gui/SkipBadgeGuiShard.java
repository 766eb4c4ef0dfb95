/*
 * Badge that keeps the tinted box but draws a region of GameOverlayLayer.ATLAS_LOCATION instead of
 * text. Its own render therefore never uses the "/" label.
 */
package dev.prilalio.durakpp.game.client.gui;

import dev.prilalio.durakpp.gui.GameOverlayLayer;
import dev.prilalio.durakpp.platform.multiver.GuiShim;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

public class SkipBadgeGuiShard extends BadgeGuiShard {
    @Override
    public class_2561 getLabel() {
        return class_2561.method_43470("/");
    }

    @Override
    public void render(class_332 guiGraphics, class_327 font, int x, int y, int tintColor, int alpha) {
        int bgColor = tintColor & 0xFFFFFF | (alpha << 24);
        int iconColor = (alpha << 24) | 0xFFFFFF;
        guiGraphics.method_25294(x, y, x + WIDTH, y + HEIGHT, bgColor);
        // The offsets center the region given by the two 10s: (32 - 10) / 2 = 11 and (16 - 10) / 2
        // = 3.
        GuiShim.blit(guiGraphics, GameOverlayLayer.ATLAS_LOCATION, x + 11, y + 3, 218.0F, 0.0F, 10, 10, 256, 128, iconColor);
    }
}

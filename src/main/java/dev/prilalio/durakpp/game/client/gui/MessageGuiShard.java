package dev.prilalio.durakpp.game.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * One line of the HUD's message list, on a dark backdrop. Unlike a badge, its advance is the line
 * height: messages are stacked downward.
 */
public class MessageGuiShard extends ActionReportGuiShard {
    private static final int BACKDROP_ALPHA = 0x66;

    public final class_2561 message;
    /** The line's own color (ARGB). */
    public int color;
    /** Keeps the own color when the line is shown as a fading ephemeral message. */
    public boolean preserveColor;

    public MessageGuiShard(class_2561 message, int color, boolean preserveColor) {
        this.message = message;
        this.color = color;
        this.preserveColor = preserveColor;
    }

    @Override
    public void render(class_332 guiGraphics, class_327 font, int x, int y, int tintColor, int alpha) {
        // The backdrop fades with the text: 0x66 at full alpha.
        final int backdrop = (BACKDROP_ALPHA * alpha / 0xFF) << 24;
        guiGraphics.method_25294(x - 2, y, x + font.method_27525(message) + 2, y + font.field_2000, backdrop);
        guiGraphics.method_51439(font, message, x, y, tintColor & 0xFFFFFF | (alpha << 24), true);
    }

    /** The line height. */
    @Override
    public int getAdvance(class_327 font) {
        return font.field_2000;
    }

    public long getEphemeralDurationMs() {
        return 5000L;
    }
}

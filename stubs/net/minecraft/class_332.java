// Stand-in for Minecraft's DrawContext (class_332): records what the GUI draws (texts, fills,
// textures, items) instead of drawing it; the matrix stack is real.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;

public class class_332 {
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    /** Host: every text drawn, as plain strings, in order. */
    public final List<String> texts = new ArrayList<>();
    /** Host: every texture or sprite drawn, in order. */
    public final List<class_2960> textures = new ArrayList<>();
    /** Host: every item stack drawn, in order. */
    public final List<class_1799> items = new ArrayList<>();
    /** Host: number of filled rectangles and borders. */
    public int fills;

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        fills++;
    }

    /** Draws the outline of a rectangle. */
    public void method_73198(int x, int y, int width, int height, int color) {
        fills++;
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        texts.add(text);
    }

    public int method_25303(class_327 font, String text, int x, int y, int color) {
        return method_51433(font, text, x, y, color, true);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        texts.add(text.getString());
    }

    public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        return method_51439(font, text, x, y, color, true);
    }

    public void method_35719(class_327 font, class_5481 text, int centerX, int y, int color) {
        texts.add(text.toString());
    }

    public int method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
        texts.add(text.toString());
        return x + font.method_30880(text);
    }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
        return x + font.method_1727(text);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        texts.add(text.getString());
        return x + font.method_27525(text);
    }

    public void method_51445(class_1799 stack, int x, int y) {
        items.add(stack);
    }

    public void method_51432(class_327 font, class_1799 stack, int x, int y, String countLabel) {
        if (countLabel != null) texts.add(countLabel);
    }

    public void method_52706(class_10799 pipeline, class_2960 sprite, int x, int y, int width, int height) {
        textures.add(sprite);
    }

    /** Draws a width x height region of a texture starting at (u, v). */
    public void method_25290(class_10799 pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int textureWidth, int textureHeight) {
        textures.add(texture);
    }

    public void method_25291(class_10799 pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int textureWidth, int textureHeight, int color) {
        textures.add(texture);
    }

    /** Draws a regionWidth x regionHeight region at (u, v) scaled into width x height. */
    public void method_25302(class_10799 pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int regionWidth, int regionHeight, int textureWidth,
                             int textureHeight) {
        textures.add(texture);
    }
}

/*
 * Thin wrappers that forward texture blits, text drawing and pose changes to the GUI graphics
 * object, so callers never use the version-specific method names. Each method makes exactly one
 * call and adds no logic of its own.
 */
package dev.prilalio.durakpp.platform.multiver;

import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** GUI drawing whose spelling differs between game versions. */
public final class GuiShim {
    private GuiShim() {
    }

    /** A w by h region of the texture at (u, v), drawn at its own size. */
    public static void blit(class_332 graphics, class_2960 texture, int x, int y, float u, float v, int width, int height,
                            int textureWidth, int textureHeight) {
        // u and v are texel offsets into a texture of textureWidth by textureHeight. Every blit
        // here passes the same pipeline constant.
        graphics.method_25290(class_10799.field_56883, texture, x, y, u, v, width, height, textureWidth, textureHeight);
    }

    /** As above, tinted by the ARGB color. */
    public static void blit(class_332 graphics, class_2960 texture, int x, int y, float u, float v, int width, int height,
                            int textureWidth, int textureHeight, int color) {
        graphics.method_25291(class_10799.field_56883, texture, x, y, u, v, width, height, textureWidth, textureHeight, color);
    }

    /** The regionWidth by regionHeight region at (u, v), scaled into width by height. */
    public static void blit(class_332 graphics, class_2960 texture, int x, int y, int width, int height, float u, float v,
                            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // Unlike the other overloads, this one takes the on-screen width and height before u and
        // v. The call reorders them into the argument order the graphics method expects.
        graphics.method_25302(class_10799.field_56883, texture, x, y, u, v, width, height, regionWidth, regionHeight,
                textureWidth, textureHeight);
    }

    public static void drawString(class_332 graphics, class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        // The component and plain-string overloads differ only in the text type. The shadow flag
        // is passed through unchanged.
        graphics.method_51439(font, text, x, y, color, shadow);
    }

    public static void drawString(class_332 graphics, class_327 font, String text, int x, int y, int color, boolean shadow) {
        graphics.method_51433(font, text, x, y, color, shadow);
    }

    /** With a shadow. */
    public static void drawString(class_332 graphics, class_327 font, class_2561 text, int x, int y, int color) {
        graphics.method_27535(font, text, x, y, color);
    }

    public static void drawCenteredString(class_332 graphics, class_327 font, String text, int centerX, int y, int color) {
        // centerX is the middle of the drawn string, not its left edge.
        graphics.method_25300(font, text, centerX, y, color);
    }

    public static void pushMatrix(class_332 graphics) {
        // Each push needs a matching popMatrix, or its transforms carry over onto whatever is
        // drawn next.
        graphics.method_51448().pushMatrix();
    }

    public static void popMatrix(class_332 graphics) {
        graphics.method_51448().popMatrix();
    }

    public static void scale(class_332 graphics, float x, float y) {
        // A two-dimensional scale that applies to everything drawn until the matching popMatrix.
        graphics.method_51448().scale(x, y);
    }
}

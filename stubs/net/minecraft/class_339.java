// Stand-in for Minecraft's ClickableWidget (class_339): a widget's box, message, active and visible
// flags (tooltips are dropped); it is hovered while the last render's mouse position was inside it.
package net.minecraft;

import java.time.Duration;

public abstract class class_339 {
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private int x;
    private int y;
    private int width;
    private int height;
    private class_2561 message;
    private boolean hovered;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public void method_47400(class_7919 tooltip) {}

    public void method_47402(Duration delay) {}

    public boolean method_25367() {
        return hovered;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        hovered = method_25405(mouseX, mouseY);
        method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    protected abstract void method_47399(class_6382 builder);

    /**
     * This stub adds no narration, whereas the game adds the widget's title to the builder.
     */
    protected final void method_37021(class_6382 builder) {}

    public boolean method_25405(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** A click at the point; an active, visible widget under it reacts. */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Any mouse button counts here and no click sound plays, whereas the game's widget reacts
        // only to a valid (left) button and plays its press sound first.
        if (!field_22763 || !field_22764 || !method_25405(mouseX, mouseY)) return false;
        method_25348(mouseX, mouseY);
        return true;
    }

    public void method_25348(double mouseX, double mouseY) {}
}

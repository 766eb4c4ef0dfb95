// Stand-in for Minecraft's PressableWidget (class_4264): a widget with an action run by a press.
package net.minecraft;

public abstract class class_4264 extends class_339 {
    /** The input the stand-in host presses with (a click or the activation key). */
    public static final class_11907 PRESS = new class_11907() {};

    protected class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public abstract void method_25306(class_11907 input);

    /** Draws the widget's face. */
    protected abstract void method_75752(class_332 context, int mouseX, int mouseY, float delta);

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        method_75752(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        method_25306(PRESS);
    }
}

// Stand-in for Minecraft's TextFieldWidget (class_342): an editable line of text with a length limit.
package net.minecraft;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) text = text.substring(0, maxLength);
    }

    /**
     * This stub only truncates, whereas the game's field also rejects text that its predicate
     * fails and calls its change listener.
     */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String method_1882() {
        return text;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.texts.add(text);
    }

    @Override
    protected void method_47399(class_6382 builder) {
        method_37021(builder);
    }
}

// Stand-in for Minecraft's KeyBinding (class_304): a binding to a key; presses of its key are
// counted and taken one at a time.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    private static final List<class_304> ALL = new CopyOnWriteArrayList<>();

    private final class_3675.class_306 field_1655;
    private int timesPressed;

    public class_304(String translationKey, int code, String category) {
        this.field_1655 = class_3675.method_15985(code, -1);
        ALL.add(this);
    }

    /** A press of the key: counted on every binding bound to it. */
    public static void method_1420(class_3675.class_306 key) {
        for (class_304 binding : ALL) {
            if (binding.field_1655.equals(key)) binding.timesPressed++;
        }
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}

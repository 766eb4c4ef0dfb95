// Stand-in for Minecraft's KeyBinding (class_304): a binding to a key, in a category (class_11900, made by
// id); presses of its key are counted and taken one at a time.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    private static final List<class_304> ALL = new CopyOnWriteArrayList<>();

    private final class_3675.class_306 field_1655;
    private int timesPressed;

    public class_304(String translationKey, int code, class_11900 category) {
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

    /** A category of the controls screen; its label's translation key is "key.category.<namespace>.<path>" of its id. */
    public record class_11900(class_2960 comp_4879) {
        /** create(id): a new category under the id, which the game lists on its controls screen (no list here). */
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}

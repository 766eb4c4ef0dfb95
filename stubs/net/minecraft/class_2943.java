// Stand-in for Minecraft's TrackedDataHandlerRegistry (class_2943): the handlers of the tracked values in use.
package net.minecraft;

import java.util.Optional;

public final class class_2943 {
    /** OPTIONAL_TEXT_COMPONENT: texts are not changed once made. */
    public static final class_2941<Optional<class_2561>> field_13325 = value -> value;
    /** NBT_COMPOUND */
    public static final class_2941<class_2487> field_13318 = class_2487::method_10707;
    /** OPTIONAL_BLOCK_POS: positions are not changed once made. */
    public static final class_2941<Optional<class_2338>> field_13315 = value -> value;

    private class_2943() {
    }
}

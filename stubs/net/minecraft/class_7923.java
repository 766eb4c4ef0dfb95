// Stand-in for Minecraft's Registries (class_7923): the built-in registries. The vanilla items register
// themselves when this class loads, so item ids resolve before anything else touches class_1802.
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_1792> field_41178 = new class_2348<>("item", class_2960.method_60656("air"));
    public static final class_7922<class_2248> field_41175 = new class_2348<>("block", class_2960.method_60656("air"));
    public static final class_2378<class_2591<?>> field_41181 = new class_2370<>("block_entity_type");
    public static final class_7922<class_1299<?>> field_41177 = new class_2348<>("entity_type", class_2960.method_60656("pig"));
    public static final class_2378<class_3414> field_41172 = new class_2370<>("sound_event");
    public static final class_2378<class_9331<?>> field_49658 = new class_2370<>("data_component_type");

    static {
        // Only reads the field: when class_1802 is the one loading this class, it is still null here.
        Object vanillaItems = class_1802.field_8162;
    }

    private class_7923() {
    }
}

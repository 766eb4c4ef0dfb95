// Stand-in for Minecraft's Blocks (class_2246): only air, the state of every empty position.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248(class_4970.class_2251.method_9637().method_22488()
            .method_63500(class_5321.method_29179(class_7924.field_41254, class_2960.method_60656("air"))));

    private class_2246() {
    }
}

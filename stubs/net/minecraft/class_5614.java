// Stand-in for Minecraft's BlockEntityRendererFactory (class_5614) and its context.
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T, ?> create(class_5615 context);

    record class_5615(class_10442 comp_4536, class_327 comp_4540) {}
}

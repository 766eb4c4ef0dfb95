// Stand-in for Minecraft's BlockEntityRenderer (class_827): extracts a render state from a block entity,
// then submits it to the command queue.
package net.minecraft;

public interface class_827<T extends class_2586, S extends class_11954> {
    S method_74335();

    default void method_74331(T blockEntity, S state, float tickDelta, class_243 cameraPos,
                              class_11683.class_11792 crumblingOverlay) {
        // The stand-in world has no light: full brightness (sky and block light 15).
        state.field_62676 = 0xF000F0;
    }

    void method_3569(S state, class_4587 stack, class_11659 queue, class_12075 camera);
}

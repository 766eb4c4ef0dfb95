// Stand-in for Minecraft's BlockUpdateS2CPacket (class_2626): the new state of one block, sent to clients.
package net.minecraft;

public final class class_2626 implements class_2596<class_2602> {
    private final class_2338 pos;
    private final class_2680 state;

    public class_2626(class_2338 pos, class_2680 state) {
        this.pos = pos;
        this.state = state;
    }

    public class_2338 method_11309() {
        return pos;
    }

    public class_2680 method_11308() {
        return state;
    }

    @Override
    public void method_11054(class_2602 listener) {
        listener.method_11136(this);
    }
}

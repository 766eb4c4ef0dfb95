// Stand-in for Minecraft's BlockHitResult (class_3965): a hit on a block at a point.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 field_17589;

    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        super(pos);
        this.field_17589 = blockPos;
    }

    public class_2338 method_17777() {
        return field_17589;
    }

    @Override
    public class_239.class_240 method_17783() {
        return class_239.class_240.field_1332;
    }
}

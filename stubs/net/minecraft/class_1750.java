// Stand-in for Minecraft's ItemPlacementContext (class_1750): the level and position a block is being placed at.
package net.minecraft;

public class class_1750 {
    private final class_1937 world;
    private final class_3965 hit;

    public class_1750(class_1937 world, class_3965 hit) {
        this.world = world;
        this.hit = hit;
    }

    /** The position the block goes to (the hit position, which the host keeps free). */
    public class_2338 method_8037() {
        return hit.method_17777();
    }

    public class_1937 method_8045() {
        return world;
    }
}

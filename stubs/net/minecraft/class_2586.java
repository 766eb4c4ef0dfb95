// Stand-in for Minecraft's BlockEntity (class_2586): the data at one block position. Saving goes through
// method_11007 (class_11372) and loading through method_11014 (class_11368): method_38244 and method_58690
// are the whole round trip over NBT. The update sent to clients comes from method_38235 / method_16887.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_2586 {
    private final class_2591<?> type;
    private final class_2338 pos;
    class_2680 cachedState;
    protected @Nullable class_1937 field_11863;
    private boolean removed;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.pos = pos.method_10062();
        this.cachedState = state;
    }

    public class_2591<?> method_11017() {
        return type;
    }

    public class_2338 method_11016() {
        return pos;
    }

    public class_2680 method_11010() {
        return cachedState;
    }

    public @Nullable class_1937 method_10997() {
        return field_11863;
    }

    public void method_31662(class_1937 world) {
        this.field_11863 = world;
    }

    /** Marks the data as changed; the stand-in keeps nothing to flush. */
    public void method_5431() {
    }

    public boolean method_11015() {
        return removed;
    }

    public void method_11012() {
        removed = true;
    }

    protected void method_11007(class_11372 view) {
    }

    protected void method_11014(class_11368 view) {
    }

    /** The saved data: everything method_11007 writes. */
    public final class_2487 method_38244(class_7225.class_7874 registries) {
        class_11372 view = class_11372.create();
        method_11007(view);
        return view.nbt();
    }

    /** Loads saved (or synced) data through method_11014. */
    public final void method_58690(class_2487 nbt, class_7225.class_7874 registries) {
        method_11014(class_11368.ofNbt(nbt));
    }

    /** What a client receives when it loads this block entity, and in its update packet. */
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return new class_2487();
    }

    /** The packet sent to clients when the block is updated; null sends none. */
    public @Nullable class_2596<class_2602> method_38235() {
        return null;
    }

    /** Called when the block at pos is replaced by another block, before this entity is removed. */
    public void method_66473(class_2338 pos, class_2680 oldState) {
    }
}

// Stand-in for Minecraft's ClientWorld (class_638): the client's copy of the level, filled from the
// server's block and block-entity updates (class_634); its block entities are the client's own.
package net.minecraft;

public class class_638 extends class_1937 {
    public class_638() {
        super(true);
    }

    /** One client tick: time moves on and the client-side block-entity tickers run. */
    void tick() {
        time++;
        method_18471();
    }
}

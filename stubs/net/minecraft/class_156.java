// Stand-in for Minecraft's Util (class_156): the nil UUID.
package net.minecraft;

import java.util.UUID;

public final class class_156 {
    /** NIL_UUID */
    public static final UUID field_25140 = new UUID(0L, 0L);

    private class_156() {
    }
}

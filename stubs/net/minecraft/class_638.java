// Stand-in for Minecraft's ClientWorld (class_638): the client's copy of the level, filled from the
// server's block and block-entity updates (class_634); its block entities are the client's own. The
// server level's entities other than players get copies here (syncEntities).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class class_638 extends class_1937 {
    public class_638() {
        super(true);
    }

    /** One client tick: time moves on and the client-side block-entity tickers run. */
    void tick() {
        time++;
        method_18471();
    }

    /**
     * Host: each entity of the server's level that is not a player gets a copy here (from its type's
     * factory, with its UUID) and all its tracked values; then the copy follows its position and the
     * values that changed. A copy whose entity is gone is removed.
     */
    void syncEntities(class_1937 level) {
        Map<UUID, class_1297> copies = new HashMap<>();
        for (class_1297 copy : entities) {
            if (!(copy instanceof class_1657)) copies.put(copy.method_5667(), copy);
        }
        for (class_1297 entity : level.entities) {
            if (entity instanceof class_1657 || entity.method_31481()) continue;
            class_1297 copy = copies.remove(entity.method_5667());
            boolean fresh = copy == null;
            if (fresh) {
                copy = entity.method_5864().method_5883(this);
                copy.method_5826(entity.method_5667());
                method_8649(copy);
            }
            class_243 pos = entity.method_73189();
            copy.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
            entity.method_5841().copyTo(copy.method_5841(), fresh);
        }
        copies.values().forEach(class_1297::method_31472);
        entities.removeIf(class_1297::method_31481);
    }
}

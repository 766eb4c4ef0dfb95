// Stand-in for Minecraft's PersistentStateManager (class_26): the saved data of a level by id. A state is
// decoded from what was saved under its id, or made new. method_125 encodes the dirty states (NbtOps)
// into the saved map, which stands in for the world's data folder.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_26 {
    private final Map<String, class_18> loaded = new HashMap<>();
    private final Map<String, class_10741<?>> types = new HashMap<>();
    private final Map<String, class_2520> saved;

    /** saved: the data from an earlier run, by id; written back to by method_125. */
    public class_26(Map<String, class_2520> saved) {
        this.saved = saved;
    }

    public <T extends class_18> T method_17924(class_10741<T> type) {
        class_18 state = loaded.get(type.id);
        if (state == null) {
            class_2520 data = saved.get(type.id);
            T created = data == null ? type.constructor.get()
                    : type.codec.parse(class_2509.field_11560, data).getOrThrow();
            loaded.put(type.id, created);
            types.put(type.id, type);
            return created;
        }
        return castState(type, state);
    }

    @SuppressWarnings("unchecked")
    private static <T extends class_18> T castState(class_10741<T> type, class_18 state) {
        return (T) state;
    }

    public void method_125() {
        loaded.forEach((id, state) -> {
            if (!state.method_79()) return;
            saved.put(id, encode(types.get(id), state));
            state.method_78(false);
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends class_18> class_2520 encode(class_10741<T> type, class_18 state) {
        return type.codec.encodeStart(class_2509.field_11560, (T) state).getOrThrow();
    }
}

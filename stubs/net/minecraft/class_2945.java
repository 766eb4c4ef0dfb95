// Stand-in for Minecraft's DataTracker (class_2945): an entity's tracked values, the state its client
// copies get. Each entity class registers its values (method_12791, ids counting on from the
// superclass's); the entity builds its tracker with their defaults (class_9222, in class_1297's
// constructor through method_5693). A set that changes a value marks it dirty until the host copies it.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class class_2945 {
    private static final Map<Class<?>, Integer> LAST_IDS = new HashMap<>();

    private final class_2946<?>[] entries;

    private class_2945(class_2946<?>[] entries) {
        this.entries = entries;
    }

    /** registerData */
    public static synchronized <T> class_2940<T> method_12791(Class<? extends class_1297> type, class_2941<T> handler) {
        int id = lastId(type) + 1;
        LAST_IDS.put(type, id);
        return new class_2940<>(id, handler);
    }

    private static synchronized int lastId(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Integer id = LAST_IDS.get(c);
            if (id != null) return id;
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private <T> class_2946<T> entry(class_2940<T> data) {
        return (class_2946<T>) entries[data.comp_2327()];
    }

    public <T> T method_12789(class_2940<T> data) {
        return entry(data).field_13338;
    }

    public <T> void method_12778(class_2940<T> data, T value) {
        class_2946<T> entry = entry(data);
        if (Objects.equals(value, entry.field_13338)) return;
        entry.field_13338 = value;
        entry.field_13336 = true;
    }

    /**
     * Host: copies the values to a client copy's tracker, each through its handler: all of them for a
     * new copy, else the dirty ones. The dirty marks are cleared.
     */
    void copyTo(class_2945 copy, boolean all) {
        for (int id = 0; id < entries.length; id++) {
            if (all || entries[id].field_13336) copyEntry(entries[id], copy.entries[id]);
            entries[id].field_13336 = false;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void copyEntry(class_2946<T> from, class_2946<?> to) {
        ((class_2946<T>) to).field_13338 = from.field_13337.comp_2328().method_12714(from.field_13338);
    }

    private static final class class_2946<T> {
        final class_2940<T> field_13337;
        T field_13338;
        boolean field_13336;

        class_2946(class_2940<T> data, T value) {
            this.field_13337 = data;
            this.field_13338 = value;
        }
    }

    public static final class class_9222 {
        private final class_2946<?>[] entries;

        public class_9222(class_1297 entity) {
            this.entries = new class_2946<?>[lastId(entity.getClass()) + 1];
        }

        public <T> class_9222 method_56912(class_2940<T> data, T value) {
            entries[data.comp_2327()] = new class_2946<>(data, value);
            return this;
        }

        /** Every registered value needs its default. */
        public class_2945 method_56911() {
            for (int id = 0; id < entries.length; id++) {
                if (entries[id] == null) throw new IllegalStateException("No default for tracked value " + id);
            }
            return new class_2945(entries);
        }
    }
}

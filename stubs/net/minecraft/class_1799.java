// Stand-in for Minecraft's ItemStack (class_1799): an item, a count and per-stack component data.
// CODEC writes {"id", "count" (when not 1), "components" (id -> value, types with a codec only)},
// refuses empty stacks and counts outside 1..99.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    public static final Codec<class_1799> field_24671 = new Codec<>() {
        public <T> DataResult<T> encode(class_1799 input, DynamicOps<T> ops, T prefix) {
            if (input.method_7960()) return DataResult.error(() -> "Empty ItemStack not allowed");
            Map<String, T> map = new LinkedHashMap<>();
            map.put("id", ops.createString(class_7923.field_41178.method_10221(input.item).toString()));
            if (input.count != 1) map.put("count", ops.createInt(input.count));
            Map<String, T> components = new LinkedHashMap<>();
            // Only per-stack values are written, with no removal entries; the game writes a patch
            // against the item's default components, including removed ones.
            for (Map.Entry<class_9331<?>, Object> entry : input.components.entrySet()) {
                DataResult<T> value = encodeComponent(entry.getKey(), entry.getValue(), ops);
                if (value == null) continue;
                if (value.isError()) return value;
                components.put(class_7923.field_49658.method_10221(entry.getKey()).toString(), value.getOrThrow());
            }
            if (!components.isEmpty()) map.put("components", ops.createMap(components));
            return DataResult.success(ops.createMap(map));
        }

        public <T> DataResult<Pair<class_1799, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> decodeMap(ops, map)).map(stack -> Pair.of(stack, input));
        }

        public String toString() {
            return "ItemStack";
        }
    };

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        if (this != field_8037) this.count = count;
    }

    public void method_7933(int amount) {
        method_7939(count + amount);
    }

    public void method_7934(int amount) {
        method_7933(-amount);
    }

    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    /**
     * Reads only the item's limit; the game's stack reads its max stack size component, which can
     * change it.
     */
    public int method_7914() {
        return method_7909().method_7882();
    }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public class_1799 method_46651(int count) {
        if (method_7960()) return field_8037;
        class_1799 copy = method_7972();
        copy.method_7939(count);
        return copy;
    }

    /**
     * Always the item's name here; the game's stack first gives its custom name component when
     * set.
     */
    public class_2561 method_7964() {
        return method_7909().method_63680();
    }

    /**
     * Only per-stack values are read; the game also falls back to the item's default components.
     */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T method_58694(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T method_57379(class_9331<? super T> type, @Nullable T value) {
        if (this == field_8037) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public static boolean method_31577(class_1799 left, class_1799 right) {
        if (left.method_7909() != right.method_7909()) return false;
        return left.method_7960() && right.method_7960() || left.components.equals(right.components);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }

    @SuppressWarnings("unchecked")
    private static <T, V> @Nullable DataResult<T> encodeComponent(class_9331<V> type, Object value, DynamicOps<T> ops) {
        Codec<V> codec = type.method_57875();
        return codec == null ? null : codec.encodeStart(ops, (V) value);
    }

    private static <T> DataResult<class_1799> decodeMap(DynamicOps<T> ops, Map<String, T> map) {
        T id = map.get("id");
        if (id == null) return DataResult.error(() -> "No key id in " + map);
        DataResult<class_1792> item = class_2960.field_25139.parse(ops, id).flatMap(itemId ->
                class_7923.field_41178.method_17966(itemId).filter(i -> i != class_1802.field_8162)
                        .map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown item: " + itemId)));
        if (item.isError()) return DataResult.error(() -> ((DataResult.Error<class_1792>) item).message());
        int count = 1;
        if (map.containsKey("count")) {
            DataResult<Integer> parsed = Codec.intRange(1, 99).parse(ops, map.get("count"));
            if (parsed.isError()) return DataResult.error(() -> "Invalid count in " + map);
            count = parsed.getOrThrow();
        }
        class_1799 stack = new class_1799(item.getOrThrow(), count);
        if (map.containsKey("components")) {
            DataResult<Map<String, T>> components = ops.getMap(map.get("components"));
            if (components.isError()) return DataResult.error(() -> "Invalid components in " + map);
            for (Map.Entry<String, T> entry : components.getOrThrow().entrySet()) {
                class_9331<?> type = class_7923.field_49658.method_63535(class_2960.method_12829(entry.getKey()));
                if (type == null || type.method_57875() == null) {
                    return DataResult.error(() -> "Unknown component type: " + entry.getKey());
                }
                DataResult<?> value = type.method_57875().parse(ops, entry.getValue());
                if (value.isError()) return DataResult.error(() -> "Invalid component " + entry.getKey());
                stack.components.put(type, Objects.requireNonNull(value.getOrThrow()));
            }
        }
        return DataResult.success(stack);
    }
}

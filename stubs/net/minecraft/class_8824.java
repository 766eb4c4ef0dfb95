// Stand-in for Minecraft's TextCodecs (class_8824): the codec of texts in the usual component format.
// A plain literal is a string; otherwise a map with "text" or "translate" (+ "with"), "extra", "color".
// Arrays read as the first text with the rest appended.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class class_8824 {
    public static final Codec<class_2561> field_46597 = new Codec<>() {
        public <T> DataResult<T> encode(class_2561 input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(write(input, ops, false));
        }

        public <T> DataResult<Pair<class_2561, T>> decode(DynamicOps<T> ops, T input) {
            return read(ops, input).map(text -> Pair.of(text, input));
        }

        public String toString() {
            return "TextCodec";
        }
    };

    private class_8824() {
    }

    // Text arguments are always written as maps, so that they read back as texts and not as strings.
    private static <T> T write(class_2561 input, DynamicOps<T> ops, boolean asMap) {
        class_5250 text = (class_5250) input;
        if (!asMap && text.literal != null && text.siblings.isEmpty() && text.formatting.isEmpty()) {
            return ops.createString(text.literal);
        }
        Map<String, T> map = new LinkedHashMap<>();
        if (text.literal != null) {
            map.put("text", ops.createString(text.literal));
        } else {
            map.put("translate", ops.createString(text.key));
            if (text.args.length > 0) {
                List<T> args = new ArrayList<>();
                for (Object arg : text.args) {
                    if (arg instanceof class_2561 t) args.add(write(t, ops, true));
                    else if (arg instanceof Number n) args.add(ops.createNumeric(n));
                    else if (arg instanceof Boolean b) args.add(ops.createBoolean(b));
                    else args.add(ops.createString(String.valueOf(arg)));
                }
                map.put("with", ops.createList(args.stream()));
            }
        }
        if (!text.siblings.isEmpty()) {
            map.put("extra", ops.createList(text.siblings.stream().map(s -> write(s, ops, false))));
        }
        // Every formatting goes under the one "color" key, so only the last survives: red then
        // bold writes "color": "bold", where the game's codec writes bold as its own "bold": true
        // field.
        for (class_124 format : text.formatting) map.put("color", ops.createString(format.method_537()));
        return ops.createMap(map);
    }

    private static <T> DataResult<class_2561> read(DynamicOps<T> ops, T input) {
        DataResult<String> string = ops.getStringValue(input);
        if (string.isSuccess()) return DataResult.success(class_2561.method_43470(string.getOrThrow()));
        DataResult<java.util.stream.Stream<T>> list = ops.getStream(input);
        if (list.isSuccess()) {
            Iterator<T> it = list.getOrThrow().iterator();
            if (!it.hasNext()) return DataResult.error(() -> "Empty text list");
            DataResult<class_2561> first = read(ops, it.next());
            if (first.isError()) return first;
            class_5250 result = (class_5250) first.getOrThrow();
            while (it.hasNext()) {
                DataResult<class_2561> next = read(ops, it.next());
                if (next.isError()) return next;
                result.method_10852(next.getOrThrow());
            }
            return DataResult.success(result);
        }
        return ops.getMap(input).flatMap(map -> readMap(ops, map));
    }

    private static <T> DataResult<class_2561> readMap(DynamicOps<T> ops, Map<String, T> map) {
        class_5250 text;
        if (map.containsKey("text")) {
            DataResult<String> literal = ops.getStringValue(map.get("text"));
            if (literal.isError()) return DataResult.error(() -> "Invalid text: " + map);
            text = class_2561.method_43470(literal.getOrThrow());
        } else if (map.containsKey("translate")) {
            DataResult<String> key = ops.getStringValue(map.get("translate"));
            if (key.isError()) return DataResult.error(() -> "Invalid translation key: " + map);
            List<Object> args = new ArrayList<>();
            if (map.containsKey("with")) {
                DataResult<java.util.stream.Stream<T>> with = ops.getStream(map.get("with"));
                if (with.isError()) return DataResult.error(() -> "Invalid arguments: " + map);
                for (T arg : (Iterable<T>) with.getOrThrow()::iterator) {
                    DataResult<Object> value = readArg(ops, arg);
                    if (value.isError()) return DataResult.error(() -> "Invalid argument in " + map);
                    args.add(value.getOrThrow());
                }
            }
            text = class_2561.method_43469(key.getOrThrow(), args.toArray());
        } else {
            // Only literal and translatable contents are read here; a map holding one of the
            // game's other contents, such as "keybind" or "score", is refused instead of decoded.
            return DataResult.error(() -> "Unknown text content: " + map);
        }
        if (map.containsKey("extra")) {
            DataResult<java.util.stream.Stream<T>> extra = ops.getStream(map.get("extra"));
            if (extra.isError()) return DataResult.error(() -> "Invalid extra: " + map);
            for (T sibling : (Iterable<T>) extra.getOrThrow()::iterator) {
                DataResult<class_2561> next = read(ops, sibling);
                if (next.isError()) return next;
                text.method_10852(next.getOrThrow());
            }
        }
        if (map.containsKey("color")) {
            // Unlike the game, which takes only a color name or a #RRGGBB hex value here, any
            // formatting name is accepted, so "bold" reads back as bold and a hex color is
            // refused.
            class_124 color = ops.getStringValue(map.get("color")).result().map(class_124::method_533).orElse(null);
            if (color == null) return DataResult.error(() -> "Unknown color: " + map);
            text.method_27692(color);
        }
        return DataResult.success(text);
    }

    // Strings and numbers stay plain values; anything else is a text. Whole numbers become Integer or Long.
    private static <T> DataResult<Object> readArg(DynamicOps<T> ops, T input) {
        DataResult<String> string = ops.getStringValue(input);
        if (string.isSuccess()) return DataResult.success(string.getOrThrow());
        DataResult<Number> number = ops.getNumberValue(input);
        if (number.isSuccess()) {
            Number n = number.getOrThrow();
            double d = n.doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d)) {
                long l = n.longValue();
                return DataResult.success(l == (int) l ? (Object) (int) l : (Object) l);
            }
            return DataResult.success(d);
        }
        return read(ops, input).map(text -> text);
    }
}

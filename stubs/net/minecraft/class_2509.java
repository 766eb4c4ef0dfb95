// Stand-in for Minecraft's NbtOps (class_2509): DynamicOps over NBT elements. Numbers keep their width,
// booleans are bytes, lists are NbtLists and maps compounds.
package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Collections;
import java.util.Map;
import java.util.stream.Stream;

public class class_2509 implements DynamicOps<class_2520> {
    public static final class_2509 field_11560 = new class_2509();

    protected class_2509() {
    }

    /** An empty compound (codecs here ignore the prefix it is passed as). */
    public class_2520 empty() {
        // Minecraft's NbtOps gives the end element here, not a compound.
        return new class_2487();
    }

    public class_2520 createNumeric(Number value) {
        // Minecraft's NbtOps turns any number into a double here; this stub keeps the boxed type's
        // width.
        return class_2514.of(value);
    }

    public class_2520 createString(String value) {
        return class_2519.method_23256(value);
    }

    public class_2520 createList(Stream<class_2520> values) {
        class_2499 list = new class_2499();
        values.forEach(list::add);
        return list;
    }

    public class_2520 createMap(Map<String, class_2520> entries) {
        class_2487 compound = new class_2487();
        compound.entries.putAll(entries);
        return compound;
    }

    public DataResult<Number> getNumberValue(class_2520 input) {
        if (input instanceof class_2514 number) return DataResult.success(number.value);
        return DataResult.error(() -> "Not a number: " + input);
    }

    public DataResult<String> getStringValue(class_2520 input) {
        if (input instanceof class_2519 string) return DataResult.success(string.value);
        return DataResult.error(() -> "Not a string: " + input);
    }

    public DataResult<Stream<class_2520>> getStream(class_2520 input) {
        if (input instanceof class_2499 list) return DataResult.success(list.stream());
        return DataResult.error(() -> "Not a list: " + input);
    }

    public DataResult<Map<String, class_2520>> getMap(class_2520 input) {
        if (input instanceof class_2487 compound) return DataResult.success(Collections.unmodifiableMap(compound.entries));
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}

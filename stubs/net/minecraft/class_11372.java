// Stand-in for Minecraft's write view of saved data (class_11372), what block entities save into. It writes
// into an NBT compound through NbtOps. The host makes one with create() and reads the compound back with
// nbt(). A value whose codec fails is not written; its message goes to errors().
package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class class_11372 {
    private final class_2487 nbt;
    private final List<String> errors = new ArrayList<>();

    private class_11372(class_2487 nbt) {
        this.nbt = nbt;
    }

    public static class_11372 create() {
        return new class_11372(new class_2487());
    }

    public class_2487 nbt() {
        return nbt;
    }

    public List<String> errors() {
        return errors;
    }

    /** Puts the map codec's fields into the compound. */
    public <T> void method_71460(MapCodec<T> codec, T value) {
        DataResult<Map<String, class_2520>> result = codec.encode(value, class_2509.field_11560, new LinkedHashMap<>());
        result.error().ifPresent(e -> errors.add(e.message()));
        result.result().ifPresent(fields -> fields.forEach(nbt::method_10566));
    }
}

// Stand-in for Minecraft's read view of saved data (class_11368), what block entities load from. It reads
// an NBT compound through NbtOps. The host makes one with ofNbt(compound). A value that fails to decode
// reads as empty; its message goes to errors().
package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class class_11368 {
    private final class_2487 nbt;
    private final List<String> errors = new ArrayList<>();

    private class_11368(class_2487 nbt) {
        this.nbt = nbt;
    }

    public static class_11368 ofNbt(class_2487 nbt) {
        return new class_11368(nbt);
    }

    public class_2487 nbt() {
        return nbt;
    }

    public List<String> errors() {
        return errors;
    }

    /** Reads the map codec's fields from the compound. */
    public <T> Optional<T> method_71418(MapCodec<T> codec) {
        DataResult<T> result = class_2509.field_11560.getMap(nbt).flatMap(map -> codec.decode(class_2509.field_11560, map));
        result.error().ifPresent(e -> errors.add(e.message()));
        return result.result();
    }
}

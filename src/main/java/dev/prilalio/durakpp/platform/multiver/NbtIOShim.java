package dev.prilalio.durakpp.platform.multiver;

import com.mojang.serialization.Codec;

import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_7225;

/** Codec-to-NBT encoding for block-entity update tags. */
public final class NbtIOShim {
    private NbtIOShim() {
    }

    /** Encodes the value as a compound; a codec that fails or gives no compound throws. */
    public static <T> class_2487 encode(Codec<T> codec, T value, class_7225.class_7874 registries) {
        return (class_2487) codec.encodeStart(class_2509.field_11560, value).getOrThrow();
    }
}

package dev.prilalio.durakpp.wager;

import com.mojang.serialization.MapCodec;

import dev.prilalio.durakpp.platform.multiver.NbtIOShim;

import net.minecraft.class_2487;
import net.minecraft.class_7225;

/** Encodes state to NBT for client sync through the NBT shim. */
public final class WagerClientSync {
    private WagerClientSync() {}
    public static <T> class_2487 encode(MapCodec<T> codec, T state, class_7225.class_7874 provider) {
        // The map codec is wrapped as a plain codec before being handed to the shim.
        return NbtIOShim.encode(codec.codec(), state, provider);
    }
}

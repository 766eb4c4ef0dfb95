// Stand-in for Minecraft's BlockPos (class_2338): block positions, their arithmetic, codec and packing into a long.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;

/**
 * Positions pack into a long with x above z above y. This stub's codec writes a list of three
 * ints, where Minecraft's BlockPos codec uses an int stream.
 */
public class class_2338 extends class_2382 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    // A list of the three coordinates, [x, y, z].
    public static final Codec<class_2338> field_25064 = Codec.INT.listOf().comapFlatMap(
            list -> list.size() == 3 ? DataResult.success(new class_2338(list.get(0), list.get(1), list.get(2)))
                    : DataResult.error(() -> "Block position needs 3 coordinates, got " + list),
            pos -> List.of(pos.method_10263(), pos.method_10264(), pos.method_10260()));

    // 26 bits for x and z, 12 bits for y.
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public class_2338 method_10062() {
        return this;
    }

    public class_2338 method_34592(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this
                : new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
    }

    public class_243 method_46558() {
        return class_243.method_24953(this);
    }

    public long method_10063() {
        return method_10064(method_10263(), method_10264(), method_10260());
    }

    public static long method_10064(int x, int y, int z) {
        return ((long) x & (1L << XZ_BITS) - 1) << (XZ_BITS + Y_BITS)
                | ((long) z & (1L << XZ_BITS) - 1) << Y_BITS
                | (long) y & (1L << Y_BITS) - 1;
    }

    public static class_2338 method_10092(long packed) {
        int x = (int) (packed << 64 - XZ_BITS - XZ_BITS - Y_BITS >> 64 - XZ_BITS);
        int y = (int) (packed << 64 - Y_BITS >> 64 - Y_BITS);
        int z = (int) (packed << 64 - XZ_BITS - Y_BITS >> 64 - XZ_BITS);
        return new class_2338(x, y, z);
    }
}

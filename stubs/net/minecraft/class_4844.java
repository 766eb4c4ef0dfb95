// Stand-in for Minecraft's Uuids (class_4844): UUID codecs.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;
import java.util.UUID;

public final class class_4844 {
    /** INT_STREAM_CODEC: a list of four ints, most significant first. */
    public static final Codec<UUID> field_25122 = Codec.INT.listOf().comapFlatMap(ints -> ints.size() == 4
            ? DataResult.success(new UUID((long) ints.get(0) << 32 | ints.get(1) & 0xFFFFFFFFL, (long) ints.get(2) << 32 | ints.get(3) & 0xFFFFFFFFL))
            : DataResult.error(() -> "Input is not a list of 4 ints"),
            uuid -> List.of((int) (uuid.getMostSignificantBits() >> 32), (int) uuid.getMostSignificantBits(),
                    (int) (uuid.getLeastSignificantBits() >> 32), (int) uuid.getLeastSignificantBits()));

    /** STRING_CODEC: the usual hyphenated form. */
    public static final Codec<UUID> field_41525 = Codec.STRING.comapFlatMap(string -> {
        try {
            return DataResult.success(UUID.fromString(string));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Invalid UUID " + string + ": " + e.getMessage());
        }
    }, UUID::toString);

    private class_4844() {
    }

    /** getOfflinePlayerUuid: the UUID an offline server gives the name. */
    public static UUID method_43344(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}

// Stand-in for Minecraft's PacketByteBuf (class_2540): over a netty ByteBuf (the ByteBuf calls the code
// makes go to the wrapped buffer) with the game's encodings: var-ints, UTF-8 strings with a length
// limit, UUIDs, block positions as one long, identifiers and binary NBT. Malformed input throws.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Unlike Minecraft's class, this one does not extend ByteBuf; only the ByteBuf methods listed at
 * its end exist.
 */
public class class_2540 {
    private final ByteBuf parent;

    public class_2540(ByteBuf parent) {
        this.parent = parent;
    }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            parent.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        parent.writeByte(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
            byte b = parent.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    // Throws when the string has more than maxLength chars (or its UTF-8 more than 3 bytes per char).
    public class_2540 method_10788(String value, int maxLength) {
        // Minecraft throws netty's EncoderException for an over-long string; this stub throws
        // IllegalArgumentException.
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        method_10804(bytes.length);
        parent.writeBytes(bytes);
        return this;
    }

    public String method_10800(int maxLength) {
        int length = method_10816();
        // Minecraft throws netty's DecoderException for these checks; this stub throws
        // IllegalArgumentException.
        if (length > maxLength * 3) {
            throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        }
        if (length < 0) throw new IllegalArgumentException("The received encoded string buffer length is less than zero! Weird string!");
        if (length > parent.readableBytes()) {
            throw new IllegalArgumentException("Not enough bytes in buffer, expected " + length + ", but got " + parent.readableBytes());
        }
        String value = parent.toString(parent.readerIndex(), length, StandardCharsets.UTF_8);
        parent.skipBytes(length);
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    public class_2540 method_10797(UUID uuid) {
        parent.writeLong(uuid.getMostSignificantBits());
        parent.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public UUID method_10790() {
        return new UUID(parent.readLong(), parent.readLong());
    }

    public class_2540 method_10807(class_2338 pos) {
        parent.writeLong(pos.method_10063());
        return this;
    }

    public class_2338 method_10811() {
        return class_2338.method_10092(parent.readLong());
    }

    public class_2540 method_10812(class_2960 id) {
        return method_10788(id.toString(), 32767);
    }

    public class_2960 method_10810() {
        return class_2960.method_60654(method_10800(32767));
    }

    // null writes the end type id, which reads back as null.
    public class_2540 method_10794(@Nullable class_2520 nbt) {
        try {
            class_2507.method_52893(nbt, new ByteBufOutputStream(parent));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public @Nullable class_2520 method_30616(class_2505 tracker) {
        try {
            return class_2507.method_52894(new ByteBufInputStream(parent), tracker);
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to read NBT", e);
        }
    }

    public class_2540 method_52964(boolean value) {
        parent.writeBoolean(value);
        return this;
    }

    public class_2540 method_52997(int value) {
        parent.writeByte(value);
        return this;
    }

    public class_2540 method_53002(int value) {
        parent.writeInt(value);
        return this;
    }

    public class_2540 method_52974(long value) {
        parent.writeLong(value);
        return this;
    }

    public class_2540 method_52980(byte[] bytes, int offset, int length) {
        parent.writeBytes(bytes, offset, length);
        return this;
    }

    public class_2540 method_52979(byte[] destination) {
        parent.readBytes(destination);
        return this;
    }

    // ByteBuf, delegated to the wrapped buffer.
    public int readableBytes() { return parent.readableBytes(); }
    public boolean isReadable() { return parent.isReadable(); }
    public boolean readBoolean() { return parent.readBoolean(); }
    public short readUnsignedByte() { return parent.readUnsignedByte(); }
    public int readInt() { return parent.readInt(); }
    public long readLong() { return parent.readLong(); }
}

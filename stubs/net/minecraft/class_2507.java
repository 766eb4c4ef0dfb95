// Stand-in for Minecraft's NbtIo (class_2507): binary NBT as sent over the network (a type id, then the
// payload, no root name). A lone end type id stands for "no element" (null here).
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public final class class_2507 {
    private class_2507() {
    }

    /** writeForPacket */
    public static void method_52893(@Nullable class_2520 element, DataOutput out) throws IOException {
        if (element == null) {
            out.writeByte(class_2520.field_33250);
            return;
        }
        out.writeByte(element.method_10711());
        element.method_10713(out);
    }

    /** read: null for the end type id. */
    public static @Nullable class_2520 method_52894(DataInput in, class_2505 tracker) throws IOException {
        byte type = in.readByte();
        tracker.method_48004(1);
        // An end type id gives null here, while the game reads it as its end element.
        return type == class_2520.field_33250 ? null : readPayload(type, in, tracker);
    }

    private static class_2520 readPayload(byte type, DataInput in, class_2505 tracker) throws IOException {
        switch (type) {
            // Bytes are charged as they are read from the stream, while the game's tracker charges
            // estimated in-memory sizes for each element.
            case class_2520.field_33251 -> { tracker.method_48004(1); return class_2514.of(in.readByte()); }
            case class_2520.field_33252 -> { tracker.method_48004(2); return class_2514.of(in.readShort()); }
            case class_2520.field_33253 -> { tracker.method_48004(4); return class_2514.of(in.readInt()); }
            case class_2520.field_33254 -> { tracker.method_48004(8); return class_2514.of(in.readLong()); }
            case class_2520.field_33255 -> { tracker.method_48004(4); return class_2514.of(in.readFloat()); }
            case class_2520.field_33256 -> { tracker.method_48004(8); return class_2514.of(in.readDouble()); }
            case class_2520.field_33258 -> { return class_2519.method_23256(readString(in, tracker)); }
            case class_2520.field_33259 -> {
                tracker.method_53900();
                byte elementType = in.readByte();
                int size = in.readInt();
                tracker.method_48004(5);
                if (size < 0 || (elementType == class_2520.field_33250 && size > 0)) throw new IOException("Invalid NBT list");
                class_2499 list = new class_2499();
                for (int i = 0; i < size; i++) list.add(readPayload(elementType, in, tracker));
                tracker.method_53901();
                return list;
            }
            case class_2520.field_33260 -> {
                tracker.method_53900();
                class_2487 compound = new class_2487();
                for (byte t = in.readByte(); t != class_2520.field_33250; t = in.readByte()) {
                    tracker.method_48004(1);
                    String key = readString(in, tracker);
                    compound.method_10566(key, readPayload(t, in, tracker));
                }
                tracker.method_48004(1);
                tracker.method_53901();
                return compound;
            }
            // Byte, int and long arrays end up here, though the game reads those types.
            default -> throw new IOException("Unsupported NBT type " + type);
        }
    }

    private static String readString(DataInput in, class_2505 tracker) throws IOException {
        String value = in.readUTF();
        tracker.method_48004(2L + value.length());
        return value;
    }
}

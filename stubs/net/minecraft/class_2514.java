// Stand-in for Minecraft's NBT numbers (class_2514): one class holds the byte, short, int, long, float and
// double elements, told apart by their type id.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2514 implements class_2520 {
    final byte type;
    final Number value;

    class_2514(byte type, Number value) {
        this.type = type;
        this.value = value;
    }

    /** The element for a boxed Byte, Short, Integer, Long, Float or Double (other numbers become a double). */
    public static class_2514 of(Number value) {
        if (value instanceof Byte) return new class_2514(field_33251, value);
        if (value instanceof Short) return new class_2514(field_33252, value);
        if (value instanceof Integer) return new class_2514(field_33253, value);
        if (value instanceof Long) return new class_2514(field_33254, value);
        if (value instanceof Float) return new class_2514(field_33255, value);
        return new class_2514(field_33256, value.doubleValue());
    }

    public byte method_10711() {
        return type;
    }

    public void method_10713(DataOutput out) throws IOException {
        switch (type) {
            case field_33251 -> out.writeByte(value.byteValue());
            case field_33252 -> out.writeShort(value.shortValue());
            case field_33253 -> out.writeInt(value.intValue());
            case field_33254 -> out.writeLong(value.longValue());
            case field_33255 -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2514 other && type == other.type && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return 31 * type + value.hashCode();
    }

    @Override
    public String toString() {
        return value + switch (type) {
            case field_33251 -> "b";
            case field_33252 -> "s";
            case field_33254 -> "L";
            case field_33255 -> "f";
            case field_33256 -> "d";
            default -> "";
        };
    }
}

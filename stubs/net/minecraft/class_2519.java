// Stand-in for Minecraft's NbtString (class_2519): a string element.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2519 implements class_2520 {
    final String value;

    private class_2519(String value) {
        this.value = value;
    }

    public static class_2519 method_23256(String value) {
        return new class_2519(value);
    }

    public byte method_10711() {
        return field_33258;
    }

    public void method_10713(DataOutput out) throws IOException {
        out.writeUTF(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2519 other && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // Minecraft uses single quotes for text holding a double quote; this stub always escapes
        // it.
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}

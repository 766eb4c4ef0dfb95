// Stand-in for Minecraft's NbtElement (class_2520): one NBT value, with its type id and binary payload.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    byte field_33250 = 0; // end
    byte field_33251 = 1; // byte
    byte field_33252 = 2; // short
    byte field_33253 = 3; // int
    byte field_33254 = 4; // long
    byte field_33255 = 5; // float
    byte field_33256 = 6; // double
    byte field_33258 = 8; // string
    byte field_33259 = 9; // list
    byte field_33260 = 10; // compound

    /** The type id. */
    byte method_10711();

    /** Writes the payload (no type id, no name). */
    void method_10713(DataOutput out) throws IOException;

    /** copy: numbers and strings never change, so they are their own copy. */
    default class_2520 method_10707() {
        return this;
    }
}

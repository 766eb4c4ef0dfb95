// Stand-in for Minecraft's NbtList (class_2499): a list of elements, all of one type when written.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> elements = new ArrayList<>();

    public class_2520 get(int index) {
        return elements.get(index);
    }

    public int size() {
        return elements.size();
    }

    public class_2520 set(int index, class_2520 element) {
        return elements.set(index, element);
    }

    public void add(int index, class_2520 element) {
        elements.add(index, element);
    }

    public class_2520 remove(int index) {
        return elements.remove(index);
    }

    public byte method_10711() {
        return field_33259;
    }

    /** copy: a deep copy. */
    @Override
    public class_2499 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 element : elements) copy.add(element.method_10707());
        return copy;
    }

    /** The element type (that of the first element; end when empty), the count, then each payload. */
    public void method_10713(DataOutput out) throws IOException {
        byte type = elements.isEmpty() ? field_33250 : elements.get(0).method_10711();
        out.writeByte(type);
        out.writeInt(elements.size());
        for (class_2520 element : elements) {
            if (element.method_10711() != type) throw new IOException("Mixed element types in NBT list");
            element.method_10713(out);
        }
    }
}

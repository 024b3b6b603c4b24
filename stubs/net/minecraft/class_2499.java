// Stand-in for Minecraft's NbtList (class_2499): an ordered list of tags of one type; indexed getters return defaults.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends java.util.AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();
    private byte heldType;

    public class_2499() {
    }

    @Override
    public byte method_10711() {
        return 9;
    }

    public int method_10601() {
        return heldType;
    }

    @Override
    public class_2520 get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        // No type check: unlike Minecraft's list, a tag of another type is stored without an
        // exception.
        if (heldType == 0) heldType = element.method_10711();
        return items.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        // Accepts a tag of any type. Minecraft's list throws UnsupportedOperationException when
        // the tag's type differs from the held type, or when it is the end type.
        if (items.isEmpty() || heldType == 0) heldType = element.method_10711();
        items.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        class_2520 removed = items.remove(index);
        if (items.isEmpty()) heldType = 0;
        return removed;
    }

    public class_2487 method_10602(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof class_2487 c ? c : new class_2487();
    }

    public String method_10608(int index) {
        if (index < 0 || index >= items.size()) return "";
        class_2520 e = items.get(index);
        return e instanceof class_2519 ? e.method_10714() : e.toString();
    }

    public class_2499 method_10612() {
        class_2499 copy = new class_2499();
        for (class_2520 e : items) copy.add(e.method_10707());
        copy.heldType = heldType;
        return copy;
    }

    @Override
    public class_2520 method_10707() {
        return method_10612();
    }

    @Override
    public String method_10714() {
        return toString();
    }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        out.writeByte(items.isEmpty() ? 0 : heldType);
        out.writeInt(items.size());
        for (class_2520 e : items) e.method_10713(out);
    }

    void setHeldType(byte type) {
        heldType = type;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (class_2520 e : items) {
            if (sb.length() > 1) sb.append(',');
            sb.append(e);
        }
        return sb.append(']').toString();
    }
}

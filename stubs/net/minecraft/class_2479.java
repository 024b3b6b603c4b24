// Stand-in for Minecraft's NbtByteArray (class_2479): a byte[] tag (type 7).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class class_2479 implements class_2520 {
    private final byte[] value;

    public class_2479(byte[] value) {
        this.value = value;
    }

    public byte[] method_10521() {
        return value;
    }

    @Override
    public byte method_10711() {
        return 7;
    }

    @Override
    public class_2520 method_10707() {
        return new class_2479(value.clone());
    }

    @Override
    public String method_10714() {
        return toString();
    }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        out.writeInt(value.length);
        out.write(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2479 a && Arrays.equals(a.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        // Prints plain comma-separated numbers, e.g. "[B;1, 2]"; Minecraft's SNBT writes each byte
        // with a B suffix and no spaces, as "[B;1B,2B]".
        return "[B;" + Arrays.toString(value).replace("[", "").replace("]", "") + "]";
    }
}

// Stand-in for Minecraft's AbstractNbtNumber (class_2514): base of the numeric tags; holds the number and its tag type.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public abstract class class_2514 implements class_2520 {
    protected final Number value;

    protected class_2514(Number value) {
        this.value = value;
    }

    /**
     * For float and double tags this truncates toward zero, so -1.5 gives -1; Minecraft floors
     * them, giving -2. The long, byte and short getters below differ the same way.
     */
    public int method_10701() {
        return value.intValue();
    }

    public long method_10699() {
        return value.longValue();
    }

    public double method_10697() {
        return value.doubleValue();
    }

    public float method_10700() {
        return value.floatValue();
    }

    public byte method_10698() {
        return value.byteValue();
    }

    public short method_10696() {
        return value.shortValue();
    }

    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public String method_10714() {
        return String.valueOf(value);
    }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        switch (method_10711()) {
            case 1 -> out.writeByte(value.byteValue());
            case 2 -> out.writeShort(value.shortValue());
            case 3 -> out.writeInt(value.intValue());
            case 4 -> out.writeLong(value.longValue());
            case 5 -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2514 n && n.method_10711() == method_10711() && n.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return switch (method_10711()) {
            case 1 -> value + "b";
            case 2 -> value + "s";
            case 4 -> value + "L";
            case 5 -> value + "f";
            case 6 -> value + "d";
            default -> String.valueOf(value);
        };
    }
}

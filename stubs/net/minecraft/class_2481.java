// Stand-in for Minecraft's NbtByte (class_2481): a byte tag (type 1).
package net.minecraft;

public class class_2481 extends class_2514 {
    private class_2481(byte value) {
        super(value);
    }

    public static class_2481 method_23233(byte value) {
        // Always builds a new tag here; Minecraft hands out cached instances for every byte value.
        return new class_2481(value);
    }

    @Override
    public byte method_10711() {
        return 1;
    }
}

// Stand-in for Minecraft's NbtFloat (class_2494): a float tag (type 5).
package net.minecraft;

public class class_2494 extends class_2514 {
    private class_2494(float value) {
        super(value);
    }

    public static class_2494 method_23244(float value) {
        return new class_2494(value);
    }

    @Override
    public byte method_10711() {
        return 5;
    }
}

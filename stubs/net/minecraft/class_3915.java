// Stand-in for Minecraft's Property (class_3915): an int value a screen handler syncs.
package net.minecraft;

public abstract class class_3915 {
    public abstract int method_17407();

    public abstract void method_17404(int value);
}

// Stand-in for Minecraft's Structure (class_3195): a structure kind (its id comes from the structure registry).
// There is no world generation here; tests make their own structures and register them.
package net.minecraft;

public abstract class class_3195 {
    protected class_3195() {
    }
}

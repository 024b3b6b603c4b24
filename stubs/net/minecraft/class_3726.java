// Stand-in for Minecraft's ShapeContext (class_3726): who asks for a shape; the stand-in shapes never depend on it.
package net.minecraft;

public interface class_3726 {
    /** absent: no entity. */
    static class_3726 method_16194() {
        return Absent.INSTANCE;
    }

    enum Absent implements class_3726 {
        INSTANCE
    }
}

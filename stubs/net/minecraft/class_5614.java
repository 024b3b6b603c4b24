// Stand-in for Minecraft's BlockEntityRendererFactory (class_5614): with class_5615 Context; builds a block entity renderer.
package net.minecraft;

public interface class_5614<T extends class_2586> {
    class_827<T> create(class_5615 context);

    public static class class_5615 {
    }
}

// Stand-in for Minecraft's EntityRendererFactory (class_5617): with class_5618 Context; builds an entity renderer.
package net.minecraft;

public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    public static class class_5618 {
        public class_630 method_32167(class_5601 layer) {
            // Gives an empty part, unlike Minecraft, which gives the layer's baked model.
            return new class_630();
        }
    }
}

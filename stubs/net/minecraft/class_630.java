// Stand-in for Minecraft's ModelPart (class_630): with class_628 Cuboid and class_6229 CuboidConsumer. A tree of named
// parts with rotation and boxes.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class class_630 {
    public float field_3654;
    public float field_3675;
    public float field_3674;
    private final List<class_628> cuboids;
    private final Map<String, class_630> children;

    public class_630(List<class_628> cuboids, Map<String, class_630> children) {
        this.cuboids = new ArrayList<>(cuboids);
        this.children = new LinkedHashMap<>(children);
    }

    public class_630() {
        this(List.of(), Map.of());
    }

    /** The named child; an empty part is added under that name if there is none. */
    public class_630 method_32086(String name) {
        // Minecraft throws NoSuchElementException for a missing child instead of adding one.
        return children.computeIfAbsent(name, n -> new class_630());
    }

    /** Calls the consumer for every box of this part and its children, with the part's path. */
    public void method_35745(class_4587 matrices, class_6229 consumer) {
        forEachCuboid(matrices, consumer, "");
    }

    private void forEachCuboid(class_4587 matrices, class_6229 consumer, String path) {
        for (int i = 0; i < cuboids.size(); i++) {
            // Every box gets the same untransformed matrix entry. Unlike Minecraft, no part's
            // pivot or rotation is pushed onto the stack, so field_3654, field_3675 and field_3674
            // never move the boxes.
            consumer.accept(matrices.method_23760(), path, i, cuboids.get(i));
        }
        for (Map.Entry<String, class_630> child : children.entrySet()) {
            child.getValue().forEachCuboid(matrices, consumer, path + "/" + child.getKey());
        }
    }

    public static class class_628 {
        public final float field_3645;
        public final float field_3644;
        public final float field_3643;
        public final float field_3648;
        public final float field_3647;
        public final float field_3646;

        public class_628(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.field_3645 = minX;
            this.field_3644 = minY;
            this.field_3643 = minZ;
            this.field_3648 = maxX;
            this.field_3647 = maxY;
            this.field_3646 = maxZ;
        }
    }

    public interface class_6229 {
        void accept(class_4587.class_4665 matrices, String path, int index, class_628 cuboid);
    }
}

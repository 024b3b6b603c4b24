// Stand-in for Minecraft's VoxelShapes (class_259): empty, full cube, cuboids and unions.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_259 {
    private static final class_265 EMPTY = new class_265(List.of());
    private static final class_265 FULL_CUBE = new class_265(List.<double[]>of(new double[] {0, 0, 0, 1, 1, 1}));

    /** empty. */
    public static class_265 method_1073() {
        return EMPTY;
    }

    /** fullCube. */
    public static class_265 method_1077() {
        return FULL_CUBE;
    }

    /** cuboid(minX, minY, minZ, maxX, maxY, maxZ); an inverted or flat box is empty. */
    public static class_265 method_1081(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // An inverted box gives the empty shape here; Minecraft throws IllegalArgumentException
        // for it and treats only a flat box as empty.
        if (minX >= maxX || minY >= maxY || minZ >= maxZ) {
            return EMPTY;
        }
        return new class_265(List.<double[]>of(new double[] {minX, minY, minZ, maxX, maxY, maxZ}));
    }

    /** union(first, second). */
    public static class_265 method_1084(class_265 first, class_265 second) {
        if (first.method_1110()) {
            return second;
        }
        if (second.method_1110()) {
            return first;
        }
        List<double[]> boxes = new ArrayList<>(first.boxes());
        boxes.addAll(second.boxes());
        return new class_265(boxes);
    }
}

// Stand-in for Minecraft's VoxelShape (class_265): a union of boxes in block-local coordinates (0..1 is one block).
package net.minecraft;

import java.util.List;

public class class_265 {
    private final List<double[]> boxes;

    class_265(List<double[]> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** The boxes as {minX, minY, minZ, maxX, maxY, maxZ}. */
    List<double[]> boxes() {
        return boxes;
    }

    /** isEmpty. */
    public boolean method_1110() {
        return boxes.isEmpty();
    }

    @Override
    public String toString() {
        return "VoxelShape[" + boxes.size() + " boxes]";
    }
}

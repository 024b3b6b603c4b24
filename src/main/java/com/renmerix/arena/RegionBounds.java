/*
 * Turns a litematic region's Position and Size entries into an inclusive box. For each axis, of
 * finds the far corner with end and then sorts the two values with Math.min and Math.max, so the
 * box comes out the same whatever sign the size has.
 */
package com.renmerix.arena;

import net.minecraft.class_2487;

/**
 * Caja de una región de litematic, inclusiva en ambos extremos y en coordenadas del litematic.
 */
public record RegionBounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    /**
     * Reads the region's Position and Size. A negative size runs from the position towards lower
     * coordinates, so position 10 with size 4 covers 10..13 and with size -4 covers 7..10.
     */
    public static RegionBounds of(class_2487 region) {
        class_2487 position = region.method_10562("Position");
        class_2487 size = region.method_10562("Size");
        int px = position.method_10550("x");
        int py = position.method_10550("y");
        int pz = position.method_10550("z");
        int ex = end(px, size.method_10550("x"));
        int ey = end(py, size.method_10550("y"));
        int ez = end(pz, size.method_10550("z"));
        // Sorting each pair means min never exceeds max on any axis. For example, position 10 with
        // size -4 gives end 7, which is stored as 7..10 and not as a reversed range.
        return new RegionBounds(Math.min(px, ex), Math.min(py, ey), Math.min(pz, ez),
                Math.max(px, ex), Math.max(py, ey), Math.max(pz, ez));
    }

    /** Last block along one axis; a zero size is treated as a single block. */
    private static int end(int position, int size) {
        if (size > 0) {
            return position + size - 1;
        }
        if (size < 0) {
            // Size -1 returns the position itself, the same as sizes 1 and 0, so any one-block
            // size gives a one-block span.
            return position + size + 1;
        }
        return position;
    }
}

package com.renmerix.powerspot;

/**
 * Shared arena slot geometry: each slot is offset along the Z axis by SPACING.
 *
 *   slot 0 → z = 0
 *   slot 1 → z = 1024
 *   slot 2 → z = 2048
 *   slot 3 → z = 3072
 */
public final class ArenaSlotLayout {

    private ArenaSlotLayout() {}

    /** Z-spacing between consecutive slots. */
    public static final double SPACING = 1024.0;

    /**
     * Compute the base Z coordinate for a given slot.
     */
    public static double baseZ(int slot) {
        // Slot 3 gives 3 × 1024 = 3072.0, and negative slots give negative Z.
        return slot * SPACING;
    }
}

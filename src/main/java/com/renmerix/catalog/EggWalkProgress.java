/*
 * Filters walking steps counted toward hatching and sanitizes stored progress values.
 */
package com.renmerix.catalog;

public final class EggWalkProgress {
    public static boolean accepts(
            double horizontalDistance,
            boolean continuousWalk,
            boolean eligible
    ) {
        // Accepts only continuous, eligible steps with a finite distance strictly between 0.1 and
        // 20.
        return continuousWalk && eligible
                && Double.isFinite(horizontalDistance)
                && horizontalDistance > 0.1D && horizontalDistance < 20D;
    }

    /**
     * NaN, infinite or negative progress becomes 0.
     */
    public static double clean(double progress) {
        return Double.isFinite(progress) ? Math.max(0D, progress) : 0D;
    }
}

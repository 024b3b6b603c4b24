/*
 * Lists the allowed egg distances in km, converts them to meters and picks per-layer tint colors,
 * with unknown distances falling back to 2 km.
 */
package com.renmerix.catalog;

public final class EggTypes {
    public static final int[] DISTANCES = {2, 5, 7, 10, 12};

    private EggTypes() {
    }

    public static int normalize(int km) {
        for (int candidate : DISTANCES) {
            if (candidate == km) {
                return km;
            }
        }
        return 2;
    }

    /**
     * Layer 1 gets a tier color for 7 and 12 km eggs, and every other layer or tier stays opaque
     * white.
     */
    public static int tint(int km, int layer) {
        if (normalize(km) == 7) {
            return layer == 1 ? 0xFFF36DAB : 0xFFF8E786;
        }
        if (normalize(km) == 12) {
            return layer == 1 ? 0xFFE94B4B : 0xFFFFFFFF;
        }
        return 0xFFFFFFFF;
    }

    public static double meters(int km) {
        return normalize(km) * 1000D;
    }
}

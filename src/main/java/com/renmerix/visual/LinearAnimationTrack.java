package com.renmerix.visual;

public final class LinearAnimationTrack {
    private LinearAnimationTrack() {
    }

    public static float time(double seconds, float length, boolean loop) {
        // Java's % keeps the dividend's sign, so adding length wraps negative times. For example,
        // -1 % 4 gives -1, which becomes 3.
        return length <= 0 ? 0
                : (float) (loop ? ((seconds % length) + length) % length
                : Math.max(0, Math.min(length, seconds)));
    }

    // Each key is {time, v0, v1, v2}; keys must be sorted by time.
    public static void sample(float[][] keys, float time, float[] output, int offset) {
        if (keys == null || keys.length == 0) return;
        // binary search for the last key whose time is at or before the given time
        int low = 0;
        int high = keys.length - 1;
        while (low < high) {
            // Rounding mid up lets low = mid advance when high is low + 1; rounding down would
            // loop forever.
            int mid = (low + high + 1) >>> 1;
            if (keys[mid][0] <= time) low = mid;
            else high = mid - 1;
        }
        float[] lower = keys[low];
        // The last key pairs with itself, and a time before the first key clamps to fraction 0, so
        // both ends hold their key's values.
        float[] upper = keys[Math.min(low + 1, keys.length - 1)];
        float fraction = upper[0] > lower[0]
                ? Math.max(0, Math.min(1, (time - lower[0]) / (upper[0] - lower[0])))
                : 0;
        // The output must have room for offset + 3 values.
        for (int component = 0; component < 3; component++) {
            output[offset + component] = lower[component + 1]
                    + (upper[component + 1] - lower[component + 1]) * fraction;
        }
    }
}

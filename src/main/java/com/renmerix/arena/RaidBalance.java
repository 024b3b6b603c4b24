/*
 * Maps a raid's tier, elite flag and wave to a Pokémon level.
 */
package com.renmerix.arena;

public final class RaidBalance {
    private RaidBalance() {
    }

    public static int level(int tier, boolean elite, int wave) {
        int base = switch (Math.max(1, Math.min(6, tier))) {
            case 1 -> 20;
            case 2 -> 30;
            case 3 -> 45;
            case 4 -> 55;
            case 5 -> 65;
            default -> 75;
        };
        if (elite) base = Math.max(base, 70);
        // Tier is clamped to 1..6, elite raises the base to at least 70, and the wave bonus stops
        // growing after wave 6; tier 3 at wave 4 gives 45 + 3*2 = 51, capped at 90.
        return Math.min(90, base + Math.min(5, Math.max(0, wave - 1)) * 2);
    }
}

/*
 * Static guards report whether a PokestopState allows spinning, disabling, enabling, archiving, or
 * taking and releasing a Rocket reservation. effectiveState reports a stored COOLDOWN as ACTIVE
 * once its expiry has passed.
 */
package com.renmerix.pokestop;

public final class PokestopTransitions {
    private PokestopTransitions() {}

    public static boolean canSpin(PokestopState state) {
        return state == PokestopState.ACTIVE;
    }

    public static boolean canDisable(PokestopState state) {
        return state != PokestopState.DISABLED && state != PokestopState.ARCHIVED;
    }

    public static boolean canEnable(PokestopState state) {
        return state == PokestopState.DISABLED;
    }

    public static boolean canArchive(PokestopState state) {
        return state == PokestopState.ACTIVE
                || state == PokestopState.COOLDOWN
                || state == PokestopState.DISABLED;
    }

    public static boolean canReserveForRocket(PokestopState state) {
        return state == PokestopState.ACTIVE;
    }

    public static boolean canReleaseRocketReservation(PokestopState state) {
        return state == PokestopState.ROCKET_RESERVED;
    }

    /**
     * The expiry instant itself counts as passed: with expiry 1000 and now 1000 the result is
     * ACTIVE. Every state other than COOLDOWN is returned unchanged.
     */
    public static PokestopState effectiveState(PokestopState persisted, long cooldownExpiresAtEpochMs, long nowEpochMs) {
        if (persisted == PokestopState.COOLDOWN && nowEpochMs >= cooldownExpiresAtEpochMs) {
            return PokestopState.ACTIVE;
        }
        return persisted;
    }
}

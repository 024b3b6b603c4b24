/*
 * Pure predicates over GymState that say which gym actions each state allows. They never change a
 * record.
 */
package com.renmerix.gym;

public final class GymTransitions {

    private GymTransitions() {
    }

    public static boolean canClaim(GymState current) {
        return current == GymState.EMPTY || current == GymState.VACANT;
    }

    public static boolean canChallenge(GymState current) {
        return current == GymState.CONTROLLED;
    }

    public static boolean canResolve(GymState current) {
        return current == GymState.CONTESTED;
    }

    /**
     * Disabling is allowed from every state except DISABLED, including CONTESTED and CONTROLLED.
     */
    public static boolean canDisable(GymState current) {
        return current != GymState.DISABLED;
    }

    public static boolean canEnable(GymState current) {
        return current == GymState.DISABLED;
    }
}

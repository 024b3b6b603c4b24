package com.renmerix.gym;

/**
 * Decides when a gym defeat removes its assigned defender Pokémon: only when the defender loses
 * and was already pending expulsion when the fight started.
 */
public final class DefenderExpulsionDecision {
    private DefenderExpulsionDecision() {
    }

    /**
     * @param isDefeat whether this defender was defeated in the fight.
     * @param wasAlreadyPendingExpulsion the defender's motivation was already 0 when this fight started
     *        (see {@link DefenderAssignment#isPendingExpulsion()}).
     * @return {@code true} only when the defender must be removed immediately (defeat + already pending).
     */
    public static boolean shouldExpelNow(boolean isDefeat, boolean wasAlreadyPendingExpulsion) {
        // The pending flag must be captured before this fight changes motivation. Otherwise the
        // defeat that first reaches zero would also expel.
        return isDefeat && wasAlreadyPendingExpulsion;
    }
}

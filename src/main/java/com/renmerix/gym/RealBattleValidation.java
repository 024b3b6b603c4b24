/*
 * Checks, in a fixed order, whether a real gym battle may start. It returns the Spanish message of
 * the first rule that fails, or an empty Optional when every check passes. The caller supplies all
 * inputs already resolved, so no lookups happen here.
 */
package com.renmerix.gym;

import com.renmerix.team.TeamId;

import java.util.List;
import java.util.Optional;

public final class RealBattleValidation {

    private RealBattleValidation() {}

    public static Optional<String> validate(
            boolean gymFlagEnabled,
            boolean cobblemonBattlesFlagEnabled,
            GymRecord gym,
            boolean poiStillApprovedGym,
            TeamId challengerTeam,
            List<DefenderAssignment> orderedDefenders
    ) {
        // Both flags must be on. If either one is off, the attempt is rejected before any gym or
        // team data is examined.
        if (!gymFlagEnabled || !cobblemonBattlesFlagEnabled) {
            return Optional.of("el combate real todavía no está activado (flags 'gym'/'gymCobblemonBattles')");
        }
        if (!poiStillApprovedGym) {
            return Optional.of("el POI vinculado ya no es APPROVED de tipo GYM");
        }
        if (!GymTransitions.canChallenge(gym.state())) {
            return Optional.of("no se puede desafiar desde el estado " + gym.state() + " (o ya hay una sesión en curso)");
        }
        if (challengerTeam == TeamId.NONE) {
            return Optional.of("el retador no tiene equipo");
        }
        // Compared with ==, so a challenger whose team equals the gym's owner team is refused.
        if (challengerTeam == gym.ownerTeam()) {
            return Optional.of("no puedes desafiar a tu propio equipo");
        }
        if (orderedDefenders.isEmpty()) {
            return Optional.of("el gimnasio no tiene ningún defensor real asignado y disponible");
        }
        return Optional.empty();
    }
}

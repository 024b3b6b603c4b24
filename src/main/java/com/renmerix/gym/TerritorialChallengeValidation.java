/*
 * Applies the territorial checks in order and returns the Spanish message of the first one that
 * fails, or empty when all pass. Its inputs are precomputed booleans and snapshots, so it reads no
 * game state itself.
 */
package com.renmerix.gym;

import com.renmerix.team.TeamId;

import java.util.List;
import java.util.Optional;

/**
 * Pure-function validator for territorial gym combat: feature flags, coherent
 * state, no unresolved session, team rules, at least one real defender and a
 * resolved challenger Pokémon.
 */
public final class TerritorialChallengeValidation {

    private TerritorialChallengeValidation() {}

    public static Optional<String> validate(
            boolean gymFlagEnabled,
            boolean territorialCombatFlagEnabled,
            GymRecord gym,
            boolean poiStillApprovedGym,
            boolean gymHasAnUnresolvedTerritorialSession,
            TeamId challengerTeam,
            List<TerritorialDefenderSnapshot> orderedDefenders,
            boolean challengerPokemonResolved
    ) {
        if (!gymFlagEnabled || !territorialCombatFlagEnabled) {
            return Optional.of("el combate territorial todavía no está activado (flags 'gym'/'gymTerritorialCombat')");
        }
        if (!poiStillApprovedGym) {
            return Optional.of("el POI vinculado ya no es APPROVED de tipo GYM");
        }
        // Unlike the real-battle validator, this lets a CONTESTED gym through even when
        // canChallenge rejects its state. Any other state must still pass canChallenge.
        if (!GymTransitions.canChallenge(gym.state()) && gym.state() != GymState.CONTESTED) {
            return Optional.of("no se puede desafiar desde el estado " + gym.state() + " (o ya hay una sesión en curso)");
        }
        // Checked after the state rule, so a gym in a refused state reports the state message even
        // if a session is also open.
        if (gymHasAnUnresolvedTerritorialSession) {
            return Optional.of("ya hay un combate territorial en curso o preparado en este gimnasio");
        }
        if (challengerTeam == TeamId.NONE) {
            return Optional.of("el retador no tiene equipo");
        }
        if (challengerTeam == gym.ownerTeam()) {
            return Optional.of("no puedes desafiar a tu propio equipo");
        }
        if (orderedDefenders.isEmpty()) {
            return Optional.of("el gimnasio no tiene ningún defensor real asignado y disponible");
        }
        // Checked last, so a missing challenger Pokémon is only reported once every gym and team
        // rule has passed.
        if (!challengerPokemonResolved) {
            return Optional.of("no hay ningún Pokémon válido en el slot de party indicado");
        }
        return Optional.empty();
    }
}

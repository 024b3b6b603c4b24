/*
 * Checks whether a player's Pokémon may join a gym as a defender, returning a Spanish rejection
 * message or empty when it is allowed.
 */
package com.renmerix.gym;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

public final class DefenderAssignmentValidator {
    private DefenderAssignmentValidator() {
    }

    public static Optional<String> validate(
            List<DefenderAssignment> existingInGym,
            UUID playerUuid,
            UUID pokemonUuid,
            int maxDefenders) {
        // Capacity is checked first, so a full gym reports being full even for a duplicate. A
        // maxDefenders of zero or less rejects every request.
        if (existingInGym.size() >= maxDefenders) {
            return Optional.of("el gimnasio ya tiene el máximo de " + maxDefenders + " defensores");
        }
        for (DefenderAssignment existing : existingInGym) {
            // Within one existing entry, the duplicate-Pokémon message wins over the
            // one-per-player message.
            if (existing.pokemonUuid().equals(pokemonUuid)) {
                return Optional.of("ese Pokémon ya es defensor de este gimnasio");
            }
            if (existing.playerUuid().equals(playerUuid)) {
                return Optional.of("ya tienes un defensor en este gimnasio (máximo uno por jugador)");
            }
        }
        return Optional.empty();
    }
}

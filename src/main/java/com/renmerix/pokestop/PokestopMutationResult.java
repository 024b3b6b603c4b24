/*
 * Outcome of a staff change to a Pokéstop; success fixes the reason to "ok", and createFromPoi
 * passes a null id on failure.
 */
package com.renmerix.pokestop;

import java.util.UUID;

public record PokestopMutationResult(boolean success, UUID pokestopId, String reason) {
    public static PokestopMutationResult success(UUID pokestopId) {
        return new PokestopMutationResult(true, pokestopId, "ok");
    }

    public static PokestopMutationResult failure(UUID pokestopId, String reason) {
        return new PokestopMutationResult(false, pokestopId, reason);
    }
}

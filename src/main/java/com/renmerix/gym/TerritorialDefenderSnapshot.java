package com.renmerix.gym;

import java.util.UUID;

/** Immutable defender snapshot taken when a session is prepared. */
public record TerritorialDefenderSnapshot(
        UUID assignmentId,
        UUID gymId,
        UUID playerUuid,
        UUID pokemonUuid,
        String speciesIdSnapshot,
        int level,
        int baseStatTotal
) {
    /**
     * This uses the same formula as the challenger. A total of 500 at level 40 gives 20000,
     * computed as a long.
     */
    public long power() {
        return (long) baseStatTotal * level;
    }
}

package com.renmerix.gym;

import java.util.UUID;

/** Immutable challenger snapshot taken when a session is prepared. */
public record TerritorialChallengerSnapshot(
        UUID challengerUuid,
        UUID pokemonUuid,
        String speciesIdSnapshot,
        int level,
        int baseStatTotal
) {
    /**
     * The product is computed as a long to avoid int overflow. A total of 600 at level 50 gives
     * 30000.
     */
    public long power() {
        return (long) baseStatTotal * level;
    }
}

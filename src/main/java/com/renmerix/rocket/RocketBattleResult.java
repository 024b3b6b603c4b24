/*
 * Immutable battle outcome with reward counts, built through two factories.
 */
package com.renmerix.rocket;

import java.util.UUID;

public record RocketBattleResult(
        boolean success,
        String message,
        UUID pokestopId,
        RocketLeaderType leaderType,
        String shadowSpecies,
        int level,
        int pokecoinsAwarded,
        int premierBallsAwarded,
        boolean mysteryComponentAwarded
) {
    /**
     * Only the message is set. Ids and species are null, counts are zero, and leaderType is GRUNT
     * rather than null.
     */
    public static RocketBattleResult failure(String message) {
        return new RocketBattleResult(false, message, null, RocketLeaderType.GRUNT, null, 0, 0, 0, false);
    }

    /**
     * The message is fixed to "Victoria"; every other value passes through unchanged.
     */
    public static RocketBattleResult success(UUID pokestopId, RocketLeaderType leaderType, String shadowSpecies,
                                              int level, int pokecoins, int premierBalls, boolean mysteryComponent) {
        return new RocketBattleResult(true, "Victoria", pokestopId, leaderType, shadowSpecies, level, pokecoins, premierBalls, mysteryComponent);
    }
}

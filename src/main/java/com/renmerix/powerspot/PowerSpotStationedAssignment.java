/*
 * Immutable record of one Pokemon that a player has stationed at a power spot, with the
 * epoch-millisecond timestamps and counts that drive candy accrual. create builds a new assignment
 * with a random ID and the current time, and the shorter constructor lets callers leave out
 * lastCandyAt. getAvailableCandies derives the current candy count from candiesCollected and
 * lastCandyAt.
 */
package com.renmerix.powerspot;

import java.util.UUID;

import net.minecraft.class_2338;

public record PowerSpotStationedAssignment(
        UUID assignmentId,
        String dimensionKey,
        class_2338 spotPos,
        UUID playerUuid,
        String playerName,
        UUID pokemonUuid,
        String speciesId,
        String displayName,
        int level,
        long stationedAt,
        int candiesCollected,
        long lastCandyAt) {

    /**
     * lastCandyAt defaults to stationedAt, so candy periods are counted from the moment of
     * stationing.
     */
    public PowerSpotStationedAssignment(UUID assignmentId, String dimensionKey, class_2338 spotPos, UUID playerUuid, String playerName,
                                        UUID pokemonUuid, String speciesId, String displayName, int level, long stationedAt,
                                        int candiesCollected) {
        this(assignmentId, dimensionKey, spotPos, playerUuid, playerName, pokemonUuid, speciesId, displayName, level, stationedAt,
                candiesCollected, stationedAt);
    }

    public static PowerSpotStationedAssignment create(String dimensionKey, class_2338 spotPos, UUID playerUuid, String playerName,
                                                      UUID pokemonUuid, String speciesId, String displayName, int level) {
        long now = System.currentTimeMillis();
        // Both stationedAt and lastCandyAt receive the same now value, and the count starts at 0.
        return new PowerSpotStationedAssignment(UUID.randomUUID(), dimensionKey, spotPos, playerUuid, playerName,
                pokemonUuid, speciesId, displayName, level, now, 0, now);
    }

    /**
     * Gets the number of available candies, up to a maximum of 5 candies (1 per 15 mins).
     */
    public int getAvailableCandies() {
        // Elapsed time is split into whole 15-minute periods and clamped at 0 if lastCandyAt is in
        // the future. For example, 1 collected and 40 minutes elapsed gives 40 / 15 = 2 periods,
        // so 3 candies. The total never exceeds 5.
        long elapsedPeriods = Math.max(0L, (System.currentTimeMillis() - lastCandyAt) / (15L * 60L * 1000L));
        return Math.min(5, candiesCollected + (int) elapsedPeriods);
    }
}

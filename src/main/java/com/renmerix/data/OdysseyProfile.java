/*
 * Holds a player's saved profile as an immutable record with team, particle and coin balances, and
 * a daily harvest counter tied to a day number. Each with* method returns a copy with some fields
 * replaced, and every one of them also overwrites updatedAt with the time it is given.
 */
package com.renmerix.data;

import com.renmerix.team.TeamId;

import java.util.UUID;

public record OdysseyProfile(
        UUID playerUuid,
        int schemaVersion,
        long createdAt,
        long updatedAt,
        TeamId teamId,
        long teamChangedAt,
        int maxParticles,
        int pokecoins,
        int dailyCollectedMp,
        long lastDailyResetDay
) {
    /**
     * The codec stamps this value on every profile it reads, so a profile read from an older or
     * unversioned tag comes back at this version.
     */
    public static final int CURRENT_SCHEMA_VERSION = 4;

    public static OdysseyProfile createNew(UUID playerUuid, long nowMillis) {
        // A new profile has no team, zero balances and day 0, and uses the same timestamp for
        // createdAt and updatedAt.
        return new OdysseyProfile(playerUuid, CURRENT_SCHEMA_VERSION, nowMillis, nowMillis, TeamId.NONE, 0, 0, 0, 0, 0);
    }

    public OdysseyProfile withUpdatedAt(long newUpdatedAt) {
        return new OdysseyProfile(playerUuid, schemaVersion, createdAt, newUpdatedAt, teamId, teamChangedAt, maxParticles, pokecoins, dailyCollectedMp, lastDailyResetDay);
    }

    public OdysseyProfile withTeam(TeamId newTeam, long changedAtMillis) {
        // The change time goes into both updatedAt and teamChangedAt, so the two match right after
        // a team switch.
        return new OdysseyProfile(playerUuid, schemaVersion, createdAt, changedAtMillis, newTeam, changedAtMillis, maxParticles, pokecoins, dailyCollectedMp, lastDailyResetDay);
    }

    public OdysseyProfile withMaxParticles(int newMaxParticles, long nowMillis) {
        return new OdysseyProfile(playerUuid, schemaVersion, createdAt, nowMillis, teamId, teamChangedAt, newMaxParticles, pokecoins, dailyCollectedMp, lastDailyResetDay);
    }

    public OdysseyProfile withDailyHarvest(int newMaxParticles, int newDailyCollected, long day, long nowMillis) {
        return new OdysseyProfile(playerUuid, schemaVersion, createdAt, nowMillis, teamId, teamChangedAt, newMaxParticles, pokecoins, newDailyCollected, day);
    }

    public OdysseyProfile withPokecoins(int newPokecoins, long nowMillis) {
        return new OdysseyProfile(playerUuid, schemaVersion, createdAt, nowMillis, teamId, teamChangedAt, maxParticles, newPokecoins, dailyCollectedMp, lastDailyResetDay);
    }
}

/*
 * Snapshot of one invasion at a pokestop: place, leader, dialogue, rescue species and shiny flag,
 * party, level, start and expiry ticks, defeated players, and purification flag. The create
 * overloads fill in defaults and compute the expiry. withPlayerDefeated and withPurified return
 * new records and leave the receiver unchanged.
 */
package com.renmerix.rocket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public record RocketInvasionRecord(
        UUID invasionId,
        UUID pokestopId,
        String dimensionKey,
        double x,
        double y,
        double z,
        RocketLeaderType leaderType,
        String leaderName,
        String dialogue,
        String shadowSpecies,
        boolean shadowShiny,
        List<String> partySpecies,
        int pokemonLevel,
        long startedAt,
        long expiresAt,
        List<UUID> defeatedPlayerUuids,
        boolean isPurified
) {
    public static final int CURRENT_SCHEMA_VERSION = 3;

    /**
     * Shortest form: not shiny, and the party is the rescue species alone.
     */
    public static RocketInvasionRecord create(UUID invasionId, UUID pokestopId, String dimensionKey, double x, double y, double z, RocketLeaderType leaderType, String leaderName, String dialogue, String shadowSpecies, int pokemonLevel, long startedAt, long durationTicks) {
        return create(invasionId, pokestopId, dimensionKey, x, y, z, leaderType, leaderName, dialogue, shadowSpecies, false, List.of(shadowSpecies), pokemonLevel, startedAt, durationTicks);
    }

    public static RocketInvasionRecord create(UUID invasionId, UUID pokestopId, String dimensionKey, double x, double y, double z, RocketLeaderType leaderType, String leaderName, String dialogue, String shadowSpecies, List<String> partySpecies, int pokemonLevel, long startedAt, long durationTicks) {
        return create(invasionId, pokestopId, dimensionKey, x, y, z, leaderType, leaderName, dialogue, shadowSpecies, false, partySpecies, pokemonLevel, startedAt, durationTicks);
    }

    /**
     * Copies the party with List.copyOf and sets expiry to startedAt + durationTicks, so 1000 +
     * 36000 gives 37000. Each record starts with an empty defeated list and not purified.
     */
    public static RocketInvasionRecord create(UUID invasionId, UUID pokestopId, String dimensionKey, double x, double y, double z, RocketLeaderType leaderType, String leaderName, String dialogue, String shadowSpecies, boolean shadowShiny, List<String> partySpecies, int pokemonLevel, long startedAt, long durationTicks) {
        return new RocketInvasionRecord(
                invasionId, pokestopId, dimensionKey, x, y, z, leaderType, leaderName, dialogue,
                shadowSpecies, shadowShiny, List.copyOf(partySpecies), pokemonLevel, startedAt, startedAt + durationTicks,
                new ArrayList<>(), false
        );
    }

    /**
     * A null defeated list counts as no one having won.
     */
    public boolean hasDefeated(UUID playerUuid) {
        return defeatedPlayerUuids != null && defeatedPlayerUuids.contains(playerUuid);
    }

    /**
     * Expiry is inclusive: with expiresAt 37000, gameTime 37000 already counts as expired.
     */
    public boolean isExpired(long gameTime) {
        return gameTime >= expiresAt;
    }

    /**
     * Copies the current list, treating null as empty, and adds the player only if absent, so a
     * repeat win adds no duplicate. The copy is wrapped read-only, and every other field carries
     * over.
     */
    public RocketInvasionRecord withPlayerDefeated(UUID playerUuid) {
        List<UUID> uuids = new ArrayList<>(defeatedPlayerUuids != null ? defeatedPlayerUuids : Collections.emptyList());
        if (!uuids.contains(playerUuid)) {
            uuids.add(playerUuid);
        }
        return new RocketInvasionRecord(
                invasionId, pokestopId, dimensionKey, x, y, z, leaderType, leaderName, dialogue,
                shadowSpecies, shadowShiny, partySpecies, pokemonLevel, startedAt, expiresAt,
                Collections.unmodifiableList(uuids), isPurified
        );
    }

    /**
     * Sets isPurified and keeps the same defeated-list reference.
     */
    public RocketInvasionRecord withPurified() {
        return new RocketInvasionRecord(
                invasionId, pokestopId, dimensionKey, x, y, z, leaderType, leaderName, dialogue,
                shadowSpecies, shadowShiny, partySpecies, pokemonLevel, startedAt, expiresAt,
                defeatedPlayerUuids, true
        );
    }
}

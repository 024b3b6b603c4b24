/*
 * The server tick starts invasions when the rocket feature flag and its config allow it, and it
 * sweeps out expired invasions. The first part spawns invasions with chance 1 and a cap of one.
 * The second rewrites the config file so that nothing spawns and invasions expire at once, then
 * checks that the sweep releases the stop's invasion reference.
 */
package com.renmerix.rocket;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server tick starts invasions when the rocket flag and config allow, and sweeps expired ones, releasing the stop. */
class RocketSpawnAndExpiryTest extends RocketGame {
    /**
     * The opening of the config JSON with the rocket flag on, left unclosed so each use appends
     * its rocket settings and the closing braces.
     */
    static final String FLAG = "{\"featureFlags\": {\"rocket\": true}, \"rocket\": {";

    @BeforeAll
    static void setUp() {
        // Chance 1 with a one-second check would start invasions at both stops, but the cap of 1
        // keeps it to one.
        start(FLAG + "\"invasionChance\": 1.0, \"checkIntervalSeconds\": 1, \"maxConcurrentInvasions\": 1}}");
    }

    @Test
    void tickStartsInvasionsAndExpiredOnesEnd() throws Exception {
        run("join Steve op", "tp Steve 2 64 5", "place Steve odyssey_pokestop_marker 2 64 2",
                "place Steve odyssey_pokestop_marker 30 64 2");
        assertTrue(run("Steve: /odyssey rocket list").contains("No hay invasiones activas"));
        // 80 ticks give the one-second check several chances to run.
        run("tick 80");
        String list = run("Steve: /odyssey rocket list");
        assertTrue(list.contains("Activas del Team GO Rocket (1)") && list.contains("Recluta Rocket"), list);

        // Chance 0 stops new spawns and a duration of 0 makes every new invasion already expired
        // when it starts.
        Files.writeString(runDir.resolve("config/cobble_go_odyssey.json"), FLAG + "\"invasionChance\": 0, \"invasionDurationMinutes\": 0}}");
        // The config is reloaded before clearing, so the invasion started next uses the new
        // duration.
        run("Steve: /odyssey pokestop reload-rewards", "Steve: /odyssey rocket clear all");
        UUID stop = stopAt(2);
        assertTrue(run("Steve: /odyssey rocket invade grunt " + stop).contains("Invasión iniciada"));
        // The zero-duration invasion is left out of the list at once, yet the stop keeps its
        // invasion reference until the tick sweep runs.
        assertTrue(run("Steve: /odyssey rocket list").contains("No hay invasiones activas"));
        assertTrue(run("Steve: /odyssey pokestop inspect " + stop).contains("referencia de invasión Rocket"));
        run("tick 40");
        // After 40 ticks the sweep has released the stop's invasion reference.
        assertFalse(run("Steve: /odyssey pokestop inspect " + stop).contains("referencia de invasión Rocket"));
    }
}

package com.renmerix.rocket;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.pokestop.OdysseyPokestopBlockEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.launch.Launcher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server tick starts invasions when the rocket flag and config allow, and sweeps expired ones, releasing the stop. */
class RocketSpawnAndExpiryTest {
    @TempDir
    static Path runDir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("odyssey.tickMillis", "0");
        Files.createDirectories(runDir.resolve("config"));
        config("\"invasionChance\": 1.0, \"checkIntervalSeconds\": 1, \"maxConcurrentInvasions\": 1");
        game = Launcher.start(runDir);
    }

    @AfterAll
    static void stop() {
        game.close();
    }

    static void config(String rocket) throws Exception {
        Files.writeString(runDir.resolve("config/cobble_go_odyssey.json"),
                "{\"featureFlags\": {\"rocket\": true}, \"rocket\": {" + rocket + "}}");
    }

    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(game.run(line));
        }
        return out.toString();
    }

    @Test
    void tickStartsInvasionsAndExpiredOnesEnd() throws Exception {
        run("join Steve op", "tp Steve 2 64 5", "place Steve odyssey_pokestop_marker 2 64 2",
                "place Steve odyssey_pokestop_marker 30 64 2");
        assertTrue(run("Steve: /odyssey rocket list").contains("No hay invasiones activas"));
        run("tick 80");
        String list = run("Steve: /odyssey rocket list");
        assertTrue(list.contains("Activas del Team GO Rocket (1)") && list.contains("Recluta Rocket"), list);

        config("\"invasionChance\": 0.0, \"invasionDurationMinutes\": 0");
        run("Steve: /odyssey pokestop reload-rewards", "Steve: /odyssey rocket clear all");
        UUID stop = ((OdysseyPokestopBlockEntity) game.server().method_30002().method_8321(new class_2338(2, 64, 2))).getPokestopId();
        assertTrue(run("Steve: /odyssey rocket invade grunt " + stop).contains("Invasión iniciada"));
        assertTrue(run("Steve: /odyssey rocket list").contains("No hay invasiones activas"));
        assertTrue(run("Steve: /odyssey pokestop inspect " + stop).contains("referencia de invasión Rocket"));
        run("tick 40");
        assertFalse(run("Steve: /odyssey pokestop inspect " + stop).contains("referencia de invasión Rocket"));
    }
}

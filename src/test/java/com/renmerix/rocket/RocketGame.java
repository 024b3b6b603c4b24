package com.renmerix.rocket;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.client.RocketEncounterScreen;
import com.renmerix.pokestop.OdysseyPokestopBlockEntity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_437;
import net.minecraft.launch.Launcher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.io.TempDir;

/** The launcher, started once per test class (each class runs in its own JVM), and the verbs the tests send it. */
abstract class RocketGame {
    @TempDir
    static Path runDir;
    static Launcher game;

    /** Starts with ticks at full speed and, if given, this config file. */
    static void start(String config) throws IOException {
        System.setProperty("odyssey.tickMillis", "0");
        if (config != null) {
            Files.createDirectories(runDir.resolve("config"));
            Files.writeString(runDir.resolve("config/cobble_go_odyssey.json"), config);
        }
        game = Launcher.start(runDir);
    }

    @AfterAll
    static void stop() {
        game.close();
    }

    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(game.run(line));
        }
        return out.toString();
    }

    /** The Pokéstop registered for the marker placed at X 64 2 in the overworld. */
    static UUID stopAt(int x) {
        return ((OdysseyPokestopBlockEntity) game.server().method_30002().method_8321(new class_2338(x, 64, 2))).getPokestopId();
    }

    /** Clicks the open encounter screen at a point of the 512 x 336 canvas it scales and centres. */
    static String clickCanvas(int gx, int gy) {
        run("screen");
        class_437 screen = Launcher.client().field_1755;
        assertTrue(screen instanceof RocketEncounterScreen, String.valueOf(screen));
        float scale = Math.max(0.4f, Math.min(1f, Math.min((screen.field_22789 - 32f) / 512f, (screen.field_22790 - 32f) / 336f)));
        float ox = Math.round((screen.field_22789 - 512f * scale) / 2f);
        float oy = Math.round((screen.field_22790 - 336f * scale) / 2f);
        return run("mouse " + (ox + gx * scale) + " " + (oy + gy * scale));
    }
}

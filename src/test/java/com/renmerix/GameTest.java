/*
 * Base for tests that drive a launched game. A subclass's @BeforeAll calls start or
 * startAtGamePace once, which may write the mod config into the temporary run folder before
 * launching. Each test then sends text lines through run and reads back their joined output, and
 * @AfterAll closes the launcher. runDir and game are static, so every test of a class shares one
 * game and its state.
 */
package com.renmerix;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.launch.Launcher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.io.TempDir;

/** The launcher, started once per test class (each class runs in its own JVM) in a fresh run folder, and the verbs sent to it. */
public abstract class GameTest {
    @TempDir
    protected static Path runDir;
    protected static Launcher game;

    /** Starts as {@link #startAtGamePace} does, with ticks at full speed. */
    protected static void start(String config, String... lines) {
        // The property stays set for the rest of the JVM, and the class's comment says each class
        // gets its own.
        System.setProperty("odyssey.tickMillis", "0");
        startAtGamePace(config, lines);
    }

    /** Writes this config file (if given), starts with ticks at the game's pace and runs these lines. */
    protected static void startAtGamePace(String config, String... lines) {
        try {
            if (config != null) {
                Files.createDirectories(runDir.resolve("config"));
                // Written before Launcher.start so the game finds it at launch; a null config
                // leaves the run folder without one.
                Files.writeString(runDir.resolve("config/cobble_go_odyssey.json"), config);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        game = Launcher.start(runDir);
        run(lines);
    }

    @AfterAll
    protected static void stop() {
        game.close();
    }

    protected static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(game.run(line));
        }
        return out.toString();
    }
}

package com.renmerix.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.launch.Launcher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start: the mod comes up through the launcher and answers /odyssey status for a joined player. */
class LauncherStartTest {
    @TempDir
    static Path runDir;
    static Launcher game;

    @BeforeAll
    static void start() {
        game = Launcher.start(runDir);
    }

    @AfterAll
    static void stop() {
        game.close();
    }

    @Test
    void statusAnswersAJoinedPlayer() {
        assertTrue(game.startOutput().contains("[start] server started"), game.startOutput());
        assertFalse(game.startOutput().contains("Exception"), game.startOutput());
        game.run("join Steve");
        String out = game.run("Steve: /odyssey status");
        assertTrue(out.contains("[to Steve] §6§l★ Tu cuenta Cobble GO"), out);
        assertTrue(out.contains("Equipo: §7sin equipo"), out);
        assertTrue(out.contains("Pokécoins: §e0"), out);
        assertTrue(out.contains("Cobble GO Odyssey 1.0.0 · Minecraft 1.21.1"), out);
    }
}

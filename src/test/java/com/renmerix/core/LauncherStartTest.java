/*
 * Starts one game at game pace with no config override and checks two things: the start log
 * reports a started server without any exception text, and a newly joined player's /odyssey status
 * reply shows no team, zero Pokécoins and the version line.
 */
package com.renmerix.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The start: the mod comes up through the launcher and answers /odyssey status for a joined player. */
class LauncherStartTest extends GameTest {
    @BeforeAll
    static void setUp() {
        startAtGamePace(null);
    }

    @Test
    void statusAnswersAJoinedPlayer() {
        assertTrue(game.startOutput().contains("[start] server started"), game.startOutput());
        assertFalse(game.startOutput().contains("Exception"), game.startOutput());
        // The player has to join first, because the status reply is addressed to Steve by name.
        game.run("join Steve");
        String out = game.run("Steve: /odyssey status");
        assertTrue(out.contains("[to Steve] §6§l★ Tu cuenta Cobble GO"), out);
        assertTrue(out.contains("Equipo: §7sin equipo"), out);
        assertTrue(out.contains("Pokécoins: §e0"), out);
        assertTrue(out.contains("Cobble GO Odyssey 1.0.0 · Minecraft 1.21.1"), out);
    }
}

/*
 * Runs the Forest Lab in a shared session, from the Super Radar's confirmation through five stage
 * battles to the rescue catch, then checks that losing, fleeing or disconnecting ends a run. Each
 * run sits at its own base z, 4096 for Steve and 6144 for Alex, and floor puts a block under every
 * stage stand of that run. A test waits past the intro, teleports onto a stand and ticks until the
 * stage countdown starts before forcing the battle's outcome. The catch reuses
 * MaxBattleArenaManager's session to find the target.
 */
package com.renmerix.rocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.powerspot.MaxBattleArenaManager;

import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Forest Lab: the Super Radar's confirmation, the five stages and the catch; loss, flee and disconnect end the run.
 * The arena file is a scene and is not shipped, so each stage platform gets one block to stand on.
 */
class ForestLabJobsTest extends RocketGame {
    /**
     * Each pair is the x and y of one stage's stand, in stage order; the z comes from the run's
     * base.
     */
    static final int[][] STANDS = {{-114, 121}, {-67, 131}, {-20, 141}, {27, 151}, {74, 161}};

    @BeforeAll
    static void setUp() {
        // Each player gets a single Pokémon so the stage battles have a party to use.
        start(null, "join Steve op", "join Alex", "pokegive Steve bulbasaur level=20", "pokegive Alex eevee level=20");
    }

    /** Floors the platforms of the player's run (the run first waits 8 s for the intro to be read). */
    static void floor(String player, int baseZ) {
        for (int[] stand : STANDS) {
            // Gold blocks stand in for the stage floors so the player can stand there.
            run("place " + player + " gold_block " + stand[0] + " " + stand[1] + " " + baseZ);
        }
    }

    static String dimension(String player) {
        // Reads the player's dimension id, used to check moves into and out of the arena.
        return game.player(player).method_37908().method_27983().method_29177().toString();
    }

    @Test
    void superRadarRunsTheFiveStagesToTheCatch() {
        run("give Steve super_rocket_radar");
        assertTrue(run("use Steve").contains("[screen opened] com.renmerix.client.ForestLabConfirmationScreen"));
        // Escape closes the confirmation without sending the enter payload.
        assertFalse(run("key ESC").contains("EnterForestLabPayload"));
        run("use Steve");
        String entered = run("key ENTER");
        assertTrue(entered.contains("[payload C2S Steve] EnterForestLabPayload") && entered.contains("FOREST LAB ODYSSEY"), entered);
        assertTrue(entered.contains("elite_four.litematic"), entered); // the missing scene is reported and the run goes on
        assertEquals("cobble_go_odyssey:forest_lab_arena", dimension("Steve"));
        assertTrue(run("Steve: /odyssey elitefour enter").contains("No se pudo preparar el Alto Mando Odyssey"));
        floor("Steve", 4096);
        // 8100 ms covers the 8 s intro before stages begin.
        run("wait 8100");
        for (int stage = 0; stage < 5; stage++) {
            // The player stands one block above the stand. After 61 ticks the stage announces a
            // 3-second countdown.
            run("tp Steve " + STANDS[stage][0] + " " + (STANDS[stage][1] + 1) + " 4096");
            assertTrue(run("tick 61").contains("empieza en 3 segundos"), "stage " + (stage + 1));
            if (stage == 0) {
                // The first stage's lead stands 10 blocks along x from the stand, one block up.
                assertTrue(run("entities Steve").contains("\" at -104 122 4096")); // the lead is set on its spot
            }
            // Stages 1 to 4 are won through the battle; the fifth is won by command.
            String won = run(stage < 4 ? "battle Steve win" : "Steve: /odyssey win");
            assertTrue(won.contains("[Recompensas Nivel " + (stage + 1) + "]"), won);
        }
        String status = run("Steve: /odyssey elitefour status");
        assertTrue(status.contains("En curso: no") && status.contains("completado: 1"), status);
        // The radar is used up by the completed run.
        assertFalse(run("inv Steve").contains("super_rocket_radar"));
        assertTrue(run("screen").contains("[text] POKÉMON OSCURO"));
        // The result screen waits in the overworld; its button goes on to the catch.
        assertEquals("minecraft:overworld", dimension("Steve"));
        // After 200 ticks, pressing the result screen's button starts the rescue with Zekrom as
        // the target.
        String out = run("tick 200", "click IR A RESCATAR", "tick 5");
        assertTrue(out.contains("RESCATE: tienes 60 segundos y 1 Honor Ball para rescatar a Zekrom."), out);
        UUID steve = game.player("Steve").method_5667();
        // The rescue target is read from the catch session by entity id so it can be thrown at.
        int target = MaxBattleArenaManager.getSessionForPlayer(steve).catchTargetsByPlayer.get(steve).method_5628();
        // The rescue ball is in slot 0.
        out = run("select Steve 0", "throw Steve " + target, "tick 80");
        assertTrue(out.contains("premier_ball at Zekrom") && out.contains("-> caught") && out.contains("¡Pokémon oscuro rescatado! Zekrom"), out);
        assertEquals("minecraft:overworld", dimension("Steve"));
    }

    @Test
    void lossFleeAndDisconnectEndTheRun() {
        // Alex has no run yet, so his status does not mention one.
        assertFalse(run("Alex: /odyssey elitefour status").contains("Alto Mando Odyssey"));
        run("Steve: /odyssey elitefour enter", "pokegive Steve ekans level=20");
        floor("Steve", 4096);
        run("wait 8100", "tp Steve -114 122 4096", "tick 61");
        // A lost stage battle ends the run and sends Steve home.
        assertTrue(run("battle Steve lose").contains("La expedición a la Guarida de Giovanni terminó"));
        assertEquals("minecraft:overworld", dimension("Steve"));

        // Steve starts a run for himself and one for Alex, each with its own base z.
        run("pokegive Steve ekans level=20", "Steve: /odyssey elitefour enter", "Steve: /odyssey elitefour enter Alex");
        floor("Steve", 4096);
        floor("Alex", 6144);
        run("wait 8100", "tp Steve -114 122 4096", "tp Alex -114 122 6144", "tick 61");
        assertTrue(run("battle Steve flee").contains("La expedición a la Guarida de Giovanni terminó"));
        assertEquals("minecraft:overworld", dimension("Steve"));
        // Alex's disconnect during his run is recorded as interrupted, which his status shows
        // after he joins again.
        run("leave Alex", "join Alex");
        String status = run("Steve: /odyssey elitefour status Alex");
        assertTrue(status.contains("En curso: no") && status.contains("conexión interrumpida"), status);
        assertTrue(run("Steve: /odyssey elitefour reset Alex").contains("reiniciado para Alex"));
    }
}

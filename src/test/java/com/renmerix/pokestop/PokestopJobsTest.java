/*
 * Checks Pokéstop spins end to end on a shared server, by command, by using the block and through
 * the screen and its payloads. It also covers the staff commands that create, tune, repair and
 * archive stops. The stop helper makes each stop from a staff marker and follows it from the
 * approved POI list to the Pokéstop list to get the stop id. Tests place their stops at x 0, 100,
 * 200 and 300 to 400 and share the players, their inventories and team settings. The config edit
 * is undone in a finally block so that later tests keep Pokéstops on.
 */
package com.renmerix.pokestop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;
import com.renmerix.data.OdysseySavedData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3218;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Spinning Pokéstops (command, use, screen) and the staff's /odyssey pokestop commands. */
class PokestopJobsTest extends GameTest {
    /**
     * Block id of the marker; an operator placing it gets an approved POI and an active stop in
     * one step.
     */
    static final String MARKER = "cobble_go_odyssey:odyssey_pokestop_marker";

    @BeforeAll
    static void setUp() {
        // Admin and Steve get a phone; Alex and Bob are used only for command spins.
        start(null, "join Admin op", "join Steve", "join Alex", "join Bob", "give Admin cobble_go_odyssey:odyssey_phone",
                "give Steve cobble_go_odyssey:odyssey_phone");
    }

    /**
     * Returns group 1 of the first match of regex in text, failing the test when nothing matches.
     */
    static String id(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(m.find(), text);
        return m.group(1);
    }

    /** A stop from a staff marker at x 64 z; returns its id. */
    static String stop(int x, int z) {
        // Admin stands three blocks toward negative z from the spot, then places the marker at x
        // 64 z.
        run("tp Admin " + x + " 64 " + (z - 3), "place Admin " + MARKER + " " + x + " 64 " + z);
        // The POI line shows the marker's position with 0.5 added on every axis, for example
        // 200.5,64.5,5.5 for stop(200, 5).
        String poi = id(" - ([0-9a-f-]{36}) 'Poképarada Landmark' \\[LANDMARK\\] APPROVED tipo=Poképarada minecraft:overworld \\("
                + x + ".5,64.5," + z + ".5\\)", run("Admin: /odyssey poi list approved"));
        // The Pokéstop list links each stop to its POI by poi=, which maps the POI id to the stop
        // id.
        return id(" - ([0-9a-f-]{36}) poi=" + poi, run("Admin: /odyssey pokestop list"));
    }

    @Test
    void commandSpinGivesTableRewardsWithTheTeamBonusIfTheyFit() {
        String id = stop(0, 5);
        // Cooldown 0 lets Steve, Alex and Bob spin the same stop one after another.
        run("Admin: /odyssey pokestop set-cooldown " + id + " 0");
        // 30,64,30 is far outside the stop's area, so the spin is refused before any reward.
        assertTrue(run("tp Steve 30 64 30", "Steve: /odyssey pokestop spin " + id).contains("estás demasiado lejos"));
        // 0,64,4 is one block from the stop at 0,64,5.
        String out = run("tp Steve 0 64 4", "Steve: /odyssey pokestop spin " + id);
        assertTrue(out.contains("¡Poképarada activada! Recibiste: ") && out.contains("x cobblemon:"), out);
        assertTrue(run("inv Steve").contains("cobblemon:"));
        run("Admin: /odyssey team set Alex mystic");
        // After joining mystic, Alex's spin reports the +50% team bonus.
        out = run("tp Alex 0 64 4", "Alex: /odyssey pokestop spin " + id);
        assertTrue(out.contains("Bono de Equipo: +50%") && out.contains("¡Poképarada activada!"), out);
        // 2304 diamonds are 36 stacks of 64, enough to fill the 36 main inventory slots, so no
        // reward fits and the spin is refused as a whole, with nothing given.
        run("give Bob minecraft:diamond 2304", "tp Bob 0 64 4");
        out = run("Bob: /odyssey pokestop spin " + id);
        assertTrue(out.contains("inventario lleno"), out);
        assertFalse(run("inv Bob").contains("cobblemon:"));
    }

    @Test
    void quickSpinOnUseThenTheStopCoolsDown() throws Exception {
        // This stop keeps its default cooldown, since set-cooldown is not called.
        stop(100, 5);
        // Using the marker without sneaking spins it at once.
        String out = run("tp Steve 100 64 3", "use Steve 100 64 5");
        assertTrue(out.contains("Poképarada girada. Recompensas entregadas."), out);
        // The first spin put the stop into COOLDOWN, so the second use is refused.
        out = run("use Steve 100 64 5");
        assertTrue(out.contains("no está disponible ahora mismo (estado COOLDOWN)"), out);
        // Pokéstops turned off at run time: the stop refuses before it looks at its cooldown.
        Path config = runDir.resolve("config/cobble_go_odyssey.json");
        String on = Files.readString(config);
        // The replace needs the exact text "pokestops": true, space included, as the file holds
        // it.
        Files.writeString(config, on.replace("\"pokestops\": true", "\"pokestops\": false"));
        try {
            // lobby reload makes the running game read the edited file before the use.
            out = run("Admin: /odyssey lobby reload", "use Steve 100 64 5");
        } finally {
            Files.writeString(config, on);
            run("Admin: /odyssey lobby reload");
        }
        assertTrue(out.contains("todavía no están activadas para jugadores"), out);
    }

    @Test
    void screenSpinSendsThePayloadsAndCountsForResearch() {
        String id = stop(200, 5);
        // Cooldown 0 removes the stop's own wait; Admin switches from slot 0 to slot 8 for the
        // uses, and finally selects slot 0 again.
        run("Admin: /odyssey pokestop set-cooldown " + id + " 0", "select Admin 8");
        // Turned on so that the use opens the screen instead of spinning at once, as the next
        // assertion shows.
        game.player("Admin").method_5660(true);
        String out, again;
        try {
            out = run("use Admin 200 64 5");
            assertTrue(out.contains("OpenPokestopScreenPayload") && out.contains("[screen opened]"), out);
            // Clicking the spin button sends the C2S spin payload checked after the try block.
            out = run("click §f§l⟳ Girar Fotodisco", "screen");
            // The stop's cooldown is over; the block's own 5-minute timer for Admin is wound back as if it had run out.
            class_3218 world = game.server().method_30002();
            // The block entity at the stop keeps per-player spin times under PlayerSpins, keyed by
            // the player's UUID string.
            OdysseyPokestopBlockEntity be = (OdysseyPokestopBlockEntity) world.method_8321(new class_2338(200, 64, 5));
            class_2487 tag = be.method_16887(world.method_30349());
            // 1L lies far below any current time value, so Admin's per-block timer reads as long
            // expired.
            tag.method_10562("PlayerSpins").method_10544(game.player("Admin").method_5667().toString(), 1L);
            // The edited tag is loaded back into the same block entity so that the next use sees
            // it.
            be.method_58690(tag, world.method_30349());
            // ESCAPE closes the first screen before the second use opens a new one.
            again = run("key ESCAPE", "use Admin 200 64 5", "click §f§l⟳ Girar Fotodisco", "screen");
        } finally {
            // Reset in finally so that a failed assertion does not leave Admin sneaking for other
            // tests.
            game.player("Admin").method_5660(false);
            run("select Admin 0");
        }
        assertTrue(out.contains("[payload C2S Admin] SpinPokestopPayload"), out);
        assertTrue(out.contains("[payload S2C Admin] PokestopSpinResultPayload"), out);
        assertTrue(out.contains("¡Poképarada girada con éxito!"), out);
        assertTrue(again.contains("¡Poképarada girada con éxito!"), again);
        // Both screen spins count toward achievement_pokestop_spin in Admin's research state,
        // giving 2.
        assertEquals(2, OdysseySavedData.get(game.server()).researchState(game.player("Admin").method_5667())
                .method_10550("achievement_pokestop_spin"));
    }

    @Test
    void staffCommandsManageStops() {
        // Faro at 300,300 and Torre at 340,300 are 40 blocks apart, so both nominations go
        // through.
        String poi = id("POI nominado \\(([0-9a-f-]{36})\\)", run("tp Steve 300 64 300",
                "Steve: /odyssey poi nominate \"Faro\" \"landmark\" Un faro"));
        String gym = id("POI nominado \\(([0-9a-f-]{36})\\)", run("tp Steve 340 64 300",
                "Steve: /odyssey poi nominate \"Torre\" \"landmark\" Una torre"));
        // Faro is still SUBMITTED here.
        assertTrue(run("Admin: /odyssey pokestop create " + poi).contains("el POI debe estar APPROVED"));
        run("Admin: /odyssey poi approve " + poi + " pokestop", "Admin: /odyssey poi approve " + gym + " gym");
        // A POI approved as a gym cannot carry a stop.
        assertTrue(run("Admin: /odyssey pokestop create " + gym).contains("el POI debe ser de tipo POKESTOP"));
        String id = id("Poképarada creada: ([0-9a-f-]{36})", run("Admin: /odyssey pokestop create " + poi));
        // A POI can have only one stop.
        assertTrue(run("Admin: /odyssey pokestop create " + poi).contains("ese POI ya tiene una Poképarada Odyssey"));
        assertTrue(run("Admin: /odyssey pokestop list").contains(id + " poi=" + poi + " estado=ACTIVE nombre=Faro"));
        assertTrue(run("Admin: /odyssey pokestop set-area " + id + " 6").contains("OK (" + id + ")"));
        // 60 seconds is stored as 60 × 1000 = 60000 milliseconds.
        assertTrue(run("Admin: /odyssey pokestop set-cooldown " + id + " 60").contains("OK"));
        String inspect = run("Admin: /odyssey pokestop inspect " + id);
        assertTrue(inspect.contains("cooldownMillis=60000") && inspect.contains("radio=6.0"), inspect);
        assertTrue(run("Admin: /odyssey pokestop disable " + id + " obras").contains("OK"));
        assertTrue(run("Admin: /odyssey pokestop enable " + id).contains("OK"));
        run("Admin: /odyssey poi type " + poi + " gym");
        // repair runs after the POI was retyped to gym and reports that a repair was applied.
        assertTrue(run("Admin: /odyssey pokestop repair " + id).contains("Reparación aplicada"));
        // CUEVA has no table of its own, so the default table is shown, with 2..4 picks and
        // poke_ball at weight 40.
        String rewards = run("Admin: /odyssey pokestop rewards CUEVA");
        assertTrue(rewards.contains("(usando 'default', sin tabla propia) — picks=2..4")
                && rewards.contains("cobblemon:poke_ball peso=40 cantidad=1..3"), rewards);
        assertTrue(run("Admin: /odyssey pokestop reload-rewards").contains("Configuración recargada"));
        assertTrue(run("Admin: /odyssey pokestop archive " + id).contains("OK"));

        String ghost = stop(400, 300);
        // Run without a player name, the command has no player location and is refused.
        assertTrue(run("/odyssey pokestop cleanup-here").contains("debe ejecutarse desde el lugar a limpiar"));
        // At 400,64,300 exactly one record is removed, the stop made by stop(400, 300), and it
        // stays listed as ARCHIVED.
        assertTrue(run("tp Admin 400 64 300", "Admin: /odyssey pokestop cleanup-here").contains("Se eliminaron 1 registros"));
        assertTrue(run("Admin: /odyssey pokestop inspect " + ghost).contains("estado=ARCHIVED"));
        assertTrue(run("Admin: /odyssey doctor").contains("pokestop.archived"));
    }
}

/*
 * Checks the Pokéstop marker block in the game. An operator's marker becomes an approved POI and
 * an active stop at once, while a player's marker becomes a pending placement that staff approve
 * or reject by command or from the screen. Breaking markers is also covered. Helpers find
 * placements and the stop count by matching command output, and each test works at its own distant
 * positions.
 */
package com.renmerix.pokestop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;
import com.renmerix.client.PokestopScreen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Pokéstop marker blocks: placement by staff and players, review by command and screen, use and breaking. */
class PokestopMarkerJobsTest extends GameTest {
    static final String MARKER = "cobble_go_odyssey:odyssey_pokestop_marker";

    @BeforeAll
    static void setUp() {
        // Admin is the client's player.
        start(null, "join Admin op", "join Steve", "give Admin cobble_go_odyssey:odyssey_phone",
                "give Steve cobble_go_odyssey:odyssey_phone");
    }

    /** Steve places a marker at x 64 z; returns the id of its pending placement. */
    static String playerMarker(int x, int z) {
        // Steve stands two blocks toward negative z; as a non-operator his marker only files a
        // request.
        String out = run("tp Steve " + x + " 64 " + (z - 2), "place Steve " + MARKER + " " + x + " 64 " + z);
        assertTrue(out.contains("Solicitud enviada para aprobación del Staff"), out);
        // The pending placement is matched by its exact position, printed with a space after each
        // comma.
        Matcher m = Pattern.compile(" - ([0-9a-f-]{36}) estado=PENDING pos=\\(" + x + ", 64, " + z + "\\)")
                .matcher(run("Admin: /odyssey pokestop marker list"));
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * Reads the count from the list header, for example 3 from "Poképaradas (3)".
     */
    static int stops() {
        Matcher m = Pattern.compile("Poképaradas \\((\\d+)\\)").matcher(run("Admin: /odyssey pokestop list"));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    @Test
    void staffMarkerIsAnApprovedPoiAndAnActiveStopAtOnce() {
        // Admin is an operator, so no review step is needed.
        String out = run("tp Admin 0 64 -200", "place Admin " + MARKER + " 0 64 -198");
        assertTrue(out.contains("¡Poképarada oficial creada y aprobada con éxito!"), out);
        assertTrue(run("Admin: /odyssey poi list approved").contains("'Poképarada Landmark' [LANDMARK] APPROVED tipo=Poképarada"));
        assertTrue(run("Admin: /odyssey pokestop list").contains("estado=ACTIVE nombre=Poképarada Landmark"));
    }

    @Test
    void approvedPlayerMarkerLeadsToItsStop() {
        String placement = playerMarker(100, 100);
        // 110,64,104 is about 10.8 blocks from the pending marker at 100,64,100, and the placement
        // is refused as too close.
        String near = run("tp Steve 108 64 104", "place Steve " + MARKER + " 110 64 104");
        assertTrue(near.contains("demasiado cerca de esta posición"), near);
        // Steve is not an operator, so the approve subcommand fails to parse for him.
        assertTrue(run("Steve: /odyssey pokestop marker approve " + placement + " LANDMARK \"Fuente\" x")
                .contains("Incorrect argument for command"));
        // The arguments are the POI type, the quoted name and a description.
        String approved = run("Admin: /odyssey pokestop marker approve " + placement + " LANDMARK \"Fuente del Parque\" Una fuente");
        assertTrue(approved.contains("Solicitud aprobada: " + placement), approved);
        assertTrue(run("Admin: /odyssey pokestop marker inspect " + placement).contains("estado=APPROVED"));
        int before = stops();
        // Steve, two blocks away, spins the approved marker and gets rewards.
        String spin = run("tp Steve 100 64 98", "use Steve 100 64 100");
        assertTrue(spin.contains("Poképarada girada. Recompensas entregadas."), spin);
        assertTrue(run("inv Steve").contains("cobblemon:"), "rewards in the inventory");
        // The staff's use of the same marker must reuse the existing stop, so the count read
        // before Steve's spin stays the same.
        run("tp Admin 100 64 97", "use Admin 100 64 100");
        assertEquals(before, stops(), "the staff's use makes no second stop");
    }

    @Test
    void staffReviewsPendingMarkersFromTheScreen() {
        String first = playerMarker(200, 200);
        String second = playerMarker(260, 200);
        run("select Admin 1"); // empty hand
        game.player("Admin").method_5660(true); // sneaking opens the screen
        try {
            // At 200,64,198 Admin is two blocks from the first marker, and sneaking with an empty
            // hand opens the review screen titled Solicitud de Poképarada.
            String out = run("tp Admin 200 64 198", "use Admin 200 64 200");
            assertTrue(out.contains("[screen opened] " + PokestopScreen.class.getName() + " \"Solicitud de Poképarada\""), out);
            // The approve button sends StaffApprovePlacementPayload.
            out = run("click §a✔ Aprobar");
            assertTrue(out.contains("StaffApprovePlacementPayload") && out.contains("aprobada exitosamente"), out);
            run("tp Admin 260 64 198", "use Admin 260 64 200");
            // The second marker is rejected from the same screen, which sets the reason checked at
            // the end.
            out = run("click §c✖ Rechazar");
            assertTrue(out.contains("StaffRejectPlacementPayload") && out.contains("Solicitud de Poképarada rechazada"), out);
        } finally {
            // Reset in finally so that later tests do not start with Admin sneaking and slot 1
            // selected.
            game.player("Admin").method_5660(false);
            run("select Admin 0");
        }
        String list = run("Admin: /odyssey pokestop marker list");
        assertTrue(list.contains(first + " estado=APPROVED") && list.contains(second + " estado=REJECTED"), list);
        // Using a rejected marker shows the reason set by the screen, Rechazado por moderación.
        String rejected = run("tp Steve 260 64 198", "use Steve 260 64 200");
        assertTrue(rejected.contains("fue rechazada: Rechazado por moderación"), rejected);
    }

    @Test
    void breakingMarkersIsForStaffAndCleansUp() {
        // pending stays unreviewed, and reviewed is approved into the stop Torre.
        String pending = playerMarker(300, 300);
        String reviewed = playerMarker(360, 300);
        run("Admin: /odyssey pokestop marker approve " + reviewed + " LANDMARK \"Torre\" Una torre");
        // Players cannot break markers, so the break is cancelled.
        assertTrue(run("break Steve 300 64 300").contains("cancelled"));
        assertTrue(run("tp Admin 300 64 298", "break Admin 300 64 300").contains("removed"));
        // Breaking a pending marker as staff rejects its placement.
        assertTrue(run("Admin: /odyssey pokestop marker inspect " + pending).contains("estado=REJECTED"));
        assertTrue(run("tp Admin 360 64 298", "break Admin 360 64 300").contains("removed"));
        // Breaking an approved marker archives its stop and takes its POI off the approved list.
        assertTrue(run("Admin: /odyssey pokestop list").contains("estado=ARCHIVED nombre=Torre"));
        assertFalse(run("Admin: /odyssey poi list approved").contains("'Torre'"));
    }
}

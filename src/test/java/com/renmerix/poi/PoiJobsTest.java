/*
 * Exercises POI nomination and review through chat commands on a shared server: Steve nominates
 * from where he stands, and Admin approves, rejects, edits, disables and archives. The output text
 * is matched to check each step. All tests share one world and one POI store, and each test
 * nominates far from the spots of the others, clear of the 16-block duplicate range. The UUID each
 * nomination returns is the handle for every later command.
 */
package com.renmerix.poi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Nominating points of interest and the staff's /odyssey poi commands. */
class PoiJobsTest extends GameTest {
    @BeforeAll
    static void setUp() {
        // Only Admin is an operator; playerCannotUseStaffCommands relies on Steve lacking that
        // permission.
        start(null, "join Admin op", "join Steve");
    }

    /**
     * Teleports Steve to at and nominates name as a landmark with a fixed description. It fails
     * the test unless the reply holds a 36-character id in the form the regex expects.
     */
    static String nominate(String at, String name) {
        String out = run("tp Steve " + at, "Steve: /odyssey poi nominate \"" + name + "\" \"landmark\" Un sitio bonito");
        Matcher m = Pattern.compile("POI nominado \\(([0-9a-f-]{36})\\)").matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    @Test
    void playerNominatesAndListsOwnPoisButNotTooClose() {
        String fuente = nominate("200 64 200", "Fuente");
        String molino = nominate("240 64 240", "Molino");
        // 205,205 is about 7.1 blocks from Fuente at 200,200, inside 16, so this nomination is
        // refused; Molino at 240,240 is about 56.6 blocks away and was accepted.
        String near = run("tp Steve 205 64 205", "Steve: /odyssey poi nominate \"Banco\" \"landmark\" Junto a la fuente");
        assertTrue(near.contains("No se pudo nominar: ya existe un POI a menos de 16.0 bloques ('Fuente'"), near);
        String mine = run("Steve: /odyssey poi mine");
        // mine lists Steve's nominations, and Banco never appears because the refused nomination
        // was not stored.
        assertTrue(mine.contains(fuente + " 'Fuente' [landmark] SUBMITTED") && mine.contains(molino + " 'Molino'"), mine);
        assertFalse(mine.contains("Banco"), mine);
    }

    @Test
    void staffReviewsAndMaintainsPois() {
        // Faro and Torre are 40 blocks apart, so both nominations are accepted.
        String a = nominate("0 64 300", "Faro");
        String b = nominate("0 64 340", "Torre");
        // none is not an allowed type for approval, so a stays SUBMITTED for the next line.
        assertTrue(run("Admin: /odyssey poi approve " + a + " none").contains("Tipo inválido"));
        assertTrue(run("Admin: /odyssey poi approve " + a + " pokestop Bonito").contains("OK (" + a + ")"));
        // A second approval fails because a is now APPROVED.
        assertTrue(run("Admin: /odyssey poi approve " + a + " gym").contains("sólo desde SUBMITTED"));
        assertTrue(run("Admin: /odyssey poi reject " + b + " Demasiado cerca del camino").contains("OK (" + b + ")"));
        String approved = run("Admin: /odyssey poi list approved");
        assertTrue(approved.contains(a + " 'Faro' [landmark] APPROVED tipo=Poképarada"), approved);
        assertTrue(run("Admin: /odyssey poi list rejected").contains(b + " 'Torre'"));
        assertTrue(run("Admin: /odyssey poi list nada").contains("Estado inválido: 'nada'."));
        assertTrue(run("Admin: /odyssey poi type " + a + " gym").contains("OK"));
        // b was rejected, and type changes are allowed only on APPROVED POIs.
        assertTrue(run("Admin: /odyssey poi type " + b + " gym").contains("sólo se puede cambiar el tipo de un POI APPROVED"));
        // move takes Admin's position: 10 70 310 becomes the anchor (10.5, 70.0, 310.5) checked by
        // inspect, with x and z moved to the block centre and y kept.
        assertTrue(run("tp Admin 10 70 310", "Admin: /odyssey poi move " + a).contains("OK"));
        assertTrue(run("Admin: /odyssey poi area " + a + " 8").contains("OK"));
        // The allowed radius is 1.0 to 32.0, so 8 passes, 50 fails, and the radius stays 8.0.
        assertTrue(run("Admin: /odyssey poi area " + a + " 50").contains("radio fuera de rango permitido [1.0, 32.0]"));
        assertTrue(run("Admin: /odyssey poi disable " + a + " obras").contains("OK"));
        // Disabling twice is refused, and enable then makes activo=true again.
        assertTrue(run("Admin: /odyssey poi disable " + a + " otra vez").contains("ya está desactivado"));
        assertTrue(run("Admin: /odyssey poi enable " + a).contains("OK"));
        String inspect = run("Admin: /odyssey poi inspect " + a);
        assertTrue(inspect.contains("ancla: minecraft:overworld (10.5, 70.0, 310.5) radio=8.0"), inspect);
        assertTrue(inspect.contains("estado=APPROVED tipo=Gimnasio activo=true") && inspect.contains("motivo=Bonito"), inspect);
        assertTrue(run("Admin: /odyssey poi archive " + a).contains("OK"));
        assertTrue(run("Admin: /odyssey poi list archived").contains(a + " 'Faro'"));
        assertTrue(run("Admin: /odyssey poi inspect 00000000-0000-0000-0000-000000000000").contains("No existe ningún POI"));
        // The doctor output holds the audit lines, one " - type @ " entry per event recorded
        // above.
        String audit = run("Admin: /odyssey doctor");
        for (String type : new String[] {"poi.archived", "poi.enabled", "poi.disabled", "poi.area_changed"}) {
            assertTrue(audit.contains(" - " + type + " @ "), audit);
        }
    }

    @Test
    void playerCannotUseStaffCommands() {
        // Steve is not an operator, so the staff subcommands are not offered to him and the parser
        // answers each with its generic error.
        String id = nominate("-300 64 0", "Cruce");
        for (String sub : new String[] {"list", "inspect " + id, "approve " + id + " gym", "reject " + id + " no",
                "type " + id + " gym", "move " + id, "area " + id + " 4", "disable " + id + " x", "enable " + id,
                "archive " + id}) {
            assertTrue(run("Steve: /odyssey poi " + sub).contains("Incorrect argument for command"), sub);
        }
        // split with limit -1 keeps trailing empty pieces, so the piece count minus 1 is the
        // number of occurrences; exactly one shows that the POI is still SUBMITTED after all the
        // refused commands.
        assertEquals(1, run("Admin: /odyssey poi inspect " + id).split("estado=SUBMITTED", -1).length - 1);
    }
}

/*
 * Checks the admin panel end to end: who may open it, the defenders tab, and the gym, raid, player
 * and server actions it sends after a confirmation dialog. Setup builds one gym held by a Valor
 * rival's pidgeot, with Bob's bulbasaur added. The gym's id is pulled out of the gym list output.
 * `@Order` runs the tests in sequence over that shared state: the kick in test 2 leaves one
 * defender, test 3 empties the gym, and test 5 then sees 0 defenders withdrawn. Clicks go through
 * `at`, which maps panel canvas coordinates to window mouse positions.
 */
package com.renmerix.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;

import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The admin panel: who opens it, its defenders tab and the actions it sends (with their confirmations). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdminPanelJobsTest extends GameTest {
    @BeforeAll
    static void setUp() {
        startAtGamePace("{\"featureFlags\":{\"teams\":true,\"pokestops\":true,\"gym\":true,\"gymCobblemonDefenders\":true}}");
        // With `(?s)` the leading `.*` spans newlines and is greedy. The whole output collapses to
        // the first token after the last "[console]  - " line, which is the gym id.
        String gym = run("join Admin op", "join Bob", "tick", "/odyssey team set Admin mystic", "/odyssey team set Bob valor",
                "place Admin odyssey_gym_marker 0 64 6", "key ESCAPE", "/odyssey gym list")
                .replaceAll("(?s).*\\[console\\]  - (\\S+) poi=.*", "$1");
        // A rival of Valor holds the gym with a pidgeot; Bob, also Valor, adds his bulbasaur.
        run("look Admin 0 64 6", "Admin: /odyssey prueba gimnasio-rival", "Bob: /odyssey dynamax claim_starter bulbasaur",
                "Bob: /odyssey gym assign-defender " + gym + " 1");
    }

    /** A click on the panel's 512x336 canvas, drawn at 2/3 scale from (43, 8) in the 427x240 window. */
    static String at(int x, int y) {
        // Maps canvas pixels to the window at 2/3 scale. For example, at(130, 253) gives 43 +
        // 86.67 and 8 + 168.67, which is "mouse 129.67 176.67". `Locale.ROOT` keeps the decimal
        // point a dot.
        return String.format(Locale.ROOT, "mouse %.2f %.2f", 43 + x * 2 / 3.0, 8 + y * 2 / 3.0);
    }

    @Test
    @Order(1)
    void onlyAdminsOpenThePanel() {
        String out = run("Bob: /odyssey admin", "give Bob admin_panel", "use Bob");
        // Bob as a plain player is refused both ways: the command is not accepted, and the item
        // sends no open payload.
        assertTrue(out.contains("Incorrect argument for command") && !out.contains("OpenAdminPanelPayload"), out);
        assertTrue(out.contains("exclusivo para Administradores y Operadores"), out);
        out = run("/odyssey admin", "Admin: /odyssey panel");
        // The console run is refused because it is not a player. Admin's `/odyssey panel` still
        // opens the screen.
        assertTrue(out.contains("solo puede ser ejecutado por un jugador"), out);
        assertTrue(out.contains("[payload S2C Admin] OpenAdminPanelPayload")
                && out.contains("[screen opened] com.renmerix.client.AdminPanelScreen"), out);
        out = run("key ESCAPE", "give Admin admin_panel", "use Admin");
        assertTrue(out.contains("[payload S2C Admin] OpenAdminPanelPayload"), out);
        run("key ESCAPE");
        // Level 2 opens the panel; the flags list asks for level 3.
        game.player("Bob").setPermissionLevel(2);
        out = run("Bob: /odyssey admin feature list", "Bob: /odyssey admin", "Admin: /odyssey admin feature list");
        // Bob's level goes back to 0 before any assertion. A failing check therefore cannot leave
        // him with admin rights for later tests.
        game.player("Bob").setPermissionLevel(0);
        assertTrue(out.contains("[to Bob] Incorrect argument for command") && out.contains("[payload S2C Bob] OpenAdminPanelPayload"), out);
        assertTrue(out.contains("[to Admin] Feature flags: teams=true") && !out.contains("[to Bob] Feature flags"), out);
    }

    @Test
    @Order(2)
    void theDefendersTabListsNamespacedSpeciesAndKicksAfterConfirmation() {
        // The click at (130, 253) opens the defenders tab. The listing shows both defenders and
        // full motivation.
        String out = run("Admin: /odyssey admin", "screen", at(130, 253), "screen");
        assertTrue(out.contains("[text] VALOR · 2 defensores") && out.contains("[text] Gimnasio de Admin · 2 defensores")
                && out.contains("[text] pidgeot · ") && out.contains("[text] bulbasaur · Bob") && out.contains("[text] Motivación 100%"), out);
        // Answering "No" in the `class_410` dialog sends no action payload, so the bulbasaur
        // stays.
        out = run(at(430, 168), "click No");
        assertTrue(out.contains("class_410 \"Expulsar bulbasaur\"") && !out.contains("AdminPanelActionPayload"), out);
        out = run(at(430, 168), "click Yes", "screen");
        assertTrue(out.contains("Defensor expulsado correctamente") && out.contains("· 1 defensores")
                && !out.contains("bulbasaur · Bob"), out);
        run("key ESCAPE");
    }

    @Test
    @Order(3)
    void gymAndRaidActionsRunAfterConfirmation() {
        // After the kick in the previous test only one defender remains to restore.
        String out = run("Admin: /odyssey admin", at(130, 176), "click Yes");
        assertTrue(out.contains("Motivación de 1 defensores restaurada al 100%"), out);
        // Only the confirmed Instinct assignment is sent. The second team choice is cancelled with
        // "No".
        out = run(at(319, 216), "click Yes", at(67, 216), "click No");
        assertTrue(out.contains("Gimnasio asignado al Equipo Instinct") && !out.contains("Equipo Mystic"), out);
        out = run(at(382, 253), at(135, 257), "click Yes", at(256, 287), "click Yes");
        assertTrue(out.contains("Jefe activado: ") && out.contains("Incursión finalizada"), out);
        out = run(at(58, 318), at(382, 176), "click Yes");
        assertTrue(out.contains("Gimnasio vaciado y restaurado a Neutral (1 defensores expulsados)"), out);
        // Admin is first moved away, so the teleport is a real move, and the panel closes
        // afterwards.
        out = run("tp Admin 30 64 30", at(130, 145));
        assertTrue(out.contains("Teletransportado al gimnasio") && out.contains("[screen closed]"), out);
    }

    @Test
    @Order(4)
    void renamingFromThePanelSendsTheNewName() {
        run("Admin: /odyssey admin", at(382, 145));
        // "Gimnasio de Admin" has 17 characters, so 20 backspaces clear the name field.
        for (int i = 0; i < 20; i++) {
            game.run("key BACKSPACE");
        }
        // The confirm click uses raw window coordinates instead of `at`.
        String out = run("type Faro Norte", "mouse 334 227", "screen");
        assertTrue(out.contains("[payload C2S Admin] SetGymNamePayload")
                && out.contains("Nombre del Gimnasio actualizado a: §6Faro Norte") && out.contains("[text] Faro Norte"), out);
        run("key ESCAPE");
    }

    @Test
    @Order(5)
    void playerActionsReachTheSelectedPlayer() {
        // Selects Bob in the player list and then assigns him to Mystic. The list still shows
        // Valor before the assignment.
        String out = run("Admin: /odyssey admin", at(193, 64), at(479, 103), "screen", at(88, 151), "click Yes");
        assertTrue(out.contains("[text] Equipo VALOR · En línea") && out.contains("[to Bob] §aUn administrador te ha asignado al Equipo Mystic."), out);
        out = run(at(256, 225), "click Yes", "inv Bob", at(256, 190), "click Yes", at(256, 260), "click Yes");
        assertTrue(out.contains("Bob") && out.contains("cobble_go_odyssey:team_contract"), out);
        // The gym was emptied in test 3, so withdrawing Bob's defenders finds none.
        assertTrue(out.contains("[payload S2C Bob] OpenTeamSelectionPayload") && out.contains("Se retiraron 0 defensores"), out);
        run("key ESCAPE");
    }

    @Test
    @Order(6)
    void serverActionsLeaveTheScreenTheyOpen() {
        String out = run("Admin: /odyssey admin", at(319, 64), at(256, 132), "click Yes");
        assertTrue(out.contains("Desatasco y reparación profunda ejecutada."), out);
        // The catch test's result screen stays up instead of being covered by a refreshed panel.
        out = run(at(256, 169), "screen");
        assertTrue(out.contains("[screen] com.renmerix.client.MaxBattleResultScreen"), out);
        out = run("key ESCAPE", "Admin: /odyssey admin", at(319, 64), at(256, 206), "screen");
        assertTrue(out.contains("[screen] com.renmerix.client.TeamSelectionScreen"), out);
        run("key ESCAPE");
    }
}

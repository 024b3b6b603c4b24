/*
 * Covers choosing a team, with the gym feature on. Alex is the client's player, so clicks on the
 * team screen act as Alex, while op Steve runs the admin commands. It checks that the first choice
 * on the screen is free and that a later change uses up a Team Contract and swaps the badge. A
 * badge joins its team only for a teamless player. It also runs the /odyssey team commands and a
 * gym area that asks a teamless player to pick a team before resuming a pending claim.
 */
package com.renmerix.team;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;
import com.renmerix.client.TeamSelectionScreen;
import com.renmerix.network.ChooseTeamPayload;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_437;
import net.minecraft.launch.Launcher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Team choice (screen, contract, badge), the /odyssey team commands and the gym-area team gate. */
class TeamJobsTest extends GameTest {
    /**
     * The canvas x of the Mystic and Valor cards on the 512 x 336 team screen.
     */
    static final int MYSTIC = 88, VALOR = 256;

    @BeforeAll
    static void setUp() {
        // Alex is the client's player, no op.
        start("{\"featureFlags\": {\"gym\": true}}", "join Alex", "join Steve op");
    }

    /** Clicks a team, then confirm, on the open team screen (canvas coordinates scaled as the screen does). */
    static String choose(int teamX) {
        class_437 screen = Launcher.client().field_1755;
        assertTrue(screen instanceof TeamSelectionScreen, String.valueOf(screen));
        float w = screen.field_22789, h = screen.field_22790;
        // Unlike the encounter screen, this one leaves an 8 px margin per side and has no lower
        // clamp. A 427 x 240 window gives min(411/512, 224/336) = 0.667.
        float scale = Math.min(1f, Math.min((w - 16f) / 512f, (h - 16f) / 336f));
        // For that window ox = round((427 - 341.3) / 2) = 43 and oy = round((240 - 224) / 2) = 8,
        // so the Valor card at canvas 256, 255 is clicked at about 214, 178.
        float ox = Math.round((w - 512f * scale) / 2f), oy = Math.round((h - 336f * scale) / 2f);
        // The first click selects the card on its row at canvas y 255, and the second presses
        // confirm at 425, 318.
        return run("mouse " + (ox + teamX * scale) + " " + (oy + 255 * scale), "mouse " + (ox + 425 * scale) + " " + (oy + 318 * scale));
    }

    static void clearInventory(String name) {
        // Replaces every main inventory stack with the empty stack.
        game.player(name).method_31548().field_7547.replaceAll(stack -> class_1799.field_8037);
    }

    @Test
    void teamScreenAssignsThenASecondChangeConsumesAContract() {
        run("Steve: /odyssey team clear Alex");
        clearInventory("Alex");
        // Two contracts go into slot 0, and using the selected contract opens the team selection
        // screen.
        String out = run("Steve: /odyssey team give-contract Alex 2", "select Alex 0", "use Alex");
        assertTrue(out.contains("[payload S2C Alex] OpenTeamSelectionPayload"), out);
        out = choose(VALOR);
        assertTrue(out.contains("[payload C2S Alex] ChooseTeamPayload") && out.contains("¡Bienvenido al Equipo Valor!"), out);
        // The first choice costs nothing: both contracts stay, and the Valor badge is handed out.
        assertFalse(out.contains("Has consumido"), out);
        out = run("inv Alex");
        assertTrue(out.contains("2 cobble_go_odyssey:team_contract") && out.contains("valor_badge"), out);

        run("use Alex");
        out = choose(MYSTIC);
        // The second change uses one contract and swaps the Valor badge for the Mystic one.
        assertTrue(out.contains("Has consumido 1 Contrato de Equipo.") && out.contains("¡Bienvenido al Equipo Mystic!"), out);
        out = run("inv Alex");
        assertTrue(out.contains("1 cobble_go_odyssey:team_contract") && out.contains("mystic_badge") && !out.contains("valor_badge"), out);

        // Without a contract the change is refused, and so is an unknown team.
        clearInventory("Alex");
        // The payloads are sent straight, bypassing the screen. The last two messages hold the
        // refusal for no contract and the invalid team.
        ClientPlayNetworking.send(new ChooseTeamPayload("INSTINCT"));
        ClientPlayNetworking.send(new ChooseTeamPayload("purple"));
        var messages = game.player("Alex").messages;
        out = messages.subList(messages.size() - 2, messages.size()).toString();
        assertTrue(out.contains("necesitas un Contrato de Equipo") && out.contains("Equipo inválido."), out);
        // Neither refused request changed Alex's team.
        assertTrue(run("Steve: /odyssey team get Alex").contains("Alex: Mystic (MYSTIC)"));
    }

    @Test
    void badgeJoinsItsTeamOnlyWhenTeamless() {
        run("Steve: /odyssey team clear Steve");
        clearInventory("Steve");
        // The Instinct badge joins a teamless Steve. The Valor badge, selected in slot 1 and used
        // next, is refused because he now has a team.
        String out = run("give Steve instinct_badge", "use Steve", "give Steve valor_badge", "select Steve 1", "use Steve",
                "Steve: /odyssey team get Steve");
        assertTrue(out.contains("¡Has jurado lealtad al Equipo Instinct!") && out.contains("Ya perteneces al Equipo Instinct"), out);
        assertTrue(out.contains("Steve: Instinct (INSTINCT)"), out);
    }

    @Test
    void teamCommands() {
        // Setting the same team twice is reported rather than changed, and a non-op Alex gets an
        // argument error from the set command.
        String out = run("Steve: /odyssey team clear Alex", "Steve: /odyssey team set Alex instinct",
                "Steve: /odyssey team set Alex instinct", "Steve: /odyssey team set Alex valor", "Steve: /odyssey team set Alex purple",
                "Steve: /odyssey team list", "Alex: /odyssey team set Alex mystic");
        assertTrue(out.contains("Alex: Sin equipo -> Instinct") && out.contains("Alex ya pertenece al Equipo Instinct."), out);
        assertTrue(out.contains("Alex: Instinct -> Valor") && out.contains(" - Alex: Valor"), out);
        assertTrue(out.contains("Equipo inválido: 'purple'"), out);
        assertTrue(out.contains("[to Alex] Incorrect argument for command"), out);
        // Reset leaves Alex with no team and opens the selection screen, which ESCAPE closes; 65
        // contracts exceed the maximum of 64, and the lobby needs a team.
        out = run("Steve: /odyssey team reset Alex", "Steve: /odyssey team get Alex", "key ESCAPE",
                "Steve: /odyssey team give-contract Alex 65", "Alex: /odyssey team lobby");
        assertTrue(out.contains("[payload S2C Alex] OpenTeamSelectionPayload") && out.contains("Alex: Sin equipo (NONE)"), out);
        assertTrue(out.contains("Integer must not be more than 64") && out.contains("No perteneces a ningún equipo"), out);
    }

    @Test
    void teamlessPlayerInAGymAreaIsAskedAndThePendingClaimResumes() {
        run("Steve: /odyssey team clear Alex", "tp Steve 300 64 300", "tp Alex 0 64 0");
        String poi = find("POI nominado \\(([0-9a-f-]{36})\\)", run("Steve: /odyssey poi nominate \"Fuente\" \"plaza\" Una fuente"));
        run("Steve: /odyssey poi approve " + poi + " gym");
        String gym = find("Gimnasio creado: ([0-9a-f-]{36})", run("Steve: /odyssey gym create " + poi));

        // At 0 64 0, Alex is far from the gym made near Steve and gets no prompt; at 301 64 300 he
        // does.
        assertFalse(run("tick 20").contains("[payload S2C Alex] OpenTeamSelectionPayload"));
        assertTrue(run("tp Alex 301 64 300", "tick 20").contains("[payload S2C Alex] OpenTeamSelectionPayload"));
        String out = choose(MYSTIC);
        // With no gym action waiting, choosing a team reports no gym action.
        assertTrue(out.contains("¡Bienvenido al Equipo Mystic!") && !out.contains("Acción de gimnasio"), out);

        run("Steve: /odyssey team clear Alex");
        // The claim without a team first asks Alex to choose. Choosing Valor then completes the
        // waiting claim, and the gym belongs to Valor.
        assertTrue(run("Alex: /odyssey gym claim " + gym).contains("Primero elige tu equipo."));
        assertTrue(choose(VALOR).contains("Acción de gimnasio completada."));
        assertTrue(run("Steve: /odyssey gym list").contains("dueño=Valor"));
        run("tp Alex 0 64 0");
    }

    /**
     * Returns the first capture group of the first match, and fails showing the whole text when
     * there is none.
     */
    static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(m.find(), text);
        return m.group(1);
    }
}

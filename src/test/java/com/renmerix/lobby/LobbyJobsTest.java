/*
 * Checks team lobbies through the game commands and the saved config file, then checks the
 * validator on its own. The steps share one game and config. Lobbies saved early (Valor's at
 * Steve's position, Mystic's at given coordinates) carry into the later travel, disable, enable
 * and reload checks. The file edit relies on those entries already having been written.
 */
package com.renmerix.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /odyssey lobby set|enable|disable|list|inspect|reload|travel and /lobby; the lobby validator. */
class LobbyJobsTest extends GameTest {
    /**
     * The text where should print for a player standing in the Mystic lobby.
     */
    static final String MYSTIC_LOBBY = "cobble_go_odyssey:gym_battle_arena 10 80 -5";

    @BeforeAll
    static void setUp() {
        start(null, "join Steve op", "join Alex");
    }

    /**
     * Joins the first chained value with three more, each cast to int. The cast truncates toward
     * zero, so -7.5 reads -7, matching the Valor check below.
     */
    static String where(String name) {
        class_3222 p = game.player(name);
        return p.method_37908().method_27983().method_29177() + " " + (int) p.method_23317() + " " + (int) p.method_23318()
                + " " + (int) p.method_23321();
    }

    @Test
    void lobbiesAreSetListedAndTravelled() throws Exception {
        // With no lobby saved yet, /lobby fails for a valor player. The unknown team purple gets
        // the lobby command's own message, not an argument error.
        String out = run("Steve: /odyssey team set Steve valor", "Steve: /lobby", "Steve: /odyssey lobby set purple");
        assertTrue(out.contains("No se pudo viajar al lobby: El lobby del equipo Valor no está habilitado o configurado"), out);
        assertTrue(out.contains("Equipo inválido: 'purple'"), out);

        // Setting valor without coordinates takes Steve's block position, centred: 40 70 -8
        // becomes (40.5, 70.0, -7.5). Mystic gets explicit coordinates, two more numbers and a
        // quoted dimension.
        out = run("tp Steve 40 70 -8", "Steve: /odyssey lobby set valor",
                "Steve: /odyssey lobby set mystic 10 80 -5 90 0 \"cobble_go_odyssey:gym_battle_arena\"",
                "Steve: /odyssey lobby list", "Steve: /odyssey lobby inspect mystic", "Steve: /odyssey lobby inspect nobody");
        assertTrue(out.contains("Valor: activo=§aSI§r dim=§bminecraft:overworld§r pos=§e(40.5, 70.0, -7.5)"), out);
        assertTrue(out.contains("Instinct: activo=§cNO") && out.contains("Válido: §aSI") && out.contains("Teleport activo: §aSI"), out);
        assertTrue(out.contains("Equipo inválido: 'nobody'."), out);

        // Saving a lobby turns teleports on at once: a team assignment sends the player there, and so does /lobby.
        run("Steve: /odyssey team set Alex mystic", "tick 12");
        assertEquals(MYSTIC_LOBBY, where("Alex"));
        assertTrue(run("tp Alex 0 64 0", "Alex: /lobby").contains("¡Bienvenido al Lobby del Equipo Mystic!"));
        assertEquals(MYSTIC_LOBBY, where("Alex"));
        out = run("tp Steve 0 64 0", "Steve: /odyssey lobby travel", "Alex: /odyssey lobby travel valor");
        assertEquals("minecraft:overworld 40 70 -7", where("Steve"));
        // Alex gets an argument error for naming a team, while Steve may name one.
        assertTrue(out.contains("[to Alex] Incorrect argument for command"), out);
        run("Steve: /odyssey lobby travel mystic");
        assertEquals(MYSTIC_LOBBY, where("Steve"));

        // A disabled lobby refuses travel, and enabling it restores travel without setting the
        // lobby again.
        out = run("Steve: /odyssey lobby disable mystic", "Alex: /odyssey lobby travel", "Steve: /odyssey lobby enable mystic",
                "Alex: /odyssey lobby");
        assertTrue(out.contains("[to Alex] §cNo se pudo viajar al lobby: El lobby del equipo Mystic no está habilitado"), out);
        assertTrue(out.contains("[to Alex] §a¡Bienvenido al Lobby del Equipo Mystic!"), out);

        // A hand edit of the file comes in with reload: the Mystic lobby becomes operators only.
        Path config = runDir.resolve("config/cobble_go_odyssey.json");
        // replaceFirst changes only the first team_only value. After reload, Alex is refused as a
        // non-operator while the operator Steve still travels.
        Files.writeString(config, Files.readString(config).replaceFirst("\"team_only\"", "\"operator_only\""));
        out = run("Steve: /odyssey lobby reload", "Alex: /lobby", "Steve: /odyssey lobby travel mystic");
        assertTrue(out.contains("[to Alex] §cNo se pudo viajar al lobby: El lobby es de acceso exclusivo para operadores"), out);
        assertTrue(out.contains("[to Steve] §a¡Bienvenido al Lobby del Equipo Mystic!"), out);
    }

    @Test
    void validatorCollectsEveryProblem() {
        // A null entry is reported invalid rather than throwing, and a new entry's defaults pass.
        assertFalse(LobbyConfigValidator.validate(null).valid());
        LobbyConfigEntry entry = new LobbyConfigEntry();
        assertTrue(LobbyConfigValidator.validate(entry).valid());
        // Four separate faults give four problems, so the validator keeps checking after the first
        // one.
        entry.dimension = "Not A Dimension";
        entry.y = Double.NaN;
        entry.accessRule = "everyone";
        entry.fallbackZ = Double.POSITIVE_INFINITY;
        assertEquals(4, LobbyConfigValidator.validate(entry).problems().size());
    }
}

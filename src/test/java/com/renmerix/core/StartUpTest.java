/*
 * Startup checks on one game with operator Oak and plain player Gary. The first test reads the
 * default config written at start, checks three ids in three registries, and checks that /odyssey
 * doctor answers the operator and the console but is refused for Gary. The second lowers the candy
 * distance to 10 blocks and moves Gary along x with walk. Candies come only while a Pokémon is
 * out, and a large jump does not count.
 */
package com.renmerix.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.renmerix.GameTest;

import java.nio.file.Files;

import kotlin.Unit;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod's start (default config, content, audit, /odyssey doctor) and buddy candies. */
class StartUpTest extends GameTest {
    @BeforeAll
    static void setUp() {
        start(null, "join Oak op", "join Gary");
    }

    @Test
    void startWritesTheConfigRegistersContentAndDoctorShowsTheAudit() throws Exception {
        String config = Files.readString(runDir.resolve("config/cobble_go_odyssey.json"));
        assertTrue(config.contains("\"lobbies\": false") && config.contains("\"buddyBlocksPerCandy\": 3000.0"), config);
        // Each of three registries must contain one id in the cobble_go_odyssey namespace.
        assertTrue(class_7923.field_41178.method_10250(class_2960.method_60655("cobble_go_odyssey", "team_contract")));
        assertTrue(class_7923.field_41175.method_10250(class_2960.method_60655("cobble_go_odyssey", "odyssey_gym_marker")));
        assertTrue(class_7923.field_41177.method_10250(class_2960.method_60655("cobble_go_odyssey", "rocket_balloon")));

        String out = game.run("Oak: /odyssey doctor");
        assertTrue(out.contains("core.server_started") && out.contains("(sistema) : Cobble GO Odyssey 1.0.0 listo"), out);
        assertTrue(out.contains("Lobbies: 3/3 con config válida, 0/3 listos para teleport"), out);
        assertTrue(out.contains("POIs: 0 pendientes de revisión, 0 aprobados"), out);
        out = game.run("Gary: /odyssey doctor");
        // Gary is not an operator, so the doctor subcommand fails to parse and none of the audit
        // text appears.
        assertTrue(out.contains("[to Gary] Incorrect argument for command") && !out.contains("doctor: schemaVersion"), out);
        assertTrue(game.run("/odyssey doctor").contains("[console] POIs: 0 pendientes"));
    }

    /**
     * Ticks 20 once, then for each x teleports Gary to (x, 64, 0) and ticks 20 again, returning
     * all the output joined. The gap between successive x values is 3 or 6 blocks in the calls
     * below, under the 20-block jump that counts as a teleport.
     */
    static String walk(int... xs) {
        StringBuilder out = new StringBuilder(game.run("tick 20"));
        for (int x : xs) {
            out.append(game.run("tp Gary " + x + " 64 0")).append(game.run("tick 20"));
        }
        return out.toString();
    }

    @Test
    void walkingWithAPokemonOutGivesRareCandies() {
        // Writes straight to the live config object, so the rule applies at once without a reload.
        RenmeRix.configService().config().exploration.buddyBlocksPerCandy = 10.0;
        class_3222 gary = game.player("Gary");
        Pokemon pikachu = new Pokemon();
        pikachu.setSpecies(PokemonSpecies.getByName("pikachu"));
        Cobblemon.INSTANCE.getStorage().getParty(gary).add(pikachu);
        // Pikachu is only in the party here, so the 18 blocks walked from 0 earn nothing.
        assertFalse(walk(6, 12, 18).contains("Caramelo Raro")); // nothing out

        pikachu.sendOut(gary.method_51469(), gary.method_19538(), null, entity -> Unit.INSTANCE);
        // After the send-out at x 18, the walk to 24 and 30 covers 12 blocks. At 10 blocks per
        // candy that gives one candy with 2 blocks left over.
        String out = walk(24, 30);
        assertTrue(out.contains("¡Tu compañero Pikachu ha encontrado un Caramelo Raro mientras caminaba contigo!"), out);
        // A jump of 20 blocks or more is a teleport and earns nothing; the 2 blocks over the last candy carry over.
        assertFalse(walk(60, 63, 66).contains("Caramelo Raro"));
        // The jump from 30 to 60 is ignored. The steps 60→63→66 add 6 blocks to the 2 carried
        // over, making 8; the step to 69 adds 3 more for 11, at least 10, so a second candy drops.
        assertTrue(walk(69).contains("Caramelo Raro"));
        assertTrue(game.run("inv Gary").contains("2 cobblemon:rare_candy"));
    }
}

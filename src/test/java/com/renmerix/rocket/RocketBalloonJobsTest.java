/*
 * Runs the balloon flow end to end through the shared text-command game. A floor is laid once for
 * the class, and mystery components are assembled into radars. Using a radar calls the balloon,
 * the test ticks until James stands beside it, and then the encounter screen is used to fight and
 * win. A second balloon is called and declined. The setup runs only once, so inventory, radars and
 * the player's state carry over from one step to the next inside the single test method.
 */
package com.renmerix.rocket;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Mystery Components make radars; the radar calls the Jessie and James balloon, which lands, battles and leaves. */
class RocketBalloonJobsTest extends RocketGame {
    @BeforeAll
    static void setUp() {
        // Steve joins as op so he can run the /odyssey commands; Alex is sent far off to 200 64
        // 200 and only serves as a named target of the give and cliff commands.
        start(null, "join Steve op", "join Alex", "tp Steve 2 64 4", "tp Alex 200 64 200", "pokegive Steve bulbasaur level=20");
        // Lays a 21 by 21 gold floor at height 63, x from -8 to 12 and z from -6 to 14, so the
        // ground under and around Steve at 2 64 4 is uniform.
        for (int x = -8; x <= 12; x++) {
            for (int z = -6; z <= 14; z++) {
                game.run("place Steve gold_block " + x + " 63 " + z);
            }
        }
    }

    /** Ticks until the balloon has landed and set James down beside it; returns his entity id. */
    static String landedJames() {
        // Polls at most 30 rounds of 50 ticks, 1500 ticks in all. Each round advances the game,
        // then lists Steve's entities, and the first James line found gives the id.
        for (int i = 0; i < 30; i++) {
            Matcher m = Pattern.compile("#(\\d+) RocketTrainerEntity \"James\"").matcher(run("tick 50", "entities Steve"));
            if (m.find()) {
                return m.group(1);
            }
        }
        throw new AssertionError("the balloon never landed");
    }

    @Test
    void componentsRadarAndBalloon() {
        // Five components are one short of the six a radar needs, so the use only reports the
        // count; the sixth completes one radar.
        assertTrue(run("give Steve mystery_component 5", "use Steve").contains("Tienes §e5§7/§e6"));
        assertTrue(run("give Steve mystery_component 1", "use Steve").contains("6 Componentes Misteriosos ensamblados en 1 Radar Rocket"));
        // Super components assemble three to a Super Radar, so three make exactly one.
        assertTrue(run("give Steve super_mystery_component 3", "use Steve")
                .contains("3 Super Componentes ensamblados en 1 Super Radar Rocket"));
        String inv = run("inv Steve");
        // The radar lands in slot 1 and the super radar in slot 2, and every component has been
        // used up.
        assertTrue(inv.contains("1 1 cobble_go_odyssey:rocket_radar") && inv.contains("2 1 cobble_go_odyssey:super_rocket_radar"), inv);
        assertFalse(inv.contains("mystery_component"), inv);
        // Run from the console without a player name, the give subcommand is refused.
        assertTrue(run("/odyssey rocket radar give").contains("Debes especificar un jugador"));
        assertTrue(run("Steve: /odyssey rocket radar give Alex", "inv Alex").contains("0* 1 cobble_go_odyssey:rocket_radar"));

        run("select Steve 1");
        assertTrue(run("use Steve").contains("El globo de Jessie y James desciende hacia ti"));
        // A second use while the first balloon is still coming down is refused, so only one
        // balloon is called per player at a time.
        assertTrue(run("use Steve").contains("ya está descendiendo sobre ti"));
        String james = landedJames();
        assertTrue(run("interact Steve " + james).contains("[screen opened] com.renmerix.client.RocketEncounterScreen"));
        // Canvas point 420, 318 is the fight button. The same point declines nothing here, unlike
        // 58, 318 further down.
        assertTrue(clickCanvas(420, 318).contains("Jessie y James te desafían"));
        String won = run("battle Steve win", "tick");
        // The win pays a Super Mystery Component and 75 Pokécoins and uses up the radar, so the
        // next inventory check finds none.
        assertTrue(won.contains("Super Componente Misterioso") && won.contains("+75 Pokécoins"), won);
        assertFalse(run("inv Steve").contains("cobble_go_odyssey:rocket_radar"));
        // After 130 more ticks the balloon has left Steve's surroundings.
        assertFalse(run("tick 130", "entities Steve").contains("RocketBalloonEntity"));

        // Declined: the crew walks back and the balloon rises away.
        run("Steve: /odyssey rocket balloon");
        run("interact Steve " + landedJames());
        // Canvas point 58, 318 is the decline button, so the crew leaves without a battle and 300
        // ticks later the balloon is gone.
        clickCanvas(58, 318);
        assertFalse(run("tick 300", "entities Steve").contains("RocketBalloonEntity"));
        assertTrue(run("Steve: /odyssey rocket balloon cliff Alex").contains("desplegado sobre §bAlex"));
        assertTrue(run("Steve: /odyssey rocket balloon clear Alex").contains("Globo(s) Rocket retirado(s): 1."));
    }
}

/*
 * Lure and incense checks that share one game, one world and two players. The config is edited so
 * lures always spawn and incense lasts one minute with a spawn every ten seconds. The lure test
 * installs a module on a stop at (0, 64, 5) and drives its timers by rewriting saved timestamps
 * through expire, then ticking. The incense test lights incense at (-30, 64, -30) and ticks until
 * the spawn message and then the wear-off message appear.
 */
package com.renmerix.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;
import com.renmerix.catalog.OdysseyItems;
import com.renmerix.pokestop.OdysseyPokestopBlockEntity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Lure modules on a Pokéstop (tooltips, spawns, expiry) and the incense (effect, attracted spawns, expiry). */
class LureIncenseJobsTest extends GameTest {
    /**
     * The world is taken from the server in setUp and read by expire and by the block-entity
     * lookup in the lure test.
     */
    static class_3218 world;
    /**
     * Steve's join output is kept here so a later test can check what the join sent.
     */
    static String joinOutput;

    @BeforeAll
    static void setUp() throws Exception {
        start(null);
        // start writes this file, so it can only be edited afterwards; the reload command below
        // applies the new values before any player joins.
        Path file = runDir.resolve("config/cobble_go_odyssey.json");
        JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        // A spawn chance of 1.0 takes chance out of the lure spawn check, so a single due spawn is
        // enough for the assertion.
        root.getAsJsonObject("lureSpawns").addProperty("spawnChance", 1.0);
        // One minute of incense is 1200 ticks at 20 per second. With a 10-second interval (200
        // ticks), the incense test's tick 200 reaches the first spawn and its tick 1000 brings the
        // total to 1200, where the effect ends.
        root.getAsJsonObject("exploration").addProperty("incenseDurationMinutes", 1);
        root.getAsJsonObject("exploration").addProperty("incenseSpawnIntervalSeconds", 10);
        Files.writeString(file, root.toString());
        game.run("/odyssey pokestop reload-rewards");
        joinOutput = game.run("join Steve");
        game.run("join Admin op");
        world = game.server().method_30002();
        // Covers every position at y 63 with x and z from -40 to 40, an 81 by 81 square. It holds
        // both the stop at (0, 64, 5) and the incense spot at (-30, 64, -30).
        for (int x = -40; x <= 40; x++) {
            for (int z = -40; z <= 40; z++) {
                world.method_8652(new class_2338(x, 63, z), class_2246.field_10205.method_9564(), 3);
            }
        }
    }

    /** Rewrites a saved timer of the block entity as if that wall-clock time had passed. */
    static void expire(OdysseyPokestopBlockEntity be, String key) {
        // Saves the block entity to a tag, sets the timer key to 1 (one millisecond after the
        // epoch, long past compared with System.currentTimeMillis) and loads the tag back, so the
        // next tick treats that timer as due.
        class_2487 tag = be.method_16887(world.method_30349());
        tag.method_10544(key, 1L);
        be.method_58690(tag, world.method_30349());
    }

    @Test
    void aJoiningPlayerGetsTheLureTooltips() {
        // The tooltip payload goes out at join time, which is why the output captured in setUp is
        // checked. The glaciar lines must state a 30-minute duration.
        assertTrue(joinOutput.contains("[payload S2C Steve] LureTooltipPayload"), joinOutput);
        assertTrue(LureTooltipInfo.lines("glaciar").stream().anyMatch(line -> line.contains("Duración: 30 min")),
                String.valueOf(LureTooltipInfo.lines("glaciar")));
    }

    @Test
    void aLureOnAStopAttractsPokemonUntilItExpires() {
        // Admin stands at (0, 64, 2) and places the stop marker three blocks away, at (0, 64, 5).
        run("tp Admin 0 64 2", "place Admin cobble_go_odyssey:odyssey_pokestop_marker 0 64 5");
        run("give Steve cobble_go_odyssey:lure_mystic", "give Steve cobble_go_odyssey:lure_module", "tp Steve 0 64 1");
        // Using the lure at (8, 64, 8), where there is no stop, only yields the hint to click
        // directly on a Poképarada.
        assertTrue(run("use Steve 8 64 8").contains("Haz clic derecho directamente sobre una Poképarada"));
        game.player("Steve").method_5660(true); // with an item in hand, sneaking uses the item on the stop
        String out;
        try {
            out = run("use Steve 0 64 5");
            assertTrue(out.contains("¡Has instalado un Módulo Cebo!"), out);
            // Slot 1 holds the second item given, the lure_module. The second use on the same stop
            // is refused because a module is already active.
            run("select Steve 1");
            assertTrue(run("use Steve 0 64 5").contains("ya cuenta con un Módulo Cebo activo"));
        } finally {
            game.player("Steve").method_5660(false);
            run("select Steve 0");
        }
        OdysseyPokestopBlockEntity be = (OdysseyPokestopBlockEntity) world.method_8321(new class_2338(0, 64, 5));
        // The lure_mystic item installs the lure type "mistico".
        assertEquals("mistico", be.getLureType());
        // The lure should last 30 minutes; checking for more than 29 minutes ahead leaves one
        // minute of slack for the time the test has already taken.
        assertTrue(be.getLureExpiryTime() > System.currentTimeMillis() + 29 * 60_000L);
        // The first 20 ticks come before forcing the spawn timer into the past. The next 20 ticks
        // then spawn a Pokémon, since the spawn chance is 1.0.
        run("tick 20");
        expire(be, "NextLureSpawnAt");
        run("tick 20");
        assertTrue(run("entities Steve").contains("PokemonEntity"), "a lure Pokémon spawned");
        // Once the expiry timer is pushed into the past, one more tick round clears the lure type
        // to an empty string.
        expire(be, "LureExpiryTime");
        run("tick 20");
        assertEquals("", be.getLureType());
    }

    @Test
    void incenseAttractsPokemonAndWearsOff() {
        run("give Admin cobble_go_odyssey:incense", "tp Admin -30 64 -30");
        // The "1 minutos" in the message comes from the incenseDurationMinutes value written in
        // setUp.
        assertTrue(run("use Admin").contains("¡Has encendido un Incienso de Aventura! Atraerá Pokémon salvajes a tu paso durante 1 minutos."));
        List<class_2561> tooltip = new ArrayList<>();
        // The tooltip is built straight from the item, with null for the other arguments, and must
        // show the configured duration of 1 min.
        OdysseyItems.INCENSE.method_7851(new class_1799(OdysseyItems.INCENSE), null, tooltip, null);
        assertTrue(tooltip.toString().contains("Atrae Pokémon salvajes hacia ti por 1 min."), tooltip.toString());
        assertTrue(IncenseService.isActive(game.player("Admin")));
        // 200 ticks equal the 10-second spawn interval, enough for the first attracted spawn.
        assertTrue(run("tick 200").contains("El incienso atrajo a un"));
        // 200 + 1000 ticks equal 60 seconds, the one-minute duration, so the wear-off message
        // appears here.
        String out = run("tick 1000");
        assertTrue(out.contains("El efecto del Incienso se ha disipado."), out);
    }
}

/*
 * Drives a running game to check natural points: structure starts are attached to chunks in a far
 * square, and loading those chunks should turn each qualifying start into an approved gym and
 * Pokéstop with marker blocks. Loading the same chunks a second time must not repeat that. The
 * power-spot half edits the config file, reloads it by command and advances ticks to see spots
 * appear near a gym and then vanish. The static world, the ground layer from setUp and the
 * helpers' shared 400..560 square tie the steps together, so every step relies on setUp having run
 * first.
 */
package com.renmerix.poi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;
import com.renmerix.catalog.OdysseyBlocks;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3449;
import net.minecraft.class_7924;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Natural points: a village or Kanto gym start in a chunk the player loads gets a free gym and a Pokéstop; every
 * 1200 ticks temporary power spots appear near approved points with a player close by and expire.
 */
class NaturalPointsJobTest extends GameTest {
    /**
     * Overworld of the shared server, set once in setUp and read by every helper.
     */
    static class_3218 world;

    @BeforeAll
    static void setUp() {
        // Admin joins as operator; the test later teleports Admin to make chunks load and to stand
        // by a gym.
        start(null, "join Admin op");
        world = game.server().method_30002();
        // Ground far from spawn, as world generation would leave it; the chunks are unloaded again.
        for (int x = 400; x <= 560; x++) {
            for (int z = 400; z <= 560; z++) {
                world.method_8652(new class_2338(x, 63, z), class_2246.field_10205.method_9564(), 3);
            }
        }
        // Chunks 24..35 span blocks 384..575 and hold the whole square, so each chunk a structure
        // is put in starts unloaded and its next load is the first one the natural-points code
        // sees.
        for (int cx = 24; cx <= 35; cx++) {
            for (int cz = 24; cz <= 35; cz++) {
                world.unloadChunk(cx, cz);
            }
        }
    }

    /**
     * Registers a new empty structure under id and records a start of it in the given chunk with
     * the given bounding box; the test calls it with three different ids.
     */
    static void structure(String id, int chunkX, int chunkZ, class_3341 box) {
        class_2378<class_3195> registry = world.method_30349().method_30530(class_7924.field_41246);
        class_3195 structure = class_2378.method_10230(registry, class_2960.method_60654(id), new class_3195() {
        });
        world.chunkAt(chunkX, chunkZ).method_12184(structure, new class_3449(structure, new class_1923(chunkX, chunkZ), box));
    }

    /**
     * Tests every position at y 64 in the square against block and returns how many match, 25921
     * positions per call.
     */
    static int count(class_2248 block) {
        int n = 0;
        for (int x = 400; x <= 560; x++) {
            for (int z = 400; z <= 560; z++) {
                if (world.method_8320(new class_2338(x, 64, z)).method_27852(block)) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Scans in the same order as count, x outer and z inner, and returns the first match, so with
     * two gym markers it gives the one with the lowest x, then the lowest z.
     */
    static class_2338 find(class_2248 block) {
        for (int x = 400; x <= 560; x++) {
            for (int z = 400; z <= 560; z++) {
                if (world.method_8320(new class_2338(x, 64, z)).method_27852(block)) {
                    return new class_2338(x, 64, z);
                }
            }
        }
        // Null when nothing matches; the caller reads coordinates from the result without a check,
        // after count has already asserted two gym markers.
        return null;
    }

    /**
     * Rewrites one key of the powerspot object in the config file, parsing value as JSON so that
     * "1", "1.0" and "false" keep their number or boolean form. It then runs the reload command so
     * the running game reads the new values.
     */
    static void config(String key, String value) throws Exception {
        Path file = runDir.resolve("config/cobble_go_odyssey.json");
        JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        root.getAsJsonObject("powerspot").add(key, JsonParser.parseString(value));
        Files.writeString(file, root.toString());
        game.run("/odyssey pokestop reload-rewards");
    }

    @Test
    void structuresGetAFreeGymAndAPokestopAndTemporarySpotsComeAndGo() throws Exception {
        // Chunk 26 spans blocks 416..431, so this start lies in that chunk while its box reaches
        // into chunk 27.
        structure("bca:village/plains/town_center", 26, 26, new class_3341(420, 64, 420, 440, 70, 440));
        // This start is not reported below, and four approved POIs afterwards show that it adds
        // nothing.
        structure("bca:village/swamp/witch_hut", 29, 29, new class_3341(470, 64, 470, 475, 66, 475));
        structure("cobbleverse:brock", 32, 32, new class_3341(500, 64, 500, 530, 75, 530));
        // Chunk 30 holds 480,480; the teleport plus one tick loads the chunks around it, and out
        // collects the messages of both commands.
        String out = game.run("tp Admin 480 64 480") + game.run("tick 1");
        assertTrue(out.contains("Puntos naturales en bca:village/plains/town_center"), out);
        assertTrue(out.contains("Puntos naturales en cobbleverse:brock"), out);
        String pois = game.run("Admin: /odyssey poi list approved");
        // Two reported structures with one gym and one Pokéstop each give 4.
        assertTrue(pois.contains("POIs en APPROVED (4)"), pois);
        assertTrue(pois.contains("'Gimnasio de la Aldea' [LANDMARK] APPROVED tipo=Gimnasio"), pois);
        assertTrue(pois.contains("'Poképarada de la Aldea' [LANDMARK] APPROVED tipo=Poképarada"), pois);
        assertTrue(pois.contains("'Gimnasio de Ciudad Plateada'") && pois.contains("'Poképarada de Ciudad Plateada'"), pois);
        assertTrue(game.run("Admin: /odyssey pokestop list").contains("estado=ACTIVE nombre=Poképarada de la Aldea"));
        assertTrue(game.run("Admin: /odyssey gym list").contains("estado=EMPTY dueño=Sin equipo"));
        // One gym marker and one Pokéstop marker per structure, found at y 64 on the ground laid
        // in setUp.
        assertEquals(2, count(OdysseyBlocks.ODYSSEY_GYM_MARKER));
        assertEquals(2, count(OdysseyBlocks.ODYSSEY_POKESTOP_MARKER));

        // Loading the chunks again handles no structure twice.
        game.run("tp Admin 0 64 0");
        // Admin is moved away first so these two chunks can be unloaded, then brought back to load
        // them a second time.
        world.unloadChunk(26, 26);
        world.unloadChunk(32, 32);
        game.run("tp Admin 480 64 480");
        game.run("tick 1");
        // The count stays at 4, so neither reload created another gym or Pokéstop.
        assertTrue(game.run("Admin: /odyssey poi list approved").contains("POIs en APPROVED (4)"));

        // One minute is 1200 ticks at 20 ticks per second, chance 1.0 makes every check spawn, and
        // a duration of 0 minutes lets spots expire by the next check.
        config("naturalSpawnCheckMinutes", "1");
        config("naturalSpawnChance", "1.0");
        config("naturalDurationMinutes", "0");
        // Standing on a gym marker puts the player close to an approved point, which spawning
        // needs.
        class_2338 gym = find(OdysseyBlocks.ODYSSEY_GYM_MARKER);
        game.run("tp Admin " + gym.method_10263() + " 64 " + gym.method_10260());
        // 1200 ticks is exactly one check interval.
        game.run("tick 1200");
        int spots = count(OdysseyBlocks.ODYSSEY_POWER_SPOT);
        assertTrue(spots >= 1, "power spots near the points by the player: " + spots);
        // With spawning off the next check adds no spots, so any spot left at y 64 would be one
        // that failed to expire.
        config("naturalSpawnsEnabled", "false");
        game.run("tick 1200");
        assertEquals(0, count(OdysseyBlocks.ODYSSEY_POWER_SPOT), "expired spots are removed");
    }
}

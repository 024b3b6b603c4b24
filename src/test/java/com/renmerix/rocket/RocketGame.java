/*
 * Helpers shared by the Team Rocket tests, built on the game that GameTest starts. One maps a
 * marker position to the Pokéstop id registered for it. The other turns a point on the encounter
 * screen's fixed 512 x 336 canvas into window coordinates and sends the click.
 */
package com.renmerix.rocket;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;
import com.renmerix.client.RocketEncounterScreen;
import com.renmerix.pokestop.OdysseyPokestopBlockEntity;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_437;
import net.minecraft.launch.Launcher;

/** The launcher with what the Team Rocket tests share: stops from markers and clicks on the encounter screen. */
abstract class RocketGame extends GameTest {
    /** The Pokéstop registered for the marker placed at X 64 2 in the overworld. */
    static UUID stopAt(int x) {
        // Casts the block entity found at (x, 64, 2) in the world from method_30002. With no
        // Pokéstop there, the cast or the id call throws, so the marker must already be placed.
        return ((OdysseyPokestopBlockEntity) game.server().method_30002().method_8321(new class_2338(x, 64, 2))).getPokestopId();
    }

    /** Clicks the open encounter screen at a point of the 512 x 336 canvas it scales and centres. */
    static String clickCanvas(int gx, int gy) {
        run("screen");
        class_437 screen = Launcher.client().field_1755;
        assertTrue(screen instanceof RocketEncounterScreen, String.valueOf(screen));
        // The scale fits the canvas inside the window with a 16 px margin per side, clamped to
        // 0.4..1. For a 427 x 240 window it is min(395/512, 208/336) = 0.619.
        float scale = Math.max(0.4f, Math.min(1f, Math.min((screen.field_22789 - 32f) / 512f, (screen.field_22790 - 32f) / 336f)));
        float ox = Math.round((screen.field_22789 - 512f * scale) / 2f);
        // With that 0.619 scale, ox = round((427 - 317) / 2) = 55 and oy = round((240 - 208) / 2)
        // = 16, so canvas point 420, 318 becomes about 315, 213 in the window.
        float oy = Math.round((screen.field_22790 - 336f * scale) / 2f);
        return run("mouse " + (ox + gx * scale) + " " + (oy + gy * scale));
    }
}

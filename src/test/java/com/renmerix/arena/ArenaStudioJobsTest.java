/*
 * Checks the arena studio features against one game started at game pace. The setup writes a
 * stadium template to disk, then joins three players and sends Cynthia into the max_stadium
 * studio. One test walks the arena commands and panel clicks up to scenes that cannot be prepared.
 * Another enters a studio directly and leaves it through the return anchor. The last captures a
 * small region into a template and lays it down elsewhere.
 */
package com.renmerix.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;
import com.renmerix.powerspot.MaxBattleArenaManager;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Arena studios: the arena commands, the panel's structures tab, the return nexus; the templates they save. */
class ArenaStudioJobsTest extends GameTest {
    @BeforeAll
    static void setUp() throws Exception {
        // A stadium template saved by an earlier run, its studio entered first thing.
        GymRaidJobsTest.saveArenaTemplate(MaxStadiumStudio.TEMPLATE_KEY, "minecraft:gold_block", "minecraft:sea_lantern", "minecraft:gold_block");
        // The template is written before startAtGamePace, so the game already has it on disk when
        // Cynthia's teleport prepares the stadium.
        startAtGamePace(null, "join Admin op", "join Bob", "join Cynthia op", "Cynthia: /odyssey arena tp max_stadium", "tick 20");
    }

    /**
     * Maps a point of the panel's layout to a mouse command, where each unit is two thirds of a
     * screen unit, offset by 43 on x and 8 on y. For example, at(445, 64) gives 43 + 890/3 =
     * 339.67 and 8 + 128/3 = 50.67, printed as "mouse 339.67 50.67". Locale.ROOT keeps the decimal
     * point a dot.
     */
    static String at(int x, int y) {
        return String.format(Locale.ROOT, "mouse %.2f %.2f", 43 + x * 2 / 3.0, 8 + y * 2 / 3.0);
    }

    @Test
    void arenaCommandsStopAtTheMissingScenes() {
        // Bob is not op, so his list is refused; Admin's list must mark twelve arenas as
        // "(original)".
        String out = run("Bob: /odyssey arena list", "Admin: /odyssey arena list");
        assertTrue(out.contains("[to Bob] Incorrect argument for command"), out);
        // A limit of -1 keeps trailing empty pieces, so pieces minus one is the exact match count
        // even when the text ends with a match.
        assertEquals(12, out.split("§7\\(original\\)", -1).length - 1, out);
        assertTrue(out.contains("§emax_stadium §7- §fEstadio Max §a(plantilla guardada)"), out);
        // An unknown key, a raid scene that cannot be prepared, and save or reset from outside the
        // named studio each get their own refusal.
        out = run("Admin: /odyssey arena tp nowhere", "Admin: /odyssey arena tp raid_fire", "Admin: /odyssey arena save raid_fire",
                "Admin: /odyssey arena reset gym_defense_red");
        assertTrue(out.contains("Estructura desconocida: nowhere") && out.contains("No se pudo preparar el Studio de Incursión: Fuego"), out);
        assertTrue(out.contains("Entra al Studio de Incursión: Fuego antes de guardar")
                && out.contains("Entra al Studio de Gimnasio: Valor antes de restaurar"), out);
        // The structures tab: the second arena of the second page is saved, the first of that page visited.
        out = run("Admin: /odyssey admin", at(445, 64), at(438, 274), at(256, 149), at(403, 318));
        assertTrue(out.contains("[payload C2S Admin] AdminPanelActionPayload")
                && out.contains("Entra al Studio de Incursión: Team GO Rocket antes de guardar"), out);
        // Reopening the panel and clicking the visit button of that same arena fails the way
        // raid_fire failed above.
        out = run("Admin: /odyssey admin", at(445, 64), at(205, 318));
        assertTrue(out.contains("No se pudo preparar el Studio de Incursión: Team GO Rocket"), out);
    }

    @Test
    void theNexusBlockTakesAStudioVisitorBack() {
        class_3222 admin = game.player("Admin");
        class_3218 arena = game.server().method_3847(OdysseyDimensions.RAID_ARENA);
        // The studio's scene is not shipped: the visit is entered as teleportToArena enters it once pasted.
        assertTrue(ArenaStudioManager.enterStudio(admin, arena, 0.5, 100, 2_000_000.5, 90, 0));
        // Entering a second time while already inside must not hand out a second anchor, as the
        // count below checks.
        assertTrue(ArenaStudioManager.enterStudio(admin, arena, 0.5, 100, 2_000_000.5, 90, 0));
        String out = run("inv Admin");
        assertEquals(1, out.split("respawn_anchor", -1).length - 1, out);
        assertTrue(out.contains("Nexo de regreso"), out);

        // The first use only arms the nexus, and a second use right after still gets the reminder
        // instead of leaving.
        out = run("place Admin respawn_anchor 2 100 2000000", "use Admin 2 100 2000000", "use Admin 2 100 2000000");
        assertTrue(out.contains("Nexo de regreso: vuelve a interactuar") && !out.contains("Has salido del Studio"), out);
        // Five ticks later a further use takes Admin out, back to the dimension compared below.
        out = run("tick 5", "use Admin 2 100 2000000");
        assertTrue(out.contains("[to Admin] §aHas salido del Studio."), out);
        assertEquals(class_1937.field_25179, admin.method_37908().method_27983());

        // Outside the arenas the block is a plain respawn anchor; the panel's return has nothing to return to.
        out = run("place Admin respawn_anchor 3 64 3", "use Admin 3 64 3", "tick 5", "use Admin 3 64 3");
        assertFalse(out.contains("Nexo de regreso") || out.contains("Has salido"), out);
        // The return button still sends its payload, but with no studio visit open nothing is
        // left.
        out = run("Admin: /odyssey admin", at(445, 64), at(58, 318));
        assertTrue(out.contains("AdminPanelActionPayload") && !out.contains("Has salido del Studio"), out);
    }

    @Test
    void aSavedTemplateIsWhatTheNextPreparationLaysDown() {
        class_3218 stadium = game.server().method_3847(MaxBattleArenaManager.ARENA_DIMENSION_KEY);
        // The two cells checked sit one step apart on x and z, matching the template's diagonal
        // positions 0 and 4 written in setUp.
        assertTrue(stadium.method_8320(new class_2338(-208, 96, MaxStadiumStudio.BASE_Z - 176)).method_27852(class_2246.field_10205));
        assertTrue(stadium.method_8320(new class_2338(-207, 96, MaxStadiumStudio.BASE_Z - 175)).method_27852(class_2246.field_10174));
        class_3218 arena = game.server().method_3847(OdysseyDimensions.RAID_ARENA);
        // Two blocks a diagonal step apart at a fresh spot of the raid world fill the region from
        // min to min plus (1, 1, 1).
        class_2338 min = new class_2338(0, 100, 3_000_000);
        arena.method_8501(min, class_2246.field_10205.method_9564());
        arena.method_8501(min.method_10069(1, 1, 0), class_2246.field_10174.method_9564());
        AtomicReference<Boolean> saved = new AtomicReference<>();
        assertTrue(ArenaTemplateStorage.beginCapture(arena, "raid_test", min, min.method_10069(1, 1, 1), saved::set));
        // While the first capture of "raid_test" is pending, a second one for the same key is
        // refused.
        assertFalse(ArenaTemplateStorage.beginCapture(arena, "raid_test", min, min.method_10069(1, 1, 1), ok -> { }));
        // The capture finishes only as ticks run, and it reports success through saved::set.
        run("tick 20");
        assertEquals(Boolean.TRUE, saved.get());
        assertTrue(ArenaTemplateStorage.exists(arena, "raid_test"));

        // Pasted ten blocks along x, the same relative offsets must hold again.
        class_2338 origin = new class_2338(10, 100, 3_000_000);
        assertTrue(ArenaTemplateStorage.apply(arena, "raid_test", origin));
        assertTrue(arena.method_8320(origin).method_27852(class_2246.field_10205));
        assertTrue(arena.method_8320(origin.method_10069(1, 1, 0)).method_27852(class_2246.field_10174));
        assertTrue(ArenaTemplateStorage.delete(arena, "raid_test"));
        // After delete, apply reports false and pastes nothing.
        assertFalse(ArenaTemplateStorage.apply(arena, "raid_test", origin));
    }
}

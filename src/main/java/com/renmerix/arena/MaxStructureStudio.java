/*
 * Lets operators edit the catch-zone structure at a fixed spot in the arena dimension, then save
 * it as a template or restore it from the schematic. teleportToCatchZone builds the area once,
 * leaves a marker block beside it, moves the player in and records them as an editor. isInStudio
 * then gates saveCatchZone and resetCatchZone. EDITORS and CAPTURING are static sets shared by all
 * calls and emptied when the server stops. CAPTURING holds each level with a capture in progress,
 * so a reset is refused until the save callback removes that level.
 */
package com.renmerix.arena;

import com.renmerix.powerspot.CatchZoneSchematicManager;
import com.renmerix.powerspot.MaxBattleArenaManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class MaxStructureStudio {
    public static final String CATCH_TEMPLATE_KEY = "max_catch_zone";
    /**
     * Minimum corner of the editable box; every coordinate below is an offset from it, and the box
     * spans width, height and length from the schematic manager.
     */
    private static final class_2338 CATCH_ORIGIN = new class_2338(10000, 85, 36000);
    /**
     * Sits two blocks outside the box on X and Z, so neither edits inside the box nor the reset
     * loop, which only touches cells from the origin upward, overwrite it.
     */
    private static final class_2338 PREPARED_MARKER = CATCH_ORIGIN.method_10069(-2, 0, -2);

    /**
     * UUIDs of players added after a successful teleportToCatchZone; removed only by leaveStudio
     * or on server stop.
     */
    private static final Set<UUID> EDITORS = new HashSet<>();
    /**
     * Levels whose capture has started; added only when beginCapture reports a start, and removed
     * by the capture callback.
     */
    private static final Set<class_3218> CAPTURING = new HashSet<>();

    static {
        // Clearing on stop keeps player ids and level objects from one server run from carrying
        // into the next run in the same process.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            EDITORS.clear();
            CAPTURING.clear();
        });
    }

    private MaxStructureStudio() {
    }

    /**
     * True only for a player with permission level 2 who is either a recorded editor or has a
     * studio return, is in the arena dimension, and stands within the box plus a horizontal
     * margin; height is never checked. For a width of 50, X must lie in 9968..10082, one block
     * wider on the far side because the upper bound adds the full width.
     */
    public static boolean isInStudio(class_3222 player) {
        if (player == null || !player.method_5687(2)
            || (!EDITORS.contains(player.method_5667()) && !ArenaStudioManager.hasStudioReturn(player))) return false;
        if (!player.method_37908().method_27983().equals(MaxBattleArenaManager.ARENA_DIMENSION_KEY)) return false;
        class_2338 pos = player.method_24515();
        return pos.method_10263() >= CATCH_ORIGIN.method_10263() - 32
            && pos.method_10263() <= CATCH_ORIGIN.method_10263() + CatchZoneSchematicManager.getWidth() + 32
            && pos.method_10260() >= CATCH_ORIGIN.method_10260() - 32
            && pos.method_10260() <= CATCH_ORIGIN.method_10260() + CatchZoneSchematicManager.getLength() + 32;
    }

    public static boolean teleportToCatchZone(class_3222 player) {
        if (player == null || !player.method_5687(2)) return false;
        class_3218 level = player.field_13995.method_3847(MaxBattleArenaManager.ARENA_DIMENSION_KEY);
        // The schematic must load even when a saved template will be used, because its dimensions
        // are read afterwards for the messages.
        if (level == null || !CatchZoneSchematicManager.loadSchematic()) return false;

        // The marker block shows the studio area has already been placed
        if (!level.method_8320(PREPARED_MARKER).method_27852(class_2246.field_9987)) {
            // A saved template takes precedence over the bundled schematic.
            boolean placed = ArenaTemplateStorage.exists(level, CATCH_TEMPLATE_KEY)
                ? ArenaTemplateStorage.apply(level, CATCH_TEMPLATE_KEY, CATCH_ORIGIN)
                : CatchZoneSchematicManager.pasteAt(level, CATCH_ORIGIN);
            // The marker is written only after a successful placement, so a failed placement is
            // retried on the next call, and a later visit reuses whatever blocks are already in
            // the world.
            if (!placed) return false;
            level.method_8501(PREPARED_MARKER, class_2246.field_9987.method_9564());
        }

        // Puts the player 27, 40 and 30 blocks from the origin with yaw 180; the player is
        // recorded as an editor only if this succeeds.
        if (!ArenaStudioManager.enterStudio(player, level,
            CATCH_ORIGIN.method_10263() + 27.0, CATCH_ORIGIN.method_10264() + 40.0, CATCH_ORIGIN.method_10260() + 30.0, 180.0F, 0.0F)) return false;

        EDITORS.add(player.method_5667());
        player.method_43496(class_2561.method_43470("§eStudio Pokéball de captura. Edita los bloques y usa §b/odyssey arena save catch §epara guardar."));
        // Bounds are inclusive, hence the minus one on each upper end.
        player.method_43496(class_2561.method_43470("§7Área editable: X " + CATCH_ORIGIN.method_10263() + ".." + (CATCH_ORIGIN.method_10263() + CatchZoneSchematicManager.getWidth() - 1)
            + ", Y " + CATCH_ORIGIN.method_10264() + ".." + (CATCH_ORIGIN.method_10264() + CatchZoneSchematicManager.getHeight() - 1)
            + ", Z " + CATCH_ORIGIN.method_10260() + ".." + (CATCH_ORIGIN.method_10260() + CatchZoneSchematicManager.getLength() - 1) + "."));
        player.method_43496(class_2561.method_43470("§7Usa §e/odyssey leave §7para volver."));
        return true;
    }

    public static boolean saveCatchZone(class_3222 player) {
        if (player == null || !isInStudio(player)) {
            if (player != null) player.method_43496(class_2561.method_43470("§cEntra al Studio Pokéball antes de guardar."));
            return false;
        }
        class_3218 level = (class_3218) player.method_37908();
        // A second save for the same level is refused silently while one is pending.
        if (CAPTURING.contains(level)) return false;
        // Inclusive far corner of the box, matching the ranges shown to the player on entry.
        class_2338 max = CATCH_ORIGIN.method_10069(CatchZoneSchematicManager.getWidth() - 1,
            CatchZoneSchematicManager.getHeight() - 1, CatchZoneSchematicManager.getLength() - 1);
        player.method_43496(class_2561.method_43470("§eGuardando diseño Pokéball..."));
        boolean started = ArenaTemplateStorage.beginCapture(level, CATCH_TEMPLATE_KEY, CATCH_ORIGIN, max,
            saved -> {
                // The level is released before messaging, so a new save or reset is possible once
                // the callback runs.
                CAPTURING.remove(level);
                player.method_43496(class_2561.method_43470(saved
                    ? "§aDiseño Pokéball guardado. Las próximas incursiones usarán esta versión."
                    : "§cNo se pudo guardar el diseño Pokéball."));
            });
        if (started) CAPTURING.add(level);
        if (!started) player.method_43496(class_2561.method_43470("§cYa hay un guardado en curso o la región no es válida."));
        return started;
    }

    public static boolean resetCatchZone(class_3222 player) {
        if (player == null || !isInStudio(player)) {
            if (player != null) player.method_43496(class_2561.method_43470("§cEntra al Studio Pokéball antes de restaurar."));
            return false;
        }
        class_3218 level = (class_3218) player.method_37908();
        if (CAPTURING.contains(level)) {
            player.method_43496(class_2561.method_43470("§eEspera a que termine el guardado antes de restaurar."));
            return false;
        }
        if (!CatchZoneSchematicManager.loadSchematic())
            return false;
        // Deleting the template first means later placements fall back to the schematic; if
        // deletion fails, the world is left untouched.
        if (!ArenaTemplateStorage.delete(level, CATCH_TEMPLATE_KEY)) {
            player.method_43496(class_2561.method_43470("§cNo se pudo eliminar el diseño guardado."));
            return false;
        }

        // One mutable position is reused for every cell, so the loop allocates no position per
        // block.
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int y = 0; y < CatchZoneSchematicManager.getHeight(); y++)
            for (int z = 0; z < CatchZoneSchematicManager.getLength(); z++)
                for (int x = 0; x < CatchZoneSchematicManager.getWidth(); x++) {
                    pos.method_10103(CATCH_ORIGIN.method_10263() + x, CATCH_ORIGIN.method_10264() + y, CATCH_ORIGIN.method_10260() + z);
                    // Every cell of the box is overwritten before pasting, so edited blocks that
                    // the schematic does not cover do not survive the reset.
                    level.method_8652(pos, class_2246.field_10124.method_9564(), 2);
                }
        boolean restored = CatchZoneSchematicManager.pasteAt(level, CATCH_ORIGIN);
        player.method_43496(class_2561.method_43470(restored
            ? "§aPokéball restaurada desde el schematic original."
            : "§cNo se pudo restaurar la Pokéball."));
        return restored;
    }

    public static void leaveStudio(class_3222 player) {
        // Only forgets the editor; it neither moves the player nor touches a pending capture.
        if (player != null) EDITORS.remove(player.method_5667());
    }
}

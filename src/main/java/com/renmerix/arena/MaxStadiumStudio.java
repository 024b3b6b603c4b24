/*
 * Manages an editable copy of the Max raid stadium in the arena dimension for players for whom
 * method_5687(2) holds. A missing ready-marker file marks a first visit: it applies the saved
 * custom template if one exists, or else the bundled original, at MIN. Once the callback reports
 * success it writes the marker and moves the player in. save captures MIN..MAX back into the
 * template, and reset reapplies the original, publishes it and marks it ready again. PREPARING and
 * WAITING block overlapping work and are cleared when the server stops, and callbacks check
 * isConnected before touching the player.
 */
package com.renmerix.arena;

import com.renmerix.powerspot.MaxBattleArenaManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MaxStadiumStudio {
    private static final Logger LOGGER = LoggerFactory.getLogger("RenmeRix-MaxStadiumStudio");
    public static final String TEMPLATE_KEY = "max_stadium";
    public static final String ORIGINAL_RESOURCE = "/assets/cobble_go_odyssey/stadium/max_stadium_original.nbt";
    public static final int BASE_Z = 2_100_000;
    // Bounds of the saved stadium area, centred on BASE_Z.
    private static final class_2338 MIN = new class_2338(-208, 96, BASE_Z - 176);
    /**
     * The box spans X -208..207 (416 blocks), Y 96..223 (128 blocks) and Z 2,099,824..2,100,175
     * (352 blocks).
     */
    private static final class_2338 MAX = new class_2338(207, 223, BASE_Z + 175);
    /**
     * Levels with an apply in progress; visit, save and reset all refuse while their level is in
     * this set.
     */
    private static final Set<class_3218> PREPARING = new HashSet<>();
    /**
     * UUIDs of players waiting to enter once preparation finishes; only isPreparing reads it.
     */
    private static final Set<UUID> WAITING = new HashSet<>();

    static {
        // Registered in a static initializer, so it exists from the first use of this class;
        // clearing keeps level objects from a stopped server out of the next one.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            PREPARING.clear();
            WAITING.clear();
        });
    }

    private MaxStadiumStudio() {}

    /**
     * Only the file's existence is checked; the "1" written by markReady is not read anywhere
     * here.
     */
    private static Path marker(class_3218 level) {
        return level.method_8503().method_27050(class_5218.field_24188)
                .resolve("odyssey_arena_templates/studios/max_stadium.ready");
    }

    private static boolean markReady(class_3218 level) {
        try {
            Path path = marker(level);
            Files.createDirectories(path.getParent());
            Files.writeString(path, "1");
            return true;
        } catch (Exception exception) {
            // Any failure is logged and returned as false, which the callers treat as a failed
            // preparation.
            LOGGER.error("Could not mark Max stadium Studio ready", exception);
            return false;
        }
    }

    public static boolean isPreparing(class_3222 player) {
        return player != null && (WAITING.contains(player.method_5667())
                || player.method_37908() instanceof class_3218 level && PREPARING.contains(level));
    }

    public static boolean isInStudio(class_3222 player) {
        if (player == null || !player.method_5687(2) || !ArenaStudioManager.hasStudioReturn(player)
                || !player.method_37908().method_27983().equals(MaxBattleArenaManager.ARENA_DIMENSION_KEY)) {
            return false;
        }
        // Example: x must lie in -240..239 and z in 2,099,792..2,100,207; Y is not checked.
        class_2338 at = player.method_24515();
        // Accept positions within 32 blocks of the saved area horizontally.
        return at.method_10263() >= MIN.method_10263() - 32 && at.method_10263() <= MAX.method_10263() + 32
                && at.method_10260() >= MIN.method_10260() - 32 && at.method_10260() <= MAX.method_10260() + 32;
    }

    public static boolean visit(class_3222 player) {
        if (player == null || !player.method_5687(2)) return false;
        class_3218 level = player.field_13995.method_3847(MaxBattleArenaManager.ARENA_DIMENSION_KEY);
        if (level == null) {
            player.method_43496(class_2561.method_43470("§cLa dimensión del estadio no está disponible."));
            return false;
        }
        if (PREPARING.contains(level)) {
            player.method_43496(class_2561.method_43470("§eEl Studio del estadio todavía se está preparando."));
            return false;
        }
        if (!Files.isRegularFile(marker(level))) {
            boolean custom = ArenaTemplateStorage.exists(level, TEMPLATE_KEY);
            // Both sets are filled before the apply starts so the callback can clear them, and a
            // failed start undoes them below.
            PREPARING.add(level);
            WAITING.add(player.method_5667());
            player.method_43496(class_2561.method_43470("§ePreparando el Studio del estadio Max por partes; entrarás al terminar..."));
            boolean started = custom
                    ? ArenaTemplateStorage.beginApply(level, TEMPLATE_KEY, MIN, ok -> prepared(player, level, ok))
                    : ArenaTemplateStorage.beginApplyResource(level, TEMPLATE_KEY, ORIGINAL_RESOURCE, MIN,
                            ok -> prepared(player, level, ok));
            if (!started) {
                PREPARING.remove(level);
                WAITING.remove(player.method_5667());
                player.method_43496(class_2561.method_43470("§cNo se pudo preparar el Studio del estadio."));
            }
            return started;
        }
        return enterPrepared(player, level);
    }

    private static void prepared(class_3222 player, class_3218 level, boolean ok) {
        // Both sets are cleared before ok is checked, so a failed preparation does not block the
        // next visit, and with no marker that visit retries the apply.
        PREPARING.remove(level);
        WAITING.remove(player.method_5667());
        if (!ok || !markReady(level)) {
            if (isConnected(player)) player.method_43496(class_2561.method_43470("§cFalló la preparación del Studio del estadio."));
            return;
        }
        // A player who left in the meantime is not moved, but the marker stays written, so their
        // next visit enters directly.
        if (isConnected(player)) enterPrepared(player, level);
    }

    // The player must not be removed and must still be the instance registered under its UUID.
    private static boolean isConnected(class_3222 player) {
        return !player.method_31481() && player.field_13995.method_3760().method_14602(player.method_5667()) == player;
    }

    private static boolean enterPrepared(class_3222 player, class_3218 level) {
        // Returns false without any message when ArenaStudioManager.enterStudio refuses; the
        // position and rotation are fixed values at BASE_Z.
        if (!ArenaStudioManager.enterStudio(player, level, 18.2, 125, BASE_Z + 0.5, 90, 0)) return false;
        player.method_43496(class_2561.method_43470("§eStudio: Estadio Max §7| §f/odyssey arena save max_stadium §7| §f/odyssey leave"));
        player.method_43496(class_2561.method_43470("§7Área guardada: X -208..207, Y 96..223, Z " + MIN.method_10260() + ".." + MAX.method_10260()));
        return true;
    }

    public static boolean save(class_3222 player) {
        if (!isInStudio(player)) {
            if (player != null) player.method_43496(class_2561.method_43470("§cEntra al Studio del estadio Max antes de guardar."));
            return false;
        }
        class_3218 level = (class_3218) player.method_37908();
        // Save does not check for a running capture itself; beginCapture returning false covers
        // that, and the message below names both causes.
        if (PREPARING.contains(level)) {
            player.method_43496(class_2561.method_43470("§eEspera a que termine la preparación."));
            return false;
        }
        boolean started = ArenaTemplateStorage.beginCapture(level, TEMPLATE_KEY, MIN, MAX,
                ok -> { if (isConnected(player)) player.method_43496(class_2561.method_43470(ok
                        ? "§aEstadio Max guardado. Las próximas incursiones usarán esta versión."
                        : "§cNo se pudo guardar el estadio Max; la versión anterior sigue disponible.")); });
        // This start message is sent right away; the result message comes later from the capture
        // callback, and only if the player is still connected.
        player.method_43496(class_2561.method_43470(started
                ? "§eGuardando el estadio Max por partes..."
                : "§cYa hay un guardado activo o los límites no son válidos."));
        return started;
    }

    public static boolean reset(class_3222 player) {
        if (!isInStudio(player)) {
            if (player != null) player.method_43496(class_2561.method_43470("§cEntra al Studio del estadio Max antes de restaurar."));
            return false;
        }
        class_3218 level = (class_3218) player.method_37908();
        if (PREPARING.contains(level) || ArenaTemplateStorage.isCaptureActive(level, TEMPLATE_KEY)) {
            player.method_43496(class_2561.method_43470("§eEspera a que termine la preparación o el guardado."));
            return false;
        }
        // The level is marked preparing before the marker is deleted, so a visit in between waits
        // instead of starting its own apply.
        PREPARING.add(level);
        player.method_43496(class_2561.method_43470("§eRestaurando el estadio original por partes..."));
        try {
            // Deleting the marker first means an interrupted or failed restore leaves the Studio
            // unready, and the next visit rebuilds it.
            Files.deleteIfExists(marker(level));
        } catch (Exception exception) {
            PREPARING.remove(level);
            LOGGER.error("Could not clear Max stadium Studio ready marker", exception);
            player.method_43496(class_2561.method_43470("§cNo se pudo iniciar la restauración."));
            return false;
        }
        boolean started = ArenaTemplateStorage.beginApplyResource(level, TEMPLATE_KEY, ORIGINAL_RESOURCE, MIN, ok -> {
            // Preparation is cleared even on failure, so later visits and saves are not blocked.
            PREPARING.remove(level);
            // Publish the original resource and mark the Studio ready only after the apply succeeded.
            ok = ok && ArenaTemplateStorage.publishResource(level, TEMPLATE_KEY, ORIGINAL_RESOURCE)
                    && markReady(level);
            if (isConnected(player)) player.method_43496(class_2561.method_43470(ok
                    ? "§aEstadio Max restaurado desde los archivos originales."
                    : "§cNo se pudo completar la restauración del estadio Max."));
        });
        // The marker is already gone here, so the next visit starts a fresh apply.
        if (!started) {
            PREPARING.remove(level);
            player.method_43496(class_2561.method_43470("§cNo se pudo iniciar la restauración."));
        }
        return started;
    }
}

/*
 * Lets operators visit, edit, save and restore arena structures. Each litematic arena has a fixed
 * slot: a dimension, a file, a floor offset and its own Z band. The slot is pasted once, and a
 * marker file keeps later visits from overwriting edits. Entering records a return position in
 * RETURNS, keyed by player UUID, and returnFromStudio consumes it. Save and reset work only while
 * the player stands near the slot's box, and hand the block work to ArenaTemplateStorage jobs.
 * Those jobs report back through callbacks if the player is still connected. The stadium and catch
 * ids are routed to MaxStadiumStudio and MaxStructureStudio instead.
 */
package com.renmerix.arena;

import com.renmerix.powerspot.MaxBattleArenaManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_5321;

/**
 * Studios de arenas para administradores: visitar una estructura, editarla, guardarla como
 * plantilla, restaurar la original y volver al sitio de partida. El estadio Max y la Pokéball de
 * captura tienen su propio Studio; el resto son los litematics de las arenas.
 */
public final class ArenaStudioManager {

    /**
     * The id is what commands take and what templateKey turns into a file key; displayName is only
     * used in chat messages.
     */
    public record ArenaDefinition(String id, String displayName) {}

    private static final String STADIUM_ID = "max_stadium";
    private static final String CATCH_ID = "catch";

    /**
     * The list order is the order listArenas prints. displayName searches this list and falls back
     * to the raw id.
     */
    public static final List<ArenaDefinition> ARENAS = List.of(
            new ArenaDefinition(STADIUM_ID, "Estadio Max"),
            new ArenaDefinition(CATCH_ID, "Pokéball de captura"),
            new ArenaDefinition("raid_fire", "Incursión: Fuego"),
            new ArenaDefinition("raid_electric", "Incursión: Eléctrico"),
            new ArenaDefinition("raid_poison", "Incursión: Veneno"),
            new ArenaDefinition("raid_red_blue", "Incursión: Rojo y Azul"),
            new ArenaDefinition("raid_rock", "Incursión: Roca"),
            new ArenaDefinition("raid_rocket_team", "Incursión: Team GO Rocket"),
            new ArenaDefinition("gym_defense_red", "Gimnasio: Valor"),
            new ArenaDefinition("gym_defense_yellow", "Gimnasio: Instinct"),
            new ArenaDefinition("gym_defense_blue", "Gimnasio: Mystic"),
            new ArenaDefinition("elite_four", "Guarida de Giovanni"),
            new ArenaDefinition("reward_mythic_legendary", "Recompensa mítica y legendaria"));

    /**
     * Where a litematic arena is laid out for editing. Its template key is the file name without
     * ".litematic", the same key the raids and RaidBattlePositions read.
     */
    private record Studio(class_5321<class_1937> dimension, String file, int floorOffset, int z) {
        /**
         * For example, "raid_fire.litematic" becomes "raid_fire".
         */
        String templateKey() {
            return file.replace(".litematic", "");
        }
    }

    // Cada Studio ocupa su propia franja de 1024 bloques en Z, lejos de las arenas en uso.
    private static final int STUDIO_BASE_Z = 2_000_000;

    /**
     * There is no entry for STADIUM_ID or CATCH_ID: every command dispatches those two before
     * calling studio(). Band numbers repeat across dimensions (band 0 in three of them) because
     * each dimension is a separate level. Map.ofEntries throws at class load on a duplicate id.
     */
    private static final Map<String, Studio> STUDIOS = Map.ofEntries(
            litematic("raid_fire", OdysseyDimensions.RAID_ARENA, 22, 0),
            litematic("raid_electric", OdysseyDimensions.RAID_ARENA, 22, 1),
            litematic("raid_poison", OdysseyDimensions.RAID_ARENA, 22, 2),
            litematic("raid_red_blue", OdysseyDimensions.RAID_ARENA, 22, 3),
            litematic("raid_rock", OdysseyDimensions.RAID_ARENA, 22, 4),
            litematic("raid_rocket_team", OdysseyDimensions.RAID_ARENA, 22, 5),
            litematic("gym_defense_red", OdysseyDimensions.GYM_BATTLE_ARENA, 70, 0),
            litematic("gym_defense_yellow", OdysseyDimensions.GYM_BATTLE_ARENA, 70, 1),
            litematic("gym_defense_blue", OdysseyDimensions.GYM_BATTLE_ARENA, 70, 2),
            litematic("elite_four", OdysseyDimensions.FOREST_LAB_ARENA, 22, 0),
            // Franja 20 (Z 2_020_480): la Z fija con la que RaidArenaManager lee las posiciones
            // guardadas de esta arena.
            litematic("reward_mythic_legendary", OdysseyDimensions.LEGENDARY_ARENA, 22, 20));

    /**
     * At most one entry per player. It is created by the first enterStudio and removed only by
     * returnFromStudio or server stop.
     */
    private static final Map<UUID, MaxBattleArenaManager.PlayerReturnPos> RETURNS = new ConcurrentHashMap<>();

    static {
        // A later server in the same JVM must not send players to positions from this one.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> RETURNS.clear());
    }

    private ArenaStudioManager() {}

    /**
     * The Z is the base plus band × 1024. Band 0 gives 2_000_000, band 1 gives 2_001_024 and band
     * 20 gives 2_020_480.
     */
    private static Map.Entry<String, Studio> litematic(String id, class_5321<class_1937> dimension, int floorOffset, int band) {
        return Map.entry(id, new Studio(dimension, id + ".litematic", floorOffset, STUDIO_BASE_Z + band * 1024));
    }

    /**
     * A null player counts as having no return.
     */
    public static boolean hasStudioReturn(class_3222 player) {
        return player != null && RETURNS.containsKey(player.method_5667());
    }

    /**
     * An admin with a saved studio return who stands in one of the Odyssey arena worlds.
     */
    public static boolean isInStudio(class_3222 player) {
        // This uses the same method_5687(2) gate as enterStudio, so a player who lost that level
        // no longer counts as in a studio even with a stored return.
        return player != null && player.method_5687(2) && hasStudioReturn(player)
                && OdysseyDimensions.isOdysseyArena(player.method_37908());
    }

    /**
     * The first studio entered keeps the return position, so moving between studios still leads
     * back to where the visit began. The Nexus block to leave is handed out on every entry.
     */
    public static boolean enterStudio(class_3222 player, class_3218 level, double x, double y, double z, float yaw, float pitch) {
        // The gate comes before any state is touched, so a player who fails it never gets a return
        // entry.
        if (player == null || level == null || !player.method_5687(2)) return false;
        // The return is recorded before the move below, so it captures where the player stood
        // before entering.
        RETURNS.putIfAbsent(player.method_5667(), new MaxBattleArenaManager.PlayerReturnPos(
                player.method_37908().method_27983(), player.method_23317(), player.method_23318(),
                player.method_23321(), player.method_36454(), player.method_36455()));
        player.method_14251(level, x, y, z, yaw, pitch);
        // The editor block is given after the move, on every entry, including moves between
        // studios.
        ArenaReturnNexus.giveEditorBlock(player);
        return true;
    }

    /**
     * False when the player has no studio return, so the caller can try the Max battle return.
     */
    public static boolean returnFromStudio(class_3222 player) {
        if (player == null) return false;
        // Removing first makes a second call return false instead of moving the player twice.
        MaxBattleArenaManager.PlayerReturnPos pos = RETURNS.remove(player.method_5667());
        if (pos == null) return false;
        MaxStructureStudio.leaveStudio(player);
        // This releases the spawn that studioSpawn reserved under this UUID in teleportToArena.
        RaidArenaManager.releaseStudioSpawn(player.method_5667());
        class_3218 world = player.field_13995.method_3847(pos.dimension());
        // If the saved dimension is no longer available, the player goes to the server's
        // method_30002 level at the same coordinates.
        if (world == null) world = player.field_13995.method_30002();
        player.method_14251(world, pos.x(), pos.y(), pos.z(), pos.yaw(), pos.pitch());
        player.method_43496(class_2561.method_43470("§aHas salido del Studio."));
        return true;
    }

    public static void listArenas(class_3222 player) {
        if (player == null) return;
        // Any level works for the lookup below, because template paths resolve against the
        // server's world folder, not the dimension.
        class_3218 level = player.method_51469();
        player.method_43496(class_2561.method_43470("§6§lEstructuras editables §7(/odyssey arena tp|save|reset <id>)"));
        for (ArenaDefinition arena : ARENAS) {
            // templateKey maps the stadium and catch ids to their own template keys, so their
            // saved state shows correctly too.
            boolean saved = ArenaTemplateStorage.exists(level, templateKey(arena.id()));
            player.method_43496(class_2561.method_43470("§e" + arena.id() + " §7- §f" + arena.displayName()
                    + (saved ? " §a(plantilla guardada)" : " §7(original)")));
        }
    }

    public static boolean teleportToArena(class_3222 player, String id) {
        if (player == null || !player.method_5687(2)) return false;
        if (STADIUM_ID.equals(id)) return MaxStadiumStudio.visit(player);
        if (CATCH_ID.equals(id)) {
            boolean entered = MaxStructureStudio.teleportToCatchZone(player);
            if (!entered) player.method_43496(class_2561.method_43470("§cNo se pudo abrir el Studio Pokéball."));
            return entered;
        }
        // studio() already tells the player when the id is unknown.
        Studio studio = studio(player, id);
        if (studio == null) return false;
        class_3218 level = player.field_13995.method_3847(studio.dimension());
        if (level == null) {
            player.method_43496(class_2561.method_43470("§cLa dimensión de esta arena no está disponible."));
            return false;
        }
        // La estructura se coloca una sola vez; las visitas siguientes conservan lo editado.
        if (!Files.isRegularFile(marker(level, id))) {
            if (RaidArenaManager.bounds(studio.file()) == null
                    || RaidArenaManager.pasteArenaAtZ(level, studio.z(), studio.file(), studio.floorOffset()) == 100
                    || !markReady(level, id)) {
                player.method_43496(class_2561.method_43470("§cNo se pudo preparar el Studio de " + displayName(id) + "."));
                return false;
            }
        }
        // The spawn is looked up per player UUID and freed again in returnFromStudio.
        class_2338 spawn = RaidArenaManager.studioSpawn(level, studio.z(), studio.file(), studio.floorOffset(), player.method_5667());
        // Adding 0.5 to X and Z centres the player on the spawn block. enterStudio fails only on
        // the permission gate, which was already passed.
        if (!enterStudio(player, level, spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 90.0F, 0.0F)) {
            return false;
        }
        player.method_43496(class_2561.method_43470("§eStudio: " + displayName(id) + " §7| §f/odyssey arena save " + id + " §7| §f/odyssey leave"));
        return true;
    }

    public static boolean saveArena(class_3222 player, String id) {
        if (player == null) return false;
        if (STADIUM_ID.equals(id)) return MaxStadiumStudio.save(player);
        if (CATCH_ID.equals(id)) return MaxStructureStudio.saveCatchZone(player);
        Studio studio = studio(player, id);
        if (studio == null) return false;
        // box() returns null unless the player is in a studio, in this arena's dimension and
        // within 32 blocks of its box. That check also carries the permission gate for saving.
        class_2338[] box = box(player, studio);
        if (box == null) {
            player.method_43496(class_2561.method_43470("§cEntra al Studio de " + displayName(id) + " antes de guardar."));
            return false;
        }
        class_3218 level = (class_3218) player.method_37908();
        // beginCapture refuses while another capture of the same key runs. The callback fires on a
        // later server tick, so the player may have left by then.
        boolean started = ArenaTemplateStorage.beginCapture(level, studio.templateKey(), box[0], box[1], ok -> {
            if (isConnected(player)) player.method_43496(class_2561.method_43470(ok
                    ? "§a" + displayName(id) + " guardada. Las próximas partidas usarán esta versión."
                    : "§cNo se pudo guardar " + displayName(id) + "; la versión anterior sigue disponible."));
        });
        // This message is sent right away; the result arrives later through the callback above.
        player.method_43496(class_2561.method_43470(started
                ? "§eGuardando " + displayName(id) + " por partes..."
                : "§cYa hay un guardado activo de esta arena."));
        return started;
    }

    /**
     * Deletes the saved template, clears the area and lays the bundled litematic down again.
     */
    public static boolean resetArena(class_3222 player, String id) {
        if (player == null) return false;
        if (STADIUM_ID.equals(id)) return MaxStadiumStudio.reset(player);
        if (CATCH_ID.equals(id)) return MaxStructureStudio.resetCatchZone(player);
        Studio studio = studio(player, id);
        if (studio == null) return false;
        class_2338[] box = box(player, studio);
        if (box == null) {
            player.method_43496(class_2561.method_43470("§cEntra al Studio de " + displayName(id) + " antes de restaurar."));
            return false;
        }
        class_3218 level = (class_3218) player.method_37908();
        // Waiting prevents a running capture from writing the template file back after the delete
        // below.
        if (ArenaTemplateStorage.isCaptureActive(level, studio.templateKey())) {
            player.method_43496(class_2561.method_43470("§eEspera a que termine el guardado antes de restaurar."));
            return false;
        }
        // A missing template counts as deleted, so resetting an arena that was never saved still
        // goes ahead.
        if (!ArenaTemplateStorage.delete(level, studio.templateKey())) {
            player.method_43496(class_2561.method_43470("§cNo se pudo eliminar la plantilla guardada."));
            return false;
        }
        // The clear job is named "studio_" + id, not by the template key. A second reset of the
        // same arena is refused while this one runs.
        boolean started = ArenaTemplateStorage.beginClear(level, "studio_" + id, box[0], box[1], cleared -> {
            // The factory litematic is pasted only when the clear finished without error; a paste
            // result of 100 counts as failure.
            boolean ok = cleared && RaidArenaManager.pasteFactoryArenaAtZ(level, studio.z(), studio.file(), studio.floorOffset()) != 100;
            if (isConnected(player)) player.method_43496(class_2561.method_43470(ok
                    ? "§a" + displayName(id) + " restaurada desde el archivo original."
                    : "§cNo se pudo completar la restauración de " + displayName(id) + "."));
        });
        player.method_43496(class_2561.method_43470(started
                ? "§eRestaurando " + displayName(id) + " por partes..."
                : "§cYa hay una restauración en curso."));
        return started;
    }

    private static Studio studio(class_3222 player, String id) {
        // A null id is treated like an unknown one, and the message then prints "null".
        Studio studio = id == null ? null : STUDIOS.get(id);
        if (studio == null) {
            player.method_43496(class_2561.method_43470("§cEstructura desconocida: " + id + ". Usa /odyssey arena list."));
        }
        return studio;
    }

    /**
     * The arena's box when the player stands in its studio (within 32 blocks horizontally), else
     * null. The box matches the raid paste: centred on x = 0 and the studio Z.
     */
    private static class_2338[] box(class_3222 player, Studio studio) {
        // The box is rebuilt from the schematic bounds on every call, so it always matches the
        // file's size.
        if (!isInStudio(player) || !player.method_37908().method_27983().equals(studio.dimension())) return null;
        RaidArenaManager.SchematicBounds size = RaidArenaManager.bounds(studio.file());
        if (size == null) return null;
        class_3218 level = (class_3218) player.method_37908();
        // For example, a width of 41 and a depth of 31 give X from -20 to 20 and Z from studio.z()
        // - 15 to studio.z() + 15. Integer division rounds the half down.
        class_2338 min = new class_2338(-size.width() / 2, RaidArenaManager.originY(level, studio.file(), studio.floorOffset()),
                studio.z() - size.depth() / 2);
        class_2338 max = min.method_10069(size.width() - 1, size.height() - 1, size.depth() - 1);
        class_2338 at = player.method_24515();
        // Only X and Z are checked, with a 32-block margin on each side; the player's height does
        // not matter.
        boolean near = at.method_10263() >= min.method_10263() - 32 && at.method_10263() <= max.method_10263() + 32
                && at.method_10260() >= min.method_10260() - 32 && at.method_10260() <= max.method_10260() + 32;
        return near ? new class_2338[]{min, max} : null;
    }

    private static String templateKey(String id) {
        if (STADIUM_ID.equals(id)) return MaxStadiumStudio.TEMPLATE_KEY;
        if (CATCH_ID.equals(id)) return MaxStructureStudio.CATCH_TEMPLATE_KEY;
        // Litematic arenas use their id directly as the template key, which matches
        // Studio.templateKey().
        return id;
    }

    private static String displayName(String id) {
        for (ArenaDefinition arena : ARENAS) {
            if (arena.id().equals(id)) return arena.displayName();
        }
        return id;
    }

    // Mismo esquema que el estadio: un fichero marca que el Studio ya se colocó.
    private static Path marker(class_3218 level, String id) {
        // This sits beside the saved templates, in a studios subfolder, as "<id>.ready". Only
        // whether the file exists matters, not its contents.
        return level.method_8503().method_27050(class_5218.field_24188)
                .resolve("odyssey_arena_templates/studios/" + id + ".ready");
    }

    private static boolean markReady(class_3218 level, String id) {
        // Any I/O error means "not ready", which makes teleportToArena refuse the visit.
        try {
            Path path = marker(level, id);
            Files.createDirectories(path.getParent());
            Files.writeString(path, "1");
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    private static boolean isConnected(class_3222 player) {
        // The check fails for a removed player, or when the player list holds a different object
        // for this UUID, as after a reconnect.
        return !player.method_31481() && player.field_13995.method_3760().method_14602(player.method_5667()) == player;
    }
}

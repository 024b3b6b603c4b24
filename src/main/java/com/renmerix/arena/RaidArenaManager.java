/*
 * Builds raid and gym arenas in a server level from Litematica structure files bundled in the
 * mod's assets, and centres each one on x=0 at a Z chosen per slot. The public entry points either
 * paste a structure at once or queue it. The queued path first clears the target box, then takes a
 * per-level, per-Z preparation lock. It then applies a saved template if one exists, or else
 * queues an AsyncPaste that the end-of-tick handler advances a little each tick. The completion
 * callback receives the floor Y on success or -1 on failure, and the lock is released before that
 * callback runs. The same decoded structure data also supplies player spawn points and battle
 * marker positions. Parsed files, stand lists, spawn assignments, pending pastes and raid entry
 * times are kept in static maps shared by all callers.
 */
package com.renmerix.arena;

import com.renmerix.gym.OdysseyGymBlockEntity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntConsumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static and the private constructor blocks instances, so the static block below
 * registers its two server handlers once, when the class is first loaded.
 */
public final class RaidArenaManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("RenmeRix-Arena");

    // Caché de estructuras litemáticas cargadas desde los assets internos
    private static final Map<String, class_2487> CACHED_LITEMATICS = new HashMap<>();
    /**
     * Caches the player stand markers decoded from each bundled file, keyed by file name, so each
     * file is scanned once; an empty list is cached too.
     */
    private static final Map<String, List<StudioMarker>> STUDIO_PLAYER_STANDS = new HashMap<>();
    /**
     * Maps a key built from dimension id, Z and file name to the stand each player has been given,
     * so a player who asks again gets the same spot and others get different ones.
     */
    private static final Map<String, Map<UUID, StudioMarker>> STUDIO_SPAWN_ASSIGNMENTS = new HashMap<>();
    /**
     * The queue of pending tick-spread pastes; it is read and changed by the tick and stop
     * handlers and by the methods that queue or report on pastes.
     */
    private static final List<AsyncPaste> ASYNC_PASTES = new ArrayList<>();
    /**
     * Holds one lock per level and Z, so only one preparation runs at a time in a given arena
     * slot.
     */
    private static final ArenaPreparationLocks<class_3218> PREPARATION_LOCKS = new ArenaPreparationLocks<>();

    // Z base para las réplicas de gimnasios de raid
    public static final int GYM_RAID_BASE_Z = 10_000;

    // Cronómetro de raids
    private static final Map<UUID, Long> ENTER_TIMES = new ConcurrentHashMap<>();

    /**
     * Entry times are wall-clock milliseconds from recordEnterTime; a player with no recorded
     * entry gets null, and the map allows access from several threads.
     */
    public static Long getEnterTime(UUID playerId) {
        return ENTER_TIMES.get(playerId);
    }

    public static void clearEnterTime(UUID playerId) {
        ENTER_TIMES.remove(playerId);
    }

    public static void recordEnterTime(UUID playerId) {
        ENTER_TIMES.put(playerId, System.currentTimeMillis());
    }

    public record SchematicBounds(int width, int height, int depth) {}

    static {
        // ── Motor asíncrono de pegado de arenas ──
        // Cada arena se pega repartiendo los bloques entre ticks del servidor;
        // al detenerse el servidor, los pegados pendientes se cancelan.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The loop walks backwards so that remove(i) does not shift an unvisited entry into
            // the current index; pastes that belong to another server are left alone.
            for (int i = ASYNC_PASTES.size() - 1; i >= 0; i--) {
                AsyncPaste paste = ASYNC_PASTES.get(i);
                if (paste.level.method_8503() != server) continue;
                try {
                    // step() returns true only once every region and its block entities are placed
                    // and the completion has already received the floor Y.
                    if (paste.step()) ASYNC_PASTES.remove(i);
                } catch (Exception e) {
                    LOGGER.error("Arena paste failed", e);
                    ASYNC_PASTES.remove(i);
                    // A paste that throws is dropped and reports -1, which also lets the lock
                    // wrapper from beginPasteArenaAtZ release the slot.
                    paste.completion.accept(-1);
                }
            }
        });
        // When the server stops, every pending paste for it is dropped and reports -1, so no
        // caller waits for a tick that will never come.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            for (int i = ASYNC_PASTES.size() - 1; i >= 0; i--) {
                AsyncPaste paste = ASYNC_PASTES.get(i);
                if (paste.level.method_8503() == server) {
                    ASYNC_PASTES.remove(i);
                    paste.completion.accept(-1);
                }
            }
        });
    }

    private RaidArenaManager() {}

    /**
     * Each slot moves the arena 1024 blocks further along Z; for example slot 3 gives 10000 + 3072
     * = 13072.
     */
    public static double getGymRaidBaseZ(int slotIndex) {
        // Rejilla de gimnasios: GYM_RAID_BASE_Z + slot * 1024
        return GYM_RAID_BASE_Z + (slotIndex * 1024.0);
    }

    /**
     * Dado un ID y nivel de pokémon, selecciona el archivo litemático adecuado.
     */
    public static String resolveArenaForBoss(String speciesId, int tier, boolean isMegaOrLegendary) {
        // A null id falls back to "charizard", which matches "char" and so picks the fire arena.
        // The checks run in order and the first substring hit wins, so a name matching several
        // groups takes the earliest one.
        String sp = speciesId != null ? speciesId.toLowerCase(Locale.ROOT).trim() : "charizard";

        // Mapear por tipos aproximados y nombres clave
        if (containsAny(sp, "char", "magm", "flare", "arcan", "moltres", "entei")) {
            return "raid_fire.litematic";
        } else if (containsAny(sp, "jolt", "elect", "luxr", "raichu", "zapdos", "raikou")) {
            return "raid_electric.litematic";
        } else if (containsAny(sp, "articuno", "kyurem", "lapras", "glace", "sneasel", "fros")) {
            return "raid_red_blue.litematic"; // Usar raid_red_blue.litematic para pokémon de hielo
        } else if (containsAny(sp, "tyran", "aggr", "golem", "aero", "rhy", "hippo", "donphan", "steelix")) {
            return "raid_rock.litematic";
        } else if (containsAny(sp, "geng", "drap", "weez", "crobat", "muk", "tox", "nido")) {
            return "raid_poison.litematic";
        } else {
            // Escoger uno de forma determinística de acuerdo con el nombre
            String[] allRaids = {"raid_red_blue.litematic", "raid_rocket_team.litematic", "raid_electric.litematic", "raid_rock.litematic"};
            // floorMod keeps the index between 0 and 3 even when hashCode is negative, so the same
            // name always maps to the same arena.
            return allRaids[Math.floorMod(sp.hashCode(), allRaids.length)];
        }
    }

    /**
     * Uses plain substring tests, so a short fragment such as "tox" matches anywhere inside the
     * id.
     */
    private static boolean containsAny(String source, String... targets) {
        for (String target : targets) {
            if (source.contains(target)) return true;
        }
        return false;
    }

    /**
     * Pega de forma síncrona una estructura de arena en el nivel especificado
     *
     * @param level El nivel del servidor donde se va a pegar la estructura.
     * @param slotIndex Slot donde se coloca la arena.
     * @param schematicFileName Nombre del archivo .litematic.
     * @return La altura Y a la que debe ser teletransportado el jugador (o 100 en caso de fallo).
     */
    public static int pasteArena(class_3218 level, int slotIndex, String schematicFileName) {
        // The double grid Z is truncated to int, and the per-file floor offset is added before the
        // synchronous paste, which may use a saved template.
        int z = (int) getGymRaidBaseZ(slotIndex);
        int floorOffset = floorOffset(schematicFileName);
        return pasteArenaAtZ(level, z, schematicFileName, floorOffset);
    }

    /**
     * The tests run in order, so a name holding both "legendary" and another key gets 45; a name
     * that matches none gets 22.
     */
    private static int floorOffset(String schematicFileName) {
        int floorOffset = 22; // default para arenas normales
        if (schematicFileName.contains("legendary")) {
            floorOffset = 45;
        } else if (schematicFileName.contains("stadium_mega")) {
            floorOffset = 12;
        } else if (schematicFileName.contains("mega_stadium")) {
            floorOffset = 30;
        } else if (schematicFileName.contains("mega_tron")) {
            floorOffset = 25;
        } else if (schematicFileName.contains("mega_magic")) {
            floorOffset = 20;
        } else if (schematicFileName.contains("gym_ice")) {
            floorOffset = 247;
        }
        return floorOffset;
    }

    /**
     * Limpia la zona del slot y luego inicia el pegado repartido entre ticks.
     */
    public static boolean beginPasteArena(class_3218 level, int slotIndex, String schematicFileName, java.util.function.IntConsumer completion) {
        // The box to clear is the union of the requested file and the six raid arenas, so
        // leftovers from whichever raid arena last used this slot are covered. Files that fail to
        // load are skipped.
        int z = (int) getGymRaidBaseZ(slotIndex);
        int width = 0;
        int depth = 0;
        // minY starts at the level's upper limit and maxY at its lower bound, so at least one
        // loaded file is needed before they can cross.
        int minY = level.method_31600();
        int maxY = level.method_31607();
        for (String name : new String[] {
                schematicFileName, "raid_electric.litematic", "raid_fire.litematic", "raid_poison.litematic",
                "raid_red_blue.litematic", "raid_rock.litematic", "raid_rocket_team.litematic" }) {
            SchematicBounds size = bounds(name);
            if (size == null) continue;
            int y = originY(level, name, floorOffset(name));
            // Half-sizes round up: a width of 41 gives 21, so the box spans x from -21 to 21 and
            // covers the centred structure on both sides.
            width = Math.max(width, (size.width() + 1) / 2);
            depth = Math.max(depth, (size.depth() + 1) / 2);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y + size.height() + 2);
        }
        // This holds only when no file loaded, because the two bounds were never widened.
        if (minY >= maxY) return false;
        class_2338 min = new class_2338(-width, minY, z - depth);
        class_2338 max = new class_2338(
                width,
                Math.min(level.method_31600() - 1, maxY),
                z + depth);
        // Clearing is asynchronous; the paste itself starts only from inside the clear callback,
        // and a failed clear or a refused start reports -1.
        return ArenaTemplateStorage.beginClear(level, "gym_slot_" + slotIndex, min, max, cleared -> {
            if (!cleared) {
                completion.accept(-1);
                return;
            }
            if (!beginPasteArenaAtZ(level, z, schematicFileName, floorOffset(schematicFileName), completion)) {
                completion.accept(-1);
            }
        });
    }

    /**
     * Progress counts cells scanned, not blocks placed. For example, regions of 1000 and 3000
     * cells with regionIndex 1 and cursor 500 give 1500 of 4000 cells, shown as 37% by integer
     * division.
     */
    public static String preparationStatus(class_3218 level, int zOffset) {
        for (AsyncPaste paste : ASYNC_PASTES) {
            if (paste.level != level || paste.baseZ != zOffset) continue;
            long total = 0;
            long done = paste.cursor;
            for (int i = 0; i < paste.regions.size(); i++) {
                AsyncPaste.Region region = paste.regions.get(i);
                long volume = (long) region.sx * region.sy * region.sz;
                total += volume;
                if (i < paste.regionIndex) done += volume;
            }
            return "Colocando estructura: " + (total == 0 ? 100L : done * 100L / total) + "%";
        }
        // When no queued paste matches this level and Z, the report comes from template storage,
        // such as while clearing or applying a saved template.
        return ArenaTemplateStorage.preparationStatus(level, zOffset);
    }

    public static boolean isPreparing(class_3218 level, int zOffset) {
        // This stays true from a successful lock acquire until the wrapped completion runs, which
        // covers the clear, template-apply and tick-spread stages.
        return PREPARATION_LOCKS.contains(level, zOffset);
    }

    /**
     * The caller's completion is wrapped so the lock is released before the result is delivered.
     * Each path that fails to start, whether it returns false or throws, releases the lock here
     * instead, so the slot is never left locked.
     */
    public static boolean beginPasteArenaAtZ(class_3218 level, int z, String schematicFileName, int floorOffset, java.util.function.IntConsumer completion) {
        if (level == null || completion == null || !PREPARATION_LOCKS.acquire(level, z)) return false;
        try {
            boolean started = beginPasteLocked(level, z, schematicFileName, floorOffset, result -> {
                PREPARATION_LOCKS.release(level, z);
                completion.accept(result);
            });
            if (!started) PREPARATION_LOCKS.release(level, z);
            return started;
        } catch (Exception e) {
            PREPARATION_LOCKS.release(level, z);
            LOGGER.error("Could not queue arena preparation", e);
            return false;
        }
    }

    /**
     * The arena is centred on x=0 and baseZ. With y=100 and floorOffset 22, the floor Y given to
     * the completion is 123. A width of 41 puts the origin at x=-20, since integer division
     * truncates, and the structure then spans x from -20 to 20.
     */
    private static boolean beginPasteLocked(class_3218 level, int z, String schematicFileName, int floorOffset, java.util.function.IntConsumer completion) {
        if (level == null || schematicFileName == null || completion == null) return false;
        SchematicBounds size = bounds(schematicFileName);
        if (size == null) return false;
        int y = originY(level, schematicFileName, floorOffset);
        // Arenas whose top would pass the level's upper limit are refused before anything in the
        // world is changed.
        if (y + size.height() > level.method_31600()) return false;
        int floorY = y + floorOffset + 1;
        String cacheName = schematicFileName.replace(".litematic", "");
        class_2338 origin = new class_2338(-size.width() / 2, y, z - size.depth() / 2);
        // A stored template for this file takes priority over decoding the bundled file, and it
        // reports the same floor Y.
        if (ArenaTemplateStorage.exists(level, cacheName)) {
            return ArenaTemplateStorage.beginApply(level, cacheName, origin, applied -> {
                if (applied) completion.accept(floorY);
                else completion.accept(-1);
            });
        }
        // A second tick-spread paste for the same level and Z is refused while one is still
        // queued.
        for (AsyncPaste paste : ASYNC_PASTES) {
            if (paste.level == level && paste.baseZ == z) return false;
        }
        // The clear box is exactly the arena's footprint; its name comes from the absolute Z, so Z
        // values of equal size and opposite sign share a name.
        class_2338 max = origin.method_10069(size.width() - 1, size.height() - 1, size.depth() - 1);
        String clearName = "clear_" + Math.abs(z);
        return ArenaTemplateStorage.beginClear(level, clearName, origin, max, cleared -> {
            if (!cleared) {
                completion.accept(-1);
                return;
            }
            // The structure is decoded only after clearing succeeds; if the file yields no usable
            // regions, create returns null and the caller gets -1.
            AsyncPaste paste = AsyncPaste.create(level, z, y, floorY, schematicFileName, completion);
            if (paste == null) {
                completion.accept(-1);
                return;
            }
            ASYNC_PASTES.add(paste);
        });
    }

    /**
     * Pega una estructura de arena en una Z específica con offset de piso
     */
    public static int pasteArenaAtZ(class_3218 level, int z, String schematicFileName, int floorOffset) {
        // The public synchronous paste lets a saved template replace the block-by-block decode.
        return pasteArenaAtZ(level, z, schematicFileName, floorOffset, true);
    }

    /**
     * This variant always decodes the bundled file and ignores any saved template.
     */
    public static int pasteFactoryArenaAtZ(class_3218 level, int z, String schematicFileName, int floorOffset) {
        return pasteArenaAtZ(level, z, schematicFileName, floorOffset, false);
    }

    /**
     * Bounds are inclusive block coordinates, so size adds 1: minX -3 and maxX 4 give a width of
     * 8.
     */
    private record Layout(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        SchematicBounds size() {
            return new SchematicBounds(maxX - minX + 1, maxY - minY + 1, maxZ - minZ + 1);
        }
    }

    /**
     * The result is the union box over all regions. Any region with a zero size component makes
     * the whole layout null, and so does an empty Regions tag, since minX then stays at
     * Integer.MAX_VALUE.
     */
    private static Layout layout(class_2487 root) {
        if (root == null || !root.method_10573("Regions", 10)) return null;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (String regionName : root.method_10562("Regions").method_10541()) {
            class_2487 region = root.method_10562("Regions").method_10562(regionName);
            class_2487 size = region.method_10562("Size");
            if (size.method_10550("x") == 0 || size.method_10550("y") == 0 || size.method_10550("z") == 0) {
                return null;
            }
            RegionBounds bounds = RegionBounds.of(region);
            minX = Math.min(minX, bounds.minX());
            minY = Math.min(minY, bounds.minY());
            minZ = Math.min(minZ, bounds.minZ());
            maxX = Math.max(maxX, bounds.maxX());
            maxY = Math.max(maxY, bounds.maxY());
            maxZ = Math.max(maxZ, bounds.maxZ());
        }
        return minX == Integer.MAX_VALUE ? null : new Layout(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Each call goes through the file cache, so only the first call for a file reads the resource.
     */
    public static SchematicBounds bounds(String schematicFileName) {
        Layout layout = layout(loadLitematicTag(schematicFileName));
        return layout == null ? null : layout.size();
    }

    /**
     * The origin is capped at 100 and lowered when the structure, or its floor plus 2 blocks,
     * would pass the upper limit. For example, with an upper limit of 320, a height of 60 and
     * floorOffset 22: max(60, 24) = 60, 320 - 60 = 260, and min(100, 260) = 100. The result never
     * goes below the level's lower bound, and 100 is used when the file cannot be read.
     */
    public static int originY(class_3218 level, String schematicFileName, int floorOffset) {
        SchematicBounds size = bounds(schematicFileName);
        if (size == null) return 100;
        return Math.max(level.method_31607(), Math.min(100, level.method_31600() - Math.max(size.height(), floorOffset + 2)));
    }

    /**
     * Stand markers come first from a saved template, and otherwise from the bundled file. Each
     * player keeps the stand first chosen for this dimension, Z and file until releaseStudioSpawn
     * runs.
     */
    public static class_2338 studioSpawn(class_3218 level, int z, String schematicFileName, int floorOffset, UUID playerId) {
        List<StudioMarker> studioStands = savedStudioStands(level, schematicFileName);
        if (studioStands == null) studioStands = STUDIO_PLAYER_STANDS.computeIfAbsent(schematicFileName, RaidArenaManager::readStudioPlayerStands);
        // For elite_four only the stands on the lowest marker layer are kept, so players are
        // placed on the bottom level of the structure.
        if (schematicFileName.equals("elite_four.litematic") && !studioStands.isEmpty()) {
            int lowY = studioStands.stream().mapToInt(StudioMarker::y).min().orElse(0);
            studioStands = studioStands.stream().filter(stand -> stand.y() == lowY).toList();
        }
        // With no stands, the player goes to the centre column, 2 blocks above the structure top,
        // or above the floor offset when bounds are unknown.
        if (studioStands.isEmpty()) {
            SchematicBounds size = bounds(schematicFileName);
            int y = originY(level, schematicFileName,
                    floorOffset) + (size == null ? floorOffset + 2 : size.height() + 2);
            return new class_2338(0, y, z);
        }
        String key = level.method_27983().method_29177() + "|" + z + "|" + schematicFileName;
        Map<UUID, StudioMarker> spawnAssignments = STUDIO_SPAWN_ASSIGNMENTS.computeIfAbsent(key, ignored -> new HashMap<>());
        StudioMarker stand = spawnAssignments.get(playerId);
        if (stand == null) {
            // The probe starts at a slot taken from the UUID hash and walks forward, wrapping
            // around, to the first stand no one else holds; once all are taken, players share the
            // starting stand.
            int start = Math.floorMod(playerId.hashCode(), studioStands.size());
            HashSet<StudioMarker> used = new HashSet<>(spawnAssignments.values());
            for (int i = 0; i < studioStands.size(); i++) {
                StudioMarker candidate = studioStands.get((start + i) % studioStands.size());
                if (!used.contains(candidate)) {
                    stand = candidate;
                    break;
                }
            }
            if (stand == null) stand = studioStands.get(start);
            spawnAssignments.put(playerId, stand);
        }
        // The marker Y is relative to the arena origin, and the +1 puts the feet one block above
        // the marker cell.
        class_2338 spawn = new class_2338(stand.x(), originY(level, schematicFileName, floorOffset) + stand.y() + 1, z + stand.z());
        // Subir hasta encontrar dos bloques libres (pies y cabeza)
        for (int i = 0; i < 8; i++) {
            // The climb stops at the first position where both this block and the one above report
            // an empty shape. If none is found in 8 steps, the position 8 blocks above the start
            // is returned anyway.
            if (level.method_8320(spawn).method_26220(level, spawn).method_1110() && level.method_8320(spawn.method_10084()).method_26220(level, spawn.method_10084()).method_1110()) return spawn;
            spawn = spawn.method_10084();
        }
        return spawn;
    }

    /**
     * Value equality lets the used-stand HashSet treat two markers with the same coordinates as
     * the same stand.
     */
    private record StudioMarker(int x, int y, int z) {}

    /**
     * Removes the player from every arena key and drops keys left empty, so the map does not grow
     * with finished arenas.
     */
    public static void releaseStudioSpawn(UUID playerId) {
        Iterator<Map.Entry<String, Map<UUID, StudioMarker>>> elective = STUDIO_SPAWN_ASSIGNMENTS.entrySet().iterator();
        while (elective.hasNext()) {
            Map<UUID, StudioMarker> m = elective.next().getValue();
            m.remove(playerId);
            if (m.isEmpty()) elective.remove();
        }
    }

    /**
     * Returns null when there is no saved template or the template cannot be read, which tells
     * studioSpawn to decode the bundled file. A failed read of the reward positions file falls
     * through to that general path.
     */
    private static List<StudioMarker> savedStudioStands(class_3218 level, String schematicFileName) {
        if (schematicFileName.equals("reward_mythic_legendary.litematic")) {
            Path savedPositions = ArenaTemplateStorage.path(level, "reward_mythic_legendary_positions");
            if (Files.isRegularFile(savedPositions)) {
                try (InputStream in = Files.newInputStream(savedPositions)) {
                    class_2487 root = class_2507.method_10629(in, class_2505.method_53898());
                    class_2499 spawnsTag = root.method_10554("PlayerSpawns", 10);
                    List<StudioMarker> stands = new ArrayList<>();
                    // Spawn entries in the positions file are offsets from this floor Y, computed
                    // with the default offset 22, and from this fixed Z.
                    int floorY = originY(level, schematicFileName, 22), z = 2_020_480;
                    for (int i = 0; i < spawnsTag.size(); i++) {
                        class_2487 spawn = spawnsTag.method_10602(i);
                        int x = spawn.method_10550("X"), y = spawn.method_10550("Y"), zOffset = spawn.method_10550("Z");
                        class_2338 rail = new class_2338(x, floorY + y, z + zOffset);
                        // The marker block saved at each spawn point is replaced with air in the
                        // world; the stand Y is stored one lower so that studioSpawn's +1 lands
                        // back on the saved Y.
                        if (level.method_8320(rail).method_27852(class_2246.field_10205))
                            level.method_8652(rail, class_2246.field_10124.method_9564(), 2);
                        stands.add(new StudioMarker(x, y - 1, zOffset));
                    }
                    class_2487 reward = root.method_10562("RewardMarker");
                    class_2338 rewardRail = new class_2338(reward.method_10550("X"), floorY + reward.method_10550("Y"), z + reward.method_10550("Z"));
                    // The reward marker position gets the same treatment, but only when it holds
                    // this other block type.
                    if (level.method_8320(rewardRail).method_27852(class_2246.field_10234))
                        level.method_8652(rewardRail, class_2246.field_10124.method_9564(), 2);
                    return stands;
                } catch (Exception e) {
                    LOGGER.error("Could not read reward positions", e);
                }
            }
        }
        // Saved templates store a flat Positions array with matching palette Indices, and each
        // position is a packed cell number inside a SizeX by SizeZ footprint.
        Path schematic = ArenaTemplateStorage.path(level, schematicFileName.replace(".litematic", ""));
        if (!Files.isRegularFile(schematic)) return null;
        try (InputStream stream = Files.newInputStream(schematic)) {
            class_2487 root = class_2507.method_10629(stream, class_2505.method_53898());
            int sx = root.method_10550("SizeX");
            int sz = root.method_10550("SizeZ");
            class_2499 palette = root.method_10554("Palette", 10);
            HashSet<Integer> stands = new HashSet<>();
            for (int i = 0; i < palette.size(); i++) {
                if (palette.method_10602(i).method_10558("Name")
                        .equals("cobblemonbattlepositions:player_stand_position")) stands.add(i);
            }
            int[] positions = root.method_10561("Positions");
            int[] indices = root.method_10561("Indices");
            List<StudioMarker> result = new ArrayList<>();
            for (int i = 0; i < positions.length; i++)
                if (stands.contains(indices[i])) {
                    int p = positions[i];
                    // x and z are re-centred and y stays relative to the template bottom. For
                    // example, sx=10, sz=8, p=175 gives x = 5 - 5 = 0, y = 175 / 80 = 2, z = 17 %
                    // 8 - 4 = -3.
                    result.add(new StudioMarker(p % sx - sx / 2, p / (sx * sz), p / sx % sz - sz / 2));
                }
            return result;
        } catch (Exception e) {
            LOGGER.error("Could not read saved Studio positions {}", schematicFileName, e);
            return null;
        }
    }

    /**
     * Gives stand markers in the same centred, origin-relative frame as savedStudioStands. Regions
     * without markers or block data are skipped, and the list is empty if the file fails to load.
     * The returned list cannot be modified, which keeps the copy shared through
     * STUDIO_PLAYER_STANDS intact.
     */
    private static List<StudioMarker> readStudioPlayerStands(String schematicFileName) {
        class_2487 root = loadLitematicTag(schematicFileName);
        Layout layout = layout(root);
        if (root == null || layout == null) return List.of();
        SchematicBounds size = layout.size();
        List<StudioMarker> result = new ArrayList<>();
        for (String regionName : root.method_10562("Regions").method_10541()) {
            class_2487 region = root.method_10562("Regions").method_10562(regionName);
            class_2487 regionSize = region.method_10562("Size");
            int sx = Math.abs(regionSize.method_10550("x"));
            int sy = Math.abs(regionSize.method_10550("y"));
            int sz = Math.abs(regionSize.method_10550("z"));
            if (sx < 1 || sy < 1 || sz < 1 || !region.method_10545("BlockStates")) continue;
            class_2499 palette = region.method_10554("BlockStatePalette", 10);
            HashSet<Integer> markerIndices = new HashSet<>();
            for (int i = 0; i < palette.size(); i++) {
                if ("cobblemonbattlepositions:player_stand_position".equals(palette.method_10602(i).method_10558("Name")))
                    markerIndices.add(i);
            }
            if (markerIndices.isEmpty()) continue;
            // This width matches the pasting code: at least 2 bits, else the base-2 log of the
            // palette size rounded up, so a palette of 5 entries uses 3 bits.
            int bits = Math.max(2, (int) Math.ceil(Math.log(palette.size()) / Math.log(2.0)));
            long[] packed = region.method_10565("BlockStates");
            RegionBounds bounds = RegionBounds.of(region);
            // Region offsets are measured from the union box's minimum corner, with x and z then
            // shifted by half the total size so that this region sits where the paste puts it.
            int offsetX = -size.width() / 2 + bounds.minX() - layout.minX();
            int offsetY = bounds.minY() - layout.minY();
            int offsetZ = -size.depth() / 2 + bounds.minZ() - layout.minZ();
            int volume = sx * sy * sz;
            for (int i = 0; i < volume; i++) {
                if (!markerIndices.contains(decodeBitIndex(packed, bits, i))) continue;
                int x = i % sx;
                int y = i / (sx * sz);
                int z = i / sx % sz;
                result.add(new StudioMarker(offsetX + x, offsetY + y, offsetZ + z));
            }
        }
        return List.copyOf(result);
    }

    /** Reads the battle position markers stored in the bundled litematic. */
    static RaidBattlePositions bundledBattlePositions(class_3218 level, String schematicFileName, int z) {
        // Unlike the stand lists, these positions are absolute world coordinates. Y uses originY
        // with the default offset 22 and Z is added, so the result depends on the level and Z
        // passed in. A missing file gives three empty lists.
        class_2487 root = loadLitematicTag(schematicFileName);
        Layout layout = layout(root);
        if (root == null || layout == null) return new RaidBattlePositions(List.of(), List.of(), List.of());
        SchematicBounds size = layout.size();
        List<class_2338> players = new ArrayList<>(), allies = new ArrayList<>(), enemies = new ArrayList<>();
        for (String regionName : root.method_10562("Regions").method_10541()) {
            class_2487 region = root.method_10562("Regions").method_10562(regionName);
            class_2487 regionSize = region.method_10562("Size");
            int sx = Math.abs(regionSize.method_10550("x"));
            int sy = Math.abs(regionSize.method_10550("y"));
            int sz = Math.abs(regionSize.method_10550("z"));
            if (sx < 1 || sy < 1 || sz < 1 || !region.method_10545("BlockStates")) continue;
            class_2499 palette = region.method_10554("BlockStatePalette", 10);
            // Maps palette indices to one of the three shared lists, so markers from every region
            // collect into the same three results.
            Map<Integer, List<class_2338>> groups = new HashMap<>();
            for (int i = 0; i < palette.size(); i++) {
                switch (palette.method_10602(i).method_10558("Name")) {
                    case "cobblemonbattlepositions:player_stand_position" -> groups.put(i, players);
                    case "cobblemonbattlepositions:player_pokemon_position" -> groups.put(i, allies);
                    case "cobblemonbattlepositions:trainer_pokemon_position" -> groups.put(i, enemies);
                    default -> {}
                }
            }
            if (groups.isEmpty()) continue;
            int bits = Math.max(2, (int) Math.ceil(Math.log(palette.size()) / Math.log(2.0)));
            long[] packed = region.method_10565("BlockStates");
            RegionBounds bounds = RegionBounds.of(region);
            int offsetX = -size.width() / 2 + bounds.minX() - layout.minX();
            int offsetY = bounds.minY() - layout.minY();
            int offsetZ = -size.depth() / 2 + bounds.minZ() - layout.minZ();
            int volume = sx * sy * sz;
            for (int i = 0; i < volume; i++) {
                List<class_2338> target = groups.get(decodeBitIndex(packed, bits, i));
                if (target == null) continue;
                // Cells are stored x fastest, then z, then y. For example, with sx=4 and sz=3,
                // cell 17 is x=1, z=1 and y=1.
                int x = i % sx, y = i / (sx * sz), localZ = i / sx % sz;
                target.add(new class_2338(offsetX + x, originY(level, schematicFileName, 22) + offsetY + y,
                        z + offsetZ + localZ));
            }
        }
        return new RaidBattlePositions(List.copyOf(players), List.copyOf(allies), List.copyOf(enemies));
    }

    /**
     * On any load, size or height failure the result is 100, so callers cannot tell a failure from
     * a real floor Y by the value alone. On success the result is origin Y plus floorOffset plus
     * 1.
     */
    private static int pasteArenaAtZ(class_3218 level, int z, String schematicFileName, int floorOffset, boolean useTemplateCache) {
        if (level == null) return 100;
        int y = originY(level, schematicFileName, floorOffset);
        class_2487 root = loadLitematicTag(schematicFileName);
        if (root == null || !root.method_10573("Regions", 10)) {
            LOGGER.warn("No se pudo cargar la arena {} en Z={}", schematicFileName, z);
            return 100; // Fallo, retorna Y base
        }

        SchematicBounds bounds = bounds(schematicFileName);
        if (bounds == null || y + bounds.height() > level.method_31600()) {
            LOGGER.error("Arena {} exceeds world height", schematicFileName);
            return 100;
        }
        int floorY = y + floorOffset + 1;
        String cacheName = schematicFileName.replace(".litematic", "");
        // A template that exists is applied in full, and none of the bundled decode below runs.
        if (useTemplateCache && ArenaTemplateStorage.exists(level, cacheName)) {
            class_2338 origin = new class_2338(-bounds.width() / 2, y, z - bounds.depth() / 2);
            return ArenaTemplateStorage.apply(level, cacheName, origin) ? floorY : 100;
        }

        class_2487 regions = root.method_10562("Regions");
        Layout layout = layout(root);
        for (String regionName : regions.method_10541()) {
            class_2487 region = regions.method_10562(regionName);

            // Tamaño de la subrregión
            class_2487 sizeTag = region.method_10562("Size");
            // Sizes are read signed and only their absolute values are used for cell counts; the
            // signed values feed nothing else here.
            int sx = sizeTag.method_10550("x");
            int sy = sizeTag.method_10550("y");
            int sz = sizeTag.method_10550("z");
            int absX = Math.abs(sx);
            int absY = Math.abs(sy);
            int absZ = Math.abs(sz);

            // Calcular el desplazamiento normalizando por la caja real de todas las regiones,
            // para que el schematic quede centrado alrededor de x=0, z=baseZ con el origen
            // en la Y calculada por originY.
            RegionBounds regionBounds = RegionBounds.of(region);
            int offsetX = -bounds.width() / 2 + regionBounds.minX() - layout.minX();
            int offsetY = y + regionBounds.minY() - layout.minY();
            int offsetZ = z - bounds.depth() / 2 + regionBounds.minZ() - layout.minZ();

            // Cargar Block State Palette
            class_2499 palette = region.method_10554("BlockStatePalette", 10);
            class_2680[] paletteStates = new class_2680[palette.size()];
            for (int i = 0; i < palette.size(); i++) {
                paletteStates[i] = parsePaletteEntry(palette.method_10602(i));
            }

            // Decodificar los Bloques (Bit-packing estilo Litematica)
            if (region.method_10545("BlockStates")) {
                long[] blockStates = region.method_10565("BlockStates");
                // This must use the same bit width that decodeBitIndex is given, or every index
                // after the first would be read from the wrong bits.
                int bitsPerBlock = Math.max(2, (int) Math.ceil(Math.log(paletteStates.length) / Math.log(2)));
                
                int totalBlocks = absX * absY * absZ;
                for (int i = 0; i < totalBlocks; i++) {
                    int paletteIndex = decodeBitIndex(blockStates, bitsPerBlock, i);
                    // Out-of-range indices are skipped instead of throwing, so stray bits in the
                    // packed data do not stop the paste.
                    if (paletteIndex < 0 || paletteIndex >= paletteStates.length) continue;
                    
                    class_2680 state = paletteStates[paletteIndex];
                    if (state.method_26215()) continue; // Sin pegar bloques aire

                    int localX = i % absX;
                    int tmp = i / absX;
                    int localZ = tmp % absZ;
                    int localY = tmp / absZ;

                    int worldX = offsetX + localX;
                    int worldY = offsetY + localY;
                    int worldZ = offsetZ + localZ;

                    // Blocks outside the level's height range are dropped one by one rather than
                    // failing the whole paste.
                    if (worldY >= level.method_31607() && worldY < level.method_31600()) {
                        level.method_8652(new class_2338(worldX, worldY, worldZ), state, 2);
                    }
                }

                // Cargar Block Entities (carteles, baúles, etc.)
                class_2499 tileEntities = region.method_10554("TileEntities", 10);
                // Block entity data is loaded only after every block of the region is placed,
                // because it needs the block entity that the pasted block created; entries with no
                // block entity there are skipped.
                for (int i = 0; i < tileEntities.size(); i++) {
                    class_2487 tileTag = tileEntities.method_10602(i).method_10553();
                    class_2338 relPos = new class_2338(
                        offsetX + tileTag.method_10550("x"),
                        offsetY + tileTag.method_10550("y"),
                        offsetZ + tileTag.method_10550("z")
                    );
                    class_2586 blockEntity = level.method_8321(relPos);
                    if (blockEntity != null) {
                        // Las coordenadas guardadas en el tag son relativas al schematic;
                        // se sobreescriben con la posición real en el mundo.
                        tileTag.method_10569("x", relPos.method_10263());
                        tileTag.method_10569("y", relPos.method_10264());
                        tileTag.method_10569("z", relPos.method_10260());
                        
                        try {
                            // A failed load is logged and the remaining block entities are still
                            // processed.
                            blockEntity.method_58690(tileTag, level.method_30349());
                            blockEntity.method_5431(); // Marcar como sucio para guardar
                        } catch (Exception e) {
                            LOGGER.warn("Could not load block entity at {} from {}", relPos, schematicFileName, e);
                        }
                    }
                }
            }
        }

        LOGGER.info("Arena {} generada exitosamente en Z={} a nivel Y={}", schematicFileName, z, floorY);
        return floorY;
    }

    /**
     * Holds one queued paste and its progress. regionIndex is the region being placed and cursor
     * is the next cell inside it, so work resumes exactly where the last tick stopped.
     */
    private static final class AsyncPaste {
        final class_3218 level;
        final int baseZ;
        final int originY;
        final int floorY;
        final java.util.function.IntConsumer completion;
        final List<Region> regions;
        int regionIndex, cursor;

        /**
         * Only create builds instances; the region list is fixed once the paste is queued.
         */
        private AsyncPaste(class_3218 level, int baseZ, int originY, int floorY,
                java.util.function.IntConsumer completion, List<Region> regions) {
            this.level = level;
            this.baseZ = baseZ;
            this.originY = originY;
            this.floorY = floorY;
            this.completion = completion;
            this.regions = regions;
        }

        /**
         * Unlike the synchronous paste, any region that is empty or has no block data rejects the
         * whole paste with null. Palettes and offsets are resolved here once, so each tick only
         * decodes and places blocks.
         */
        static AsyncPaste create(class_3218 level, int baseZ, int originY, int floorY,
                String schematicFileName, java.util.function.IntConsumer completion) {
            class_2487 root = loadLitematicTag(schematicFileName);
            if (root == null || !root.method_10573("Regions", 10)) return null;
            Layout layout = layout(root);
            if (layout == null) return null;
            SchematicBounds bounds = layout.size();
            List<Region> regions = new ArrayList<>();
            for (String regionName : root.method_10562("Regions").method_10541()) {
                class_2487 region = root.method_10562("Regions").method_10562(regionName);
                class_2487 size = region.method_10562("Size");
                int sx = size.method_10550("x"), sy = size.method_10550("y"), sz = size.method_10550("z");
                sx = Math.abs(sx);
                sy = Math.abs(sy);
                sz = Math.abs(sz);
                if (sx < 1 || sy < 1 || sz < 1 || !region.method_10545("BlockStates")) return null;
                class_2499 paletteTag = region.method_10554("BlockStatePalette", 10);
                class_2680[] palette = new class_2680[paletteTag.size()];
                for (int i = 0; i < palette.length; i++) palette[i] = parsePaletteEntry(paletteTag.method_10602(i));
                int bits = Math.max(2, (int) Math.ceil(Math.log(palette.length) / Math.log(2)));
                RegionBounds regionBounds = RegionBounds.of(region);
                int offsetX = -bounds.width() / 2 + regionBounds.minX() - layout.minX();
                int offsetY = originY + regionBounds.minY() - layout.minY();
                int offsetZ = baseZ - bounds.depth() / 2 + regionBounds.minZ() - layout.minZ();
                regions.add(new Region(sx, sy, sz, offsetX, offsetY, offsetZ, bits,
                        region.method_10565("BlockStates"), palette,
                        region.method_10554("TileEntities", 10)));
            }
            return new AsyncPaste(level, baseZ, originY, floorY, completion, regions);
        }

        /**
         * Each call works until one of three limits is reached: 2 ms, 262144 scanned cells or 2048
         * placed blocks. It returns false to be called again next tick and true after the
         * completion has received the floor Y.
         */
        boolean step() {
            long deadline = System.nanoTime() + 2_000_000L; // 2 ms por tick de servidor
            int scanBudget = 262_144;
            int placeBudget = 2_048;
            class_2338.class_2339 pos = new class_2338.class_2339();
            while (regionIndex < regions.size() && scanBudget > 0 && placeBudget > 0) {
                Region r = regions.get(regionIndex);
                int total = r.sx * r.sy * r.sz;
                while (cursor < total && scanBudget > 0 && placeBudget > 0) {
                    // The clock is read only when scanBudget is a multiple of 256, which also
                    // happens on the first cell, so System.nanoTime runs at most once per 256
                    // cells.
                    if ((scanBudget & 255) == 0 && System.nanoTime() >= deadline) return false;
                    int paletteIndex = decodeBitIndex(r.packed, r.bits, cursor);
                    if (paletteIndex >= 0 && paletteIndex < r.palette.length) {
                        class_2680 state = r.palette[paletteIndex];
                        if (!state.method_26215()) {
                            // Uses the same x, then z, then y cell order as the synchronous
                            // decoder, starting from the offsets worked out in create.
                            int x = cursor % r.sx, y = cursor / (r.sx * r.sz), z = cursor / r.sx % r.sz;
                            pos.method_10103(r.startX + x, r.startY + y, r.startZ + z);
                            // Flag 2: notificar a los clientes sin actualizar a los vecinos
                            level.method_8652(pos, state, 2);
                            placeBudget--;
                        }
                    }
                    cursor++;
                    scanBudget--;
                }
                // A region's block entities are loaded only once all of its cells are done, so
                // they never meet a block that has not been placed yet.
                if (cursor < total) return false;
                for (int i = 0; i < r.blockEntities.size(); i++) {
                    class_2487 tag = r.blockEntities.method_10602(i).method_10553();
                    class_2338 relative = new class_2338(r.startX + tag.method_10550("x"),
                            r.startY + tag.method_10550("y"), r.startZ + tag.method_10550("z"));
                    class_2586 blockEntity = level.method_8321(relative);
                    if (blockEntity != null) {
                        tag.method_10569("x", relative.method_10263());
                        tag.method_10569("y", relative.method_10264());
                        tag.method_10569("z", relative.method_10260());
                        blockEntity.method_58690(tag, level.method_30349());
                        blockEntity.method_5431();
                    }
                }
                // Moving to the next region resets cursor to 0; if a budget has run out, the outer
                // loop stops and the next tick starts that region.
                regionIndex++;
                cursor = 0;
            }
            if (regionIndex < regions.size()) return false;
            completion.accept(floorY);
            return true;
        }

        /**
         * startX, startY and startZ are the world coordinates of the region's cell 0, and they
         * already include the centring and origin Y.
         */
        private record Region(int sx, int sy, int sz, int startX, int startY, int startZ,
                int bits, long[] packed, class_2680[] palette, class_2499 blockEntities) {}
    }

    /**
     * Decodifica un índice de la paleta leyendo los bits crudos del tensor comprimido de Litematica.
     * Un valor puede cruzar el límite entre dos longs consecutivos; en ese caso se combinan sus partes.
     */
    private static int decodeBitIndex(long[] blocks, int bitsPerBlock, int index) {
        // For example, with 5 bits per value, index 12 starts at bit 60, so startLong is 0 and
        // startOffset is 60. Since 60 + 5 > 64, 4 bits come from the first long and 1 from the
        // second.
        long bitIndex = (long) index * bitsPerBlock;
        int startLong = (int) (bitIndex >> 6); // equivalente a bitIndex / 64
        int startOffset = (int) (bitIndex & 63L); // equivalente a bitIndex % 64

        // Reading past the array gives index 0 instead of throwing, and a value that needs a
        // missing second long does the same.
        if (startLong >= blocks.length) return 0;

        if (startOffset + bitsPerBlock <= 64) {
            // El valor cabe completamente en el mismo long
            return (int) ((blocks[startLong] >>> startOffset) & ((1L << bitsPerBlock) - 1L));
        } else {
            // El valor atraviesa dos longs consecutivos
            if (startLong + 1 >= blocks.length) return 0;
            int bitsInFirst = 64 - startOffset;
            int bitsInSecond = bitsPerBlock - bitsInFirst;

            long valInFirst = (blocks[startLong] >>> startOffset) & ((1L << bitsInFirst) - 1L);
            long valInSecond = (blocks[startLong + 1] & ((1L << bitsInSecond) - 1L)) << bitsInFirst;
            return (int) (valInFirst | valInSecond);
        }
    }

    /**
     * Convierte una entrada compuesta de la paleta del schematic (con sus propiedades opcionales)
     * en un estado de bloque (class_2680). Lava becomes magma, so no pasted arena has lava.
     */
    private static class_2680 parsePaletteEntry(class_2487 tag) {
        // Names that do not parse or are not registered become air, so the paste goes on with a
        // gap instead of failing.
        String nameStr = tag.method_10558("Name");
        class_2960 id = class_2960.method_12829(nameStr);
        if (id == null || !class_7923.field_41175.method_10250(id)) {
            return class_2246.field_10124.method_9564(); // Aire por defecto
        }

        class_2248 block = class_7923.field_41175.method_10223(id);
        if (block == class_2246.field_10164) {
            return class_2246.field_10092.method_9564();
        }
        class_2680 state = block.method_9564();

        // Cargar propiedades si existen
        if (tag.method_10573("Properties", 10)) {
            class_2487 props = tag.method_10562("Properties");
            for (String propKey : props.method_10541()) {
                // Properties are matched by name against the block's own definitions. Unknown
                // names and values that do not parse are skipped, and those properties keep their
                // default values.
                class_2769<?> property = block.method_9595().method_11663(propKey);
                if (property != null) {
                    String valStr = props.method_10558(propKey);
                    Optional<?> parsedVal = property.method_11900(valStr);
                    if (parsedVal.isPresent()) {
                        state = setPropertyHelper(state, property, parsedVal.get());
                    }
                }
            }
        }

        return state;
    }

    /**
     * The value came from this same property's parser, so the unchecked cast only satisfies the
     * generic bound that the state setter needs.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> class_2680 setPropertyHelper(class_2680 state, class_2769<T> prop, Object val) {
        return state.method_11657(prop, (T) val);
    }

    /**
     * Only successful loads are cached, so a missing or broken file is looked up and logged again
     * on every call. The map is not synchronised, so calls are expected from one thread.
     */
    private static class_2487 loadLitematicTag(String filename) {
        if (CACHED_LITEMATICS.containsKey(filename)) {
            return CACHED_LITEMATICS.get(filename);
        }

        String resourcePath = "/assets/cobble_go_odyssey/arenas/" + filename;
        try (InputStream in = RaidArenaManager.class.getResourceAsStream(resourcePath)) {
            if (in == null) {
                LOGGER.error("No se encontró el recurso Litematica en: {}", resourcePath);
                return null;
            }
            class_2487 tag = class_2507.method_10629(in, class_2505.method_53898());
            CACHED_LITEMATICS.put(filename, tag);
            return tag;
        } catch (Exception e) {
            LOGGER.error("Error al leer archivo Litematica {}: {}", filename, e.getMessage());
            return null;
        }
    }

    /**
     * Limpia todas las entidades no jugadoras en las cercanías del cuadrante de raid
     */
    public static void clearGymRaidEntities(class_3218 level, double baseZ) {
        // Entities are collected first and removed afterwards, so the loaded-entity iteration is
        // never changed while it runs.
        if (level == null) return;
        List<class_1297> toRemove = new ArrayList<>();
        // Iteramos sobre todas las entidades cargadas en el mundo
        level.method_27909().forEach(ent -> {
            if (ent != null && !(ent instanceof class_3222)) {
                toRemove.add(ent);
            }
        });

        // Eliminamos las que estén a menos de 90 bloques de (0.5, 125, baseZ + 0.5)
        for (class_1297 ent : toRemove) {
            // The distance is squared and compared with 90 * 90 = 8100 around a fixed point at Y
            // 125, so the check does not depend on where the arena's floor is.
            double squaredDistance = ent.method_5649(0.5, 125.0, baseZ + 0.5);
            if (squaredDistance < 90.0 * 90.0) {
                ent.method_31472();
            }
        }
    }

    /**
     * Une al jugador al lobby de raid del gimnasio.
     */
    public static boolean enterGymRaid(class_3222 player, OdysseyGymBlockEntity gym) {
        // Raid entry is handled fully by the lobby manager; no arena is pasted here.
        return GymRaidLobbyManager.joinLobby(player, gym);
    }

    /**
     * Crea físicamente a la entidad oficial de Cobblemon desde su API.
     */
    private static class_1297 spawnRaidBoss(class_3218 level, String speciesId, int tier, boolean isBoss, double baseZ, int floorY) {
        // Cobblemon is reached only through reflection, so any missing class or method, or any
        // failure, is logged and gives null instead of a crash. Bosses and tier 5 and above are
        // level 70; other tier 3 Pokémon are level 50 and the rest are level 25. Scale is 1.8 for
        // bosses and 1.5 for tier 5 and above, and a scale failure is ignored. The entity is
        // placed at the arena centre on the floor Y, with its rotations set to -90 and no
        // velocity.
        try {
            Class<?> propsClass = Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonProperties");
            Object propsInstance = propsClass.getDeclaredConstructor().newInstance();

            // Configurar las propiedades
            propsClass.getMethod("setSpecies", String.class).invoke(propsInstance, speciesId.toLowerCase());
            
            // Nivel escalado según el tier (si no es un jefe)
            int levelVal = tier < 5 && !isBoss ? (tier == 3 ? 50 : 25) : 70;
            propsClass.getMethod("setLevel", Integer.class).invoke(propsInstance, levelVal);

            try {
                // Intentar setear un escalado gigante si está disponible
                if (isBoss) {
                    propsClass.getMethod("setScaleModifier", Float.class).invoke(propsInstance, 1.8F);
                } else if (tier >= 5) {
                    propsClass.getMethod("setScaleModifier", Float.class).invoke(propsInstance, 1.5F);
                }
            } catch (Throwable ignored) {}

            // Crear la entidad
            Method createMethod = propsClass.getMethod("createEntity", class_1937.class);
            class_1297 boss = (class_1297) createMethod.invoke(propsInstance, level);
            if (boss == null) return null;

            // Posición y orientación fijas en el centro de la arena
            boss.method_5814(0.5, floorY, baseZ + 0.5);
            boss.method_36456(-90.0F);
            boss.method_5847(-90.0F);
            boss.method_5636(-90.0F);
            boss.method_36457(0.0F);
            boss.method_18800(0.0, 0.0, 0.0);
            
            if (boss instanceof class_1308 mob) {
                mob.method_5977(true);
            }

            level.method_8649(boss);
            return boss;
        } catch (Throwable t) {
            LOGGER.warn("No se pudo spawnear el jefe de incursión con Cobblemon: {}", t.getMessage());
            return null;
        }
    }
}

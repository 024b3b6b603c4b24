/*
 * Loads a Sponge schematic from the mod's resources once, into a shared palette and block array.
 * It then pastes that schematic for each arena slot into the catch dimension, or into the MAX
 * arena dimension when the catch dimension is absent, and sets an exit portal block beside it.
 * Slot positions combine ArenaSlotLayout.baseZ with the fixed offsets here. X depends on the
 * dimension: 0 in the catch dimension and 10000 elsewhere. Slots known to be present are
 * remembered as dimension:slot keys until the server stops, so the ensure methods skip them
 * without touching the world.
 */
package com.renmerix.powerspot;

import com.renmerix.arena.ArenaTemplateStorage;
import com.renmerix.core.RenmeRix;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Schematic and geometry configuration for the Pokéball Capture Zone in MAX Battles.
 * Uses a Sponge Schematic (.schem) for the physical geometry and provides the
 * boss, player and exit portal positions for each arena slot.
 */
public final class CatchZoneSchematicManager {

    /**
     * Dedicated catch-zone dimension.
     * If this dimension is unavailable, we fall back to the MAX arena dimension.
     */
    public static final class_5321<class_1937> CATCH_DIMENSION_KEY = class_5321.method_29179(
            class_5321.method_29180(class_2960.method_60655("minecraft", "dimension")),
            class_2960.method_60655("cobble_go_odyssey", "max_catch_zone")
    );

    /**
     * Classpath resource read by loadSchematic. If it is missing, an error is logged and the
     * schematic stays unloaded.
     */
    public static final String SCHEMATIC_PATH = "/assets/cobble_go_odyssey/schematics/pokemon-pokeball-converted.schem";

    /**
     * Y of the schematic's lowest layer for every slot. Adding the +40 Y exit portal offset used
     * in pasteAt gives the portal's Y of 125.
     */
    public static final int CATCH_ORIGIN_Y = 85;

    // Z offset of the schematic origin relative to the slot's base Z.
    public static final int CATCH_ORIGIN_Z_OFFSET = -22;

    // ── Boss spawn ──
    public static final double BOSS_X        = 29.5;   // originX + 29.5
    /**
     * This Y is absolute, not an offset from CATCH_ORIGIN_Y: 125 is 40 above the origin at 85.
     */
    public static final double BOSS_Y        = 125.0;
    public static final double BOSS_Z_OFFSET = 3.0;    // baseZ + 3

    // ── Player spawn ──
    public static final double PLAYER_X_BASE = 27.0;   // originX + 27
    public static final double PLAYER_Y      = 125.0;
    public static final double PLAYER_Z_OFFSET = 8.0;  // baseZ + 8

    // ── Exit portal ──
    public static final int EXIT_PORTAL_X = 29;   // originX + 29
    public static final int EXIT_PORTAL_Y = 125;
    public static final int EXIT_PORTAL_Z_OFFSET = 13; // baseZ + 13

    /**
     * Shared schematic state, filled by loadSchematic. loaded becomes true only when width, height
     * and length are positive and BlockData is non-empty. It stays false after any failure, so a
     * later call retries the load.
     */
    private static boolean loaded = false;
    private static short width = 0;
    private static short height = 0;
    private static short length = 0;
    /**
     * Indexed by palette id. An entry stays null when its palette key could not be resolved, and
     * pasteAt skips null entries.
     */
    private static class_2680[] paletteStates = null;
    private static byte[] blockData = null;
    /**
     * A key is the dimension id plus ':' plus the slot, e.g. cobble_go_odyssey:max_catch_zone:2.
     * The set is synchronized because isCatchZonePasted reads and adds to it outside the class
     * lock.
     */
    private static final Set<String> PASTED_KEYS = Collections.synchronizedSet(new HashSet<>());

    static {
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> PASTED_KEYS.clear());
    }

    private CatchZoneSchematicManager() {}

    /**
     * Parses the text with the property's own parser and applies the result. A value the property
     * rejects returns the state unchanged instead of failing.
     */
    private static <T extends Comparable<T>> class_2680 withProperty(class_2680 state, class_2769<T> property, String value) {
        return property.method_11900(value).map(v -> state.method_11657(property, v)).orElse(state);
    }

    /**
     * Returns null for a null server, or when neither the catch level nor the arena level is
     * found.
     */
    public static class_3218 getCatchLevel(MinecraftServer server) {
        if (server == null) return null;
        class_3218 catchLevel = server.method_3847(CATCH_DIMENSION_KEY);
        if (catchLevel != null) return catchLevel;
        return server.method_3847(MaxBattleArenaManager.ARENA_DIMENSION_KEY);
    }

    /**
     * X offset for a given dimension:
     * the dedicated catch dimension → 0, any other dimension → 10000.
     */
    public static int getOriginX(class_3218 level) {
        // A null level is treated like a non-catch dimension and gets 10000.
        if (level == null) return 10000;
        return level.method_27983().equals(CATCH_DIMENSION_KEY) ? 0 : 10000;
    }

    /** X of the boss spawn block center. */
    public static double getBossX(class_3218 level) { return getOriginX(level) + BOSS_X; }

    /** X of the player base spawn position. */
    public static double getPlayerBaseX(class_3218 level) { return getOriginX(level) + PLAYER_X_BASE; }

    /** X of the exit portal block. */
    public static int getExitPortalX(class_3218 level) { return getOriginX(level) + EXIT_PORTAL_X; }

    /**
     * Synchronized, so concurrent first calls parse the resource only once. After a successful
     * load, every call returns true without reading the resource again.
     */
    public static synchronized boolean loadSchematic() {
        if (loaded) {
            return true;
        }

        try (InputStream stream = CatchZoneSchematicManager.class.getResourceAsStream(SCHEMATIC_PATH)) {
            if (stream == null) {
                RenmeRix.LOGGER.error("Cobble GO Odyssey: No se encontró el schematic de captura en {}", SCHEMATIC_PATH);
                return false;
            }

            // The tag names read below (Width, Height, Length, Palette and BlockData) follow the
            // Sponge schematic layout.
            class_2487 nbt = class_2507.method_10629(stream, class_2505.method_53898());
            width = nbt.method_10568("Width");
            height = nbt.method_10568("Height");
            length = nbt.method_10568("Length");

            class_2487 palette = nbt.method_10562("Palette");
            int paletteSize = palette.method_10546();
            // Sized to the entry count plus one, so indices 0 to paletteSize fit. Any index
            // outside that range is dropped at the bounds check below.
            paletteStates = new class_2680[paletteSize + 1];

            for (String key : palette.method_10541()) {
                int index = palette.method_10550(key);
                class_2680 state = null;
                try {
                    // Example: the key minecraft:oak_stairs[facing=north,half=top] splits into the
                    // id minecraft:oak_stairs and the property text facing=north,half=top.
                    int bracket = key.indexOf('[');
                    String id = bracket >= 0 ? key.substring(0, bracket) : key;
                    class_2248 block = class_7923.field_41175.method_10223(class_2960.method_60654(id));
                    // Unknown ids and air both map to air's default state, which pasteAt skips, so
                    // such entries never overwrite world blocks.
                    state = (block != null && block != class_2246.field_10124) ? block.method_9564() : class_2246.field_10124.method_9564();
                    if (bracket >= 0) {
                        String props = key.substring(bracket + 1, key.endsWith("]") ? key.length() - 1 : key.length());
                        for (String pair : props.split(",")) {
                            int eq = pair.indexOf('=');
                            // Pairs with nothing before '=' are skipped. Names that the block does
                            // not have give a null property and are ignored.
                            if (eq <= 0) continue;
                            class_2769<?> property = state.method_26204().method_9595().method_11663(pair.substring(0, eq).trim());
                            if (property != null) state = withProperty(state, property, pair.substring(eq + 1).trim());
                        }
                    }
                } catch (Throwable ignored) {
                    // Unknown or invalid block ids stay unmapped
                }

                // If an exception is thrown, state keeps whatever was set before it: null if the
                // id lookup itself failed, or a partly configured state if property parsing
                // failed.
                if (index >= 0 && index < paletteStates.length) {
                    paletteStates[index] = state;
                }
            }

            blockData = nbt.method_10547("BlockData");
            // Width, height and length are already overwritten here even when this check fails.
            // They are only read after loaded is true.
            loaded = width > 0 && height > 0 && length > 0 && blockData != null && blockData.length > 0;
            if (loaded) {
                RenmeRix.LOGGER.info(
                        "Cobble GO Odyssey: Schematic de Zona de Captura cargado ({}x{}x{}, {} bloques, paleta={})",
                        width, height, length, blockData.length, paletteSize);
            }
            return loaded;
        } catch (Throwable ex) {
            RenmeRix.LOGGER.error("Cobble GO Odyssey: Error cargando schematic de captura: {}", ex.getMessage(), ex);
            return false;
        }
    }

    // ==========================================
    // Catch Zone Presence Check / Guarantee
    // ==========================================

    /**
     * Check if the Pokéball capture zone schematic has already been pasted in the world
     * by looking for a known block of the schematic. Positive results are cached per
     * dimension and slot.
     */
    public static boolean isCatchZonePasted(class_3218 level, int slot) {
        if (level == null) return false;
        // Only a positive probe is cached, so a slot found empty is probed again on every call.
        String key = level.method_27983().method_29177().toString() + ":" + slot;
        if (PASTED_KEYS.contains(key)) {
            return true;
        }

        int originX = getOriginX(level);
        int originY = CATCH_ORIGIN_Y;
        int originZ = (int) ArenaSlotLayout.baseZ(slot) + CATCH_ORIGIN_Z_OFFSET;

        // Probes one schematic block at offset (29, 39, 25) from the slot origin. For example,
        // slot 1 in the catch dimension checks (29, 124, 1027), because originZ is 1024 - 22 =
        // 1002.
        class_2338 pos = new class_2338(originX + 29, originY + 39, originZ + 25);
        boolean pasted = level.method_8320(pos).method_27852(class_2246.field_10014);
        if (pasted) PASTED_KEYS.add(key);
        return pasted;
    }

    /**
     * If the Pokéball capture zone schematic is missing, paste it.
     */
    public static void ensureCatchZonePasted(class_3218 level, int slot) {
        if (level == null) return;
        // A failed paste adds no key, so a later ensure call attempts the paste again.
        if (!isCatchZonePasted(level, slot)) {
            pasteCatchZone(level, slot);
        }
    }

    public static void ensureAllCatchZonesPasted(class_3218 level) {
        if (level == null) return;
        // Slots 0 to 3, matching the four slots listed in ArenaSlotLayout.
        for (int s = 0; s < 4; s++) {
            ensureCatchZonePasted(level, s);
        }
    }

    /**
     * Pastes the schematic at the slot's origin (Y=85) and places the exit portal.
     */
    public static synchronized boolean pasteCatchZone(class_3218 level, int slot) {
        if (level == null) return false;
        if (!loadSchematic()) return false;

        int originX = getOriginX(level);
        int originY = CATCH_ORIGIN_Y;
        // Example: slot 2 in the arena dimension gives the origin (10000, 85, 2026), since baseZ
        // is 2048 and the offset is -22.
        int originZ = (int) ArenaSlotLayout.baseZ(slot) + CATCH_ORIGIN_Z_OFFSET;

        if (!pasteAt(level, new class_2338(originX, originY, originZ))) return false;

        // Also place the exit portal
        class_2338 exitPos = new class_2338(originX + EXIT_PORTAL_X, EXIT_PORTAL_Y, (int) ArenaSlotLayout.baseZ(slot) + EXIT_PORTAL_Z_OFFSET);
        // This is the same block pasteAt already set: baseZ + 13 equals originZ + 35, and Y 125
        // equals 85 + 40.
        level.method_8501(exitPos, class_2246.field_23152.method_9564());

        // The key is recorded only after a successful paste, so the next isCatchZonePasted call
        // skips the world probe.
        String key = level.method_27983().method_29177().toString() + ":" + slot;
        PASTED_KEYS.add(key);
        return true;
    }

    /**
     * Each getter loads the schematic first and reports 0 when it cannot be loaded.
     */
    public static int getWidth() { return loadSchematic() ? width : 0; }
    public static int getHeight() { return loadSchematic() ? height : 0; }
    public static int getLength() { return loadSchematic() ? length : 0; }

    public static synchronized boolean pasteAt(class_3218 level, class_2338 origin) {
        if (level == null || origin == null) return false;
        if (!loadSchematic()) return false;

        RenmeRix.LOGGER.info("Cobble GO Odyssey: Desplegando Zona de Captura Pokéball para Slot {} en dim {} ({}, {}, {})...",
                "studio/raid", level.method_27983().method_29177(), origin.method_10263(), origin.method_10264(), origin.method_10260());

        class_2338.class_2339 cursor = new class_2338.class_2339();
        int placed = 0;

        // Blocks are stored with x varying fastest, then z, then y. With width 10 and length 20,
        // the block at x=3, z=2, y=1 is at index (1*20+2)*10+3 = 223.
        for (int y = 0; y < height; y++) {
            for (int z = 0; z < length; z++) {
                for (int x = 0; x < width; x++) {
                    int index = (y * length + z) * width + x;
                    if (index < 0 || index >= blockData.length) continue;

                    // Each byte is read as an unsigned palette index from 0 to 255. Indices past
                    // the palette array are skipped.
                    int paletteIndex = blockData[index] & 0xFF;
                    if (paletteIndex >= paletteStates.length) continue;

                    class_2680 state = paletteStates[paletteIndex];
                    // Null and air entries are skipped, so air in the schematic leaves the
                    // existing world blocks in place.
                    if (state == null || state.method_26215()) continue;

                    // One mutable cursor is reused for every block instead of allocating a
                    // position per block.
                    cursor.method_10103(origin.method_10263() + x, origin.method_10264() + y, origin.method_10260() + z);
                    level.method_8652(cursor, state, 2);
                    placed++;
                }
            }
        }

        // Place the exit portal block relative to the schematic origin
        class_2338 exitPos = origin.method_10069(29, 40, 35);
        // The offset (29, 40, 35) from a slot origin equals EXIT_PORTAL_X, Y 125 and baseZ + 13.
        level.method_8501(exitPos, class_2246.field_23152.method_9564());

        RenmeRix.LOGGER.info("Cobble GO Odyssey: Zona de Captura Pokéball desplegada con éxito ({} bloques colocados)", placed);
        // Returns true even when zero blocks were placed.
        return true;
    }

    public static void applySavedTemplateToSlot(class_3218 level, int slot) {
        if (level == null) return;

        // Applies a stored template named max_catch_zone at the same slot origin pasteCatchZone
        // uses, instead of the schematic. The exit portal is placed only when applying succeeds.
        // Nothing is added to PASTED_KEYS here.
        if (ArenaTemplateStorage.exists(level, "max_catch_zone")) {
            class_2338 origin = new class_2338(getOriginX(level), CATCH_ORIGIN_Y, (int) ArenaSlotLayout.baseZ(slot) + CATCH_ORIGIN_Z_OFFSET);
            if (ArenaTemplateStorage.apply(level, "max_catch_zone", origin)) {
                // Also place the exit portal correctly for this slot
                class_2338 exitPos = new class_2338(origin.method_10263() + EXIT_PORTAL_X, EXIT_PORTAL_Y, (int) ArenaSlotLayout.baseZ(slot) + EXIT_PORTAL_Z_OFFSET);
                level.method_8501(exitPos, class_2246.field_23152.method_9564());
            }
        }
    }

    /**
     * Boss and player Z depend only on the slot: slot 1 gives boss Z 1027 and player Z 1032. X
     * comes from getBossX and getPlayerBaseX because it depends on the dimension.
     */
    public static double getBossZ(int slot) {
        return ArenaSlotLayout.baseZ(slot) + BOSS_Z_OFFSET;
    }

    public static double getPlayerZ(int slot) {
        return ArenaSlotLayout.baseZ(slot) + PLAYER_Z_OFFSET;
    }

    public static int getExitPortalZ(int slot) {
        // baseZ is always a whole multiple of 1024, so the cast loses nothing. Slot 3 gives 3072 +
        // 13 = 3085.
        return (int) ArenaSlotLayout.baseZ(slot) + EXIT_PORTAL_Z_OFFSET;
    }
}

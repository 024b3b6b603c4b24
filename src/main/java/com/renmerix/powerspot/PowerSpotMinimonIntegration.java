/*
 * Mirrors a power spot's state onto a display block from the optional cobblemon_minimons mod,
 * placed at offset 6 from the spot (method_10086) and configured through reflection.
 * syncPowerSpotDisplay is the entry point. It clears stray displays at offsets 4 and 5, chooses a
 * species (the latest stationed assignment when no battle runs, otherwise the boss species, or a
 * fallback drawn by position), places the block, and writes display data only when
 * isAlreadyConfigured finds a mismatch. applyMinimonData writes through the mod's classes and, if
 * that fails, builds a class_2487 tag with the same values instead. removeDisplay and
 * removeSingleDisplay undo the placement. All members are static, and no mutable state is shared
 * between calls.
 */
package com.renmerix.powerspot;

import com.renmerix.core.RenmeRix;
import com.renmerix.data.OdysseySavedData;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2680;
import net.minecraft.class_2746;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class PowerSpotMinimonIntegration {
    /**
     * The same mod id serves the loaded check, the namespace of both display IDs, and the
     * "cobblemon_minimons:" prefix that removeSingleDisplay uses to sweep items.
     */
    private static final String MINIMONS_MOD_ID = "cobblemon_minimons";

    /**
     * resolveMinimonBlock tries DISPLAY_ALT_ID first and falls back to this one. isAnyMinimonBlock
     * accepts either ID.
     */
    private static final class_2960 DISPLAY_ID = class_2960.method_60655(MINIMONS_MOD_ID, "display");
    private static final class_2960 DISPLAY_ALT_ID = class_2960.method_60655(MINIMONS_MOD_ID, "minimon_display");

    /**
     * Has 32 entries. It seeds VERIFIED_MAX_SPECIES and supplies the fallback boss, picked by
     * position modulo 32. Reordering the list changes which species each spot falls back to.
     */
    public static final List<String> DYNAMAX_BOSS_POOL = List.of(
            "charizard", "blastoise", "venusaur", "gengar", "machamp",
            "snorlax", "corviknight", "drednaw", "toxtricity", "cinderace",
            "inteleon", "rillaboom", "lapras", "butterfree", "meowth",
            "pikachu", "alcremie", "duraludon", "kingler", "eevee",
            "garbodor", "melmetal", "orbeetle", "coalossal", "flapple", "appletun",
            "sandaconda", "centiskorch", "hatterene", "grimmsnarl", "copperajah", "urshifu"
    );

    /**
     * Filled once from DYNAMAX_BOSS_POOL when the class loads. Membership alone makes both
     * isValidMaxSpecies and canGmax return true without any reflective lookup.
     */
    private static final Set<String> VERIFIED_MAX_SPECIES = new HashSet<>(DYNAMAX_BOSS_POOL);

    /**
     * The display scale that applyMinimonData writes and that isAlreadyConfigured checks within
     * 0.05.
     */
    public static final float TARGET_SCALE = 1.1F;

    /**
     * Returns whether the given species ID has a verified max (Dynamax/Gigantamax) form available.
     */
    public static boolean isValidMaxSpecies(String species) {
        // Because clean strips the namespace, "cobblemon:Pikachu" is checked as "pikachu".
        String name = clean(species);
        if (name.isEmpty()) {
            return false;
        }
        if (VERIFIED_MAX_SPECIES.contains(name)) {
            return true;
        }
        // For names outside the pool, the result is the species' getImplemented value from
        // Cobblemon's PokemonSpecies.getByName. An unknown species, a missing class or method, or
        // any other failure yields false.
        try {
            Class<?> speciesClass = Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonSpecies");
            Object speciesObject = speciesClass.getMethod("getByName", String.class).invoke(null, name);
            if (speciesObject == null) {
                return false;
            }
            return (Boolean) speciesObject.getClass().getMethod("getImplemented").invoke(speciesObject);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Returns whether the given species ID is configured as a boss at tier >= 6 and can Gigantamax.
     */
    public static boolean isGigamax(String species) {
        String name = clean(species);
        if (name.isEmpty()) {
            return false;
        }
        // The config read is guarded, so a config that cannot be read, or a null or empty boss
        // list, falls back to defaultBosses.
        List<PowerSpotConfig.DynamaxBossEntry> bosses = null;
        try {
            bosses = RenmeRix.configService().config().powerspot.bosses;
        } catch (Throwable e) {
            // Ignore
        }
        if (bosses == null || bosses.isEmpty()) {
            bosses = PowerSpotConfig.defaultBosses();
        }
        // The first entry whose cleaned species matches decides the result, and later duplicates
        // are ignored. For example, with the default list charizard is tier 6 and in the pool, so
        // it gives true; machamp is tier 5, so it gives false; an unlisted species gives false.
        for (PowerSpotConfig.DynamaxBossEntry boss : bosses) {
            if (boss != null && name.equalsIgnoreCase(clean(boss.species))) {
                return boss.tier >= 6 && canGmax(name);
            }
        }
        return false;
    }

    /**
     * Verifies whether the given species has a Gigantamax form.
     */
    private static boolean canGmax(String name) {
        // Pool members count as Gigantamax-capable without a lookup. Otherwise the answer comes
        // from the species' canGmax method, and any reflection failure gives false.
        if (VERIFIED_MAX_SPECIES.contains(name)) {
            return true;
        }
        try {
            Class<?> speciesClass = Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonSpecies");
            Object speciesObject = speciesClass.getMethod("getByName", String.class).invoke(null, name);
            return speciesObject != null && (Boolean) speciesObject.getClass().getMethod("canGmax").invoke(speciesObject);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Lowercases and trims the name and removes any namespace prefix.
     */
    private static String clean(String value) {
        // Callers treat the empty result for null as an invalid name.
        if (value == null) {
            return "";
        }
        String lower = value.toLowerCase().trim();
        // Only the text after the first colon is kept. For example, " Cobblemon:Eevee" becomes
        // "cobblemon:eevee" and then "eevee".
        if (lower.contains(":")) {
            return lower.substring(lower.indexOf(':') + 1);
        }
        return lower;
    }

    private PowerSpotMinimonIntegration() {
    }

    /**
     * Checks if the CobblemonMinimons mod is loaded.
     */
    public static boolean isMinimonLoaded() {
        return FabricLoader.getInstance().isModLoaded(MINIMONS_MOD_ID);
    }

    /**
     * Resolves the display block registered in the installed CobblemonMinimons jar.
     */
    private static class_2248 resolveMinimonBlock() {
        // field_10124 serves as the "no display block" value, and syncPowerSpotDisplay stops when
        // it sees it.
        if (!isMinimonLoaded()) {
            return class_2246.field_10124;
        }
        // When neither ID resolves, the lookup result field_10124 is returned unchanged.
        class_2248 block = class_7923.field_41175.method_10223(DISPLAY_ALT_ID);
        if (block == class_2246.field_10124) {
            block = class_7923.field_41175.method_10223(DISPLAY_ID);
        }
        return block;
    }

    /**
     * Checks if the provided blockstate represents any variant of the Minimon Display block.
     */
    private static boolean isAnyMinimonBlock(class_2680 state) {
        // A null state, or one for which method_26215 is true, never counts as a display.
        if (state == null || state.method_26215()) {
            return false;
        }
        class_2248 block = state.method_26204();
        // Both IDs are looked up on every call, so a display of either variant is recognised
        // whichever one resolveMinimonBlock picked.
        return block == class_7923.field_41175.method_10223(DISPLAY_ID)
                || block == class_7923.field_41175.method_10223(DISPLAY_ALT_ID);
    }

    /**
     * Keeps the 3D display state synchronized with the current state of the power spot.
     * If battle is active: displays the max boss species.
     * Otherwise: shows the Pokemon most recently stationed at the spot.
     */
    public static void syncPowerSpotDisplay(class_1937 level, class_2338 pos, OdysseyPowerSpotBlockEntity blockEntity) {
        // Nothing runs when method_8608 is true or the mod is absent. The same guard opens
        // removeDisplay.
        if (level.method_8608() || !isMinimonLoaded()) {
            return;
        }
        class_2248 minimonBlock = resolveMinimonBlock();
        if (minimonBlock == class_2246.field_10124) {
            return;
        }

        // Clear stale display blocks at Y+4 and Y+5
        class_2338 pos4 = pos.method_10086(4);
        // These two positions are cleared on every sync. removeSingleDisplay changes a block only
        // if it is a display, but it always runs its item sweep.
        if (isAnyMinimonBlock(level.method_8320(pos4))) {
            removeSingleDisplay(level, pos4);
        }
        class_2338 pos5 = pos.method_10086(5);
        if (isAnyMinimonBlock(level.method_8320(pos5))) {
            removeSingleDisplay(level, pos5);
        }

        class_2338 topPos = pos.method_10086(6);
        class_2680 topState = level.method_8320(topPos);
        // A display of the other variant at the top position is removed and the state is read
        // again, so the placement check below sees the emptied position.
        if (isAnyMinimonBlock(topState) && !topState.method_27852(minimonBlock)) {
            removeSingleDisplay(level, topPos);
            topState = level.method_8320(topPos);
        }

        String species = null;
        // Stationed assignments are consulted only outside a battle and only for a class_3218
        // level. The last element of the returned list wins, so the list's order decides which
        // stationed species is shown.
        if (!blockEntity.isBattleActive() && level instanceof class_3218 serverLevel) {
            List<PowerSpotStationedAssignment> assignments = OdysseySavedData.get(serverLevel.method_8503())
                    .powerSpotAssignmentsBySpot(pos);
            if (!assignments.isEmpty()) {
                species = assignments.get(assignments.size() - 1).speciesId();
            }
        }

        if (species == null || species.isBlank()) {
            // With no stationed species and no battle, every display position is cleared and the
            // method stops. During a battle, the boss species is used instead.
            if (!blockEntity.isBattleActive()) {
                removeDisplay(level, pos);
                return;
            }
            species = blockEntity.getBossSpecies();
            if (species == null || species.isBlank() || !isValidMaxSpecies(species)) {
                // The fallback is deterministic per position. For example, a method_10063 value of
                // 70 gives 70 % 32 = 6, which is "corviknight". setBossSpecies stores the choice,
                // and since pool species always pass isValidMaxSpecies, later syncs reuse it.
                long distance = Math.abs(pos.method_10063());
                int index = (int) (distance % DYNAMAX_BOSS_POOL.size());
                species = DYNAMAX_BOSS_POOL.get(index);
                blockEntity.setBossSpecies(species);
            }
        }

        // Placement happens only when the top position does not already hold the resolved block.
        // If method_26215 is false for it, the method returns without placing or configuring
        // anything.
        if (!topState.method_27852(minimonBlock)) {
            if (!topState.method_26215()) {
                return;
            }
            class_2680 newState = minimonBlock.method_9564();
            // Hide the block model when the display block supports it
            if (minimonBlock.method_9595().method_11663("hidden") instanceof class_2746 hiddenProperty) {
                newState = newState.method_11657(hiddenProperty, true);
            }
            level.method_8652(topPos, newState, 3);
        }

        // Without a block entity at the top position there is nothing to configure.
        class_2586 topBlockEntity = level.method_8321(topPos);
        if (topBlockEntity == null) {
            return;
        }

        // Skipping matching entities avoids rewriting the data and resending update packets on
        // every sync.
        if (isAlreadyConfigured(topBlockEntity, species)) {
            return;
        }

        // The species is lowercased and trimmed here, whereas isAlreadyConfigured above received
        // it unchanged.
        applyMinimonData(level, topPos, topBlockEntity, species.toLowerCase().trim());
    }

    /**
     * Checks if the block entity already displays the exact correct species and configuration.
     */
    private static boolean isAlreadyConfigured(class_2586 blockEntity, String species) {
        // Every failure path returns false, which makes the caller rewrite the data. An error
        // therefore causes another write, not a stale display.
        try {
            Class<?> entityClass = blockEntity.getClass();
            Method getData = entityClass.getMethod("getMinimonData");
            Object data = getData.invoke(blockEntity);
            if (data == null) {
                return false;
            }

            Method getSpeciesId = data.getClass().getMethod("getSpeciesId");
            String currentSpeciesId = (String) getSpeciesId.invoke(data);
            // Bare names get the "cobblemon:" prefix, so "pikachu" is expected as
            // "cobblemon:pikachu". The comparison ignores case.
            String expectedSpeciesId = species.contains(":") ? species : "cobblemon:" + species;
            if (!expectedSpeciesId.equalsIgnoreCase(currentSpeciesId)) {
                return false;
            }

            // The "gmax" aspect is expected only when isGigamax holds. Set equality requires
            // getAspects to return a Set with exactly that content.
            Set<String> expectedAspects = isGigamax(species) ? Set.of("gmax") : Set.of();
            Object actualAspects = data.getClass().getMethod("getAspects").invoke(data);
            if (!expectedAspects.equals(actualAspects)) {
                return false;
            }

            // If the entity lacks isHideBlock or getScale, this inner catch swallows the error and
            // the check still passes on species and aspects alone.
            try {
                Method isHideBlock = entityClass.getMethod("isHideBlock");
                boolean hidden = (Boolean) isHideBlock.invoke(blockEntity);
                Method getScale = entityClass.getMethod("getScale");
                float scale = (Float) getScale.invoke(blockEntity);
                // The scale must lie strictly within 0.05 of TARGET_SCALE. For example, 1.08
                // passes and 1.2 fails, and an entity that is not hidden always fails.
                if (!hidden || !(Math.abs(scale - TARGET_SCALE) < 0.05f)) {
                    return false;
                }
            } catch (Throwable ignored) {}

            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Scans a 7x7x7 area around the given position for a CobblemonRaidDens RaidCrystal.
     * If the crystal has a raid boss, returns the path of its display species identifier.
     */
    private static String scanNearbyRaidBoss(class_1937 level, class_2338 pos) {
        if (!FabricLoader.getInstance().isModLoaded("cobblemonraiddens")) {
            return null;
        }
        try {
            class_2338 minPos = pos.method_10069(-3, -2, -3);
            class_2338 maxPos = pos.method_10069(3, 4, 3);
            Iterable<class_2338> positions = class_2338.method_10097(minPos, maxPos);
            for (class_2338 p : positions) {
                class_2586 be = level.method_8321(p);
                if (be != null && be.getClass().getName().contains("RaidCrystal")) {
                    Method getRaidBoss = be.getClass().getMethod("getRaidBoss");
                    Object raidBoss = getRaidBoss.invoke(be);
                    if (raidBoss != null) {
                        Method getDisplayId = raidBoss.getClass().getMethod("getDisplaySpeciesIdentifier");
                        Object displayId = getDisplayId.invoke(raidBoss);
                        if (displayId instanceof class_2960 id) {
                            return id.method_12832();
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Ignore
        }
        return null;
    }

    /**
     * Applies the MinimonData configuration to the target block entity reflectively.
     */
    private static void applyMinimonData(class_1937 level, class_2338 pos, class_2586 blockEntity, String species) {
        try {
            Class<?> entityClass = blockEntity.getClass();
            
            String fullSpeciesId = species.contains(":") ? species : "cobblemon:" + species;
            
            Class<?> minimonDataClass = Class.forName("com.minimons.data.MinimonData");
            // The optional setters are each wrapped in their own try, so a missing setter only
            // drops that setting. A missing class or a failing setSpeciesId, setShiny or
            // setMinimonData goes to the outer catch.
            Object minimonData = minimonDataClass.getDeclaredConstructor().newInstance();
            
            minimonDataClass.getMethod("setSpeciesId", String.class).invoke(minimonData, fullSpeciesId);
            minimonDataClass.getMethod("setShiny", boolean.class).invoke(minimonData, false);
            
            // Setup correct form for Gigantamax spawns
            boolean gigamax = isGigamax(species);
            if (gigamax) {
                try {
                    minimonDataClass.getMethod("setFormName", String.class).invoke(minimonData, "Gmax");
                } catch (Throwable ignored) {}
                try {
                    minimonDataClass.getMethod("setAspects", Set.class).invoke(minimonData, Set.of("gmax"));
                } catch (Throwable ignored) {}
            }
            
            // Setup animation if it has one
            try {
                minimonDataClass.getMethod("setAnimationName", String.class).invoke(minimonData, "STAND");
            } catch (Throwable ignored) {}

            Method setMinimonData = entityClass.getMethod("setMinimonData", minimonDataClass);
            setMinimonData.invoke(blockEntity, minimonData);

            try {
                Method setHideBlock = entityClass.getMethod("setHideBlock", boolean.class);
                setHideBlock.invoke(blockEntity, true);
            } catch (Throwable ignored) {}

            try {
                Method setAutoRotate = entityClass.getMethod("setAutoRotate", boolean.class);
                setAutoRotate.invoke(blockEntity, true);
            } catch (Throwable ignored) {}

            try {
                Method setScale = entityClass.getMethod("setScale", float.class);
                setScale.invoke(blockEntity, TARGET_SCALE);
            } catch (Throwable ignored) {}

            // After marking the entity with method_5431, the code calls method_8413 with identical
            // old and new states and flag 3. It then sends the method_38235 packet to each
            // class_3222 whose position passes method_19771 against pos with 96.0.
            blockEntity.method_5431();
            level.method_8413(pos, blockEntity.method_11010(), blockEntity.method_11010(), 3);
            if (level instanceof class_3218 serverLevel) {
                class_2596 updatePacket = blockEntity.method_38235();
                if (updatePacket != null) {
                    for (class_3222 player : serverLevel.method_18766(p -> p.method_24515().method_19771(pos, 96.0))) {
                        player.field_13987.method_14364(updatePacket);
                    }
                }
            }
        } catch (Throwable t) {
            // The fallback writes the same values as keys (Species, Shiny, Form, FormName and
            // Aspects for Gigantamax, Animation, Scale) nested under MinimonData. HideBlock,
            // AutoRotate and Scale sit at the root, and the tag is loaded through method_58690.
            // Failures here are swallowed, and because isAlreadyConfigured then fails, the next
            // sync tries again.
            try {
                class_2487 tag = new class_2487();
                tag.method_10582("Species", species.contains(":") ? species : "cobblemon:" + species);
                tag.method_10556("Shiny", false);
                boolean gigamax = isGigamax(species);
                if (gigamax) {
                    tag.method_10582("Form", "Gmax");
                    tag.method_10582("FormName", "Gmax");
                    class_2499 aspects = new class_2499();
                    aspects.add(class_2519.method_23256("gmax"));
                    tag.method_10566("Aspects", aspects);
                }
                tag.method_10582("Animation", "STAND");
                tag.method_10548("Scale", TARGET_SCALE);
                class_2487 root = new class_2487();
                root.method_10566("MinimonData", tag);
                root.method_10556("HideBlock", true);
                root.method_10556("AutoRotate", true);
                root.method_10548("Scale", TARGET_SCALE);
                blockEntity.method_58690(root, level.method_30349());
                blockEntity.method_5431();
                level.method_8413(pos, blockEntity.method_11010(), blockEntity.method_11010(), 3);
                if (level instanceof class_3218 serverLevel) {
                    class_2596 updatePacket = blockEntity.method_38235();
                    if (updatePacket != null) {
                        for (class_3222 player : serverLevel.method_18766(p -> p.method_24515().method_19771(pos, 96.0))) {
                            player.field_13987.method_14364(updatePacket);
                        }
                    }
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Removes the 3D display block at Y+4, Y+5 and Y+6 above the base and at the base position itself.
     */
    public static void removeDisplay(class_1937 level, class_2338 pos) {
        if (level.method_8608() || !isMinimonLoaded()) {
            return;
        }

        // The base position itself is included along with offsets 4, 5 and 6.
        removeSingleDisplay(level, pos.method_10086(4));
        removeSingleDisplay(level, pos.method_10086(5));
        removeSingleDisplay(level, pos.method_10086(6));
        removeSingleDisplay(level, pos);
    }

    private static void removeSingleDisplay(class_1937 level, class_2338 pos) {
        class_2680 state = level.method_8320(pos);
        // method_8544 runs on the position before the state is replaced with field_10124's default
        // state, using flag 3.
        if (isAnyMinimonBlock(state)) {
            level.method_8544(pos);
            level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        }

        try {
            // The sweep box is pos expanded by 2, 3 and 2 (method_1009). It runs even when no
            // display was removed, and it discards every item entity whose registry ID starts with
            // "cobblemon_minimons:".
            class_238 box = new class_238(pos).method_1009(2.0D, 3.0D, 2.0D);
            // Discard dropped cobblemon_minimons items around the position
            for (class_1542 itemEntity : level.method_8390(class_1542.class, box, e -> {
                class_1799 stack = e.method_6983();
                String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                return itemId.startsWith("cobblemon_minimons:");
            })) {
                itemEntity.method_31472();
            }
        } catch (Throwable ignored) {}
    }
}

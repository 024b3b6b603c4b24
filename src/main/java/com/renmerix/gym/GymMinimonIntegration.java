/*
 * Shows a gym's defender as a display block from the optional minimons mod, six blocks above the
 * gym block. It does nothing on the client or when that mod is absent. syncDefenderDisplay first
 * removes stray displays at +4 and +5, then picks a species. During a raid, or while a team holds
 * the gym, that species comes from the rotating defender list or, with no defenders, a team
 * legendary. It places the block only into air and configures it through reflection on the mod's
 * classes. If reflection throws, it loads an NBT tag instead, and it skips setup when the block
 * already matches. removeDisplay clears every display position and nearby dropped minimon items.
 */
package com.renmerix.gym;

import com.renmerix.team.TeamId;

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

public final class GymMinimonIntegration {

    private static final String MINIMONS_MOD_ID = "cobblemon_minimons";
    /**
     * The second id is tried when the first is not registered.
     */
    private static final class_2960 DISPLAY_ID = class_2960.method_60655(MINIMONS_MOD_ID, "display");
    private static final class_2960 DISPLAY_ALT_ID = class_2960.method_60655(MINIMONS_MOD_ID, "minimon_display");

    private GymMinimonIntegration() {}

    public static boolean isMinimonLoaded() {
        return FabricLoader.getInstance().isModLoaded(MINIMONS_MOD_ID);
    }

    /**
     * Returns air when the mod is missing or neither id resolves; callers treat air as "no display
     * block".
     */
    private static class_2248 resolveMinimonBlock() {
        if (!isMinimonLoaded()) return class_2246.field_10124;
        class_2248 b = class_7923.field_41175.method_10223(DISPLAY_ID);
        if (b == class_2246.field_10124) b = class_7923.field_41175.method_10223(DISPLAY_ALT_ID);
        return b;
    }

    /**
     * Runs only on the server side (method_8608 is the client check).
     */
    public static void syncDefenderDisplay(class_1937 level, class_2338 gymPos, TeamId defendingTeam, List<DefenderAssignment> defenders) {
        if (level.method_8608() || !isMinimonLoaded()) return;

        class_2248 minimonBlock = resolveMinimonBlock();
        if (minimonBlock == class_2246.field_10124) return;

        // Only +6 holds the display; any display block found at +4 or +5 is removed on every sync.
        class_2338 up4 = gymPos.method_10086(4);
        if (level.method_8320(up4).method_27852(minimonBlock)) {
            removeSingleDisplay(level, up4, minimonBlock);
        }
        class_2338 up5 = gymPos.method_10086(5);
        if (level.method_8320(up5).method_27852(minimonBlock)) {
            removeSingleDisplay(level, up5, minimonBlock);
        }

        OdysseyGymBlockEntity gymBe = level.method_8321(gymPos) instanceof OdysseyGymBlockEntity be ? be : null;
        // Raid stage 2 counts as an active raid, which keeps a display even when no team defends
        // the gym.
        boolean isInRaid = gymBe != null && gymBe.getRaidStage() == 2;

        if (!isInRaid && (defendingTeam == null || defendingTeam == TeamId.NONE)) {
            removeDisplay(level, gymPos);
            return;
        }

        String speciesId = null;
        if (defenders != null && !defenders.isEmpty()) {
            // Rotate through the defenders every 200 ticks
            int cycleIndex = (int) ((level.method_8510() / 200L) % defenders.size());
            DefenderAssignment currentOrder = defenders.get(cycleIndex);
            speciesId = currentOrder.speciesIdSnapshot();
        } else {
            // With no defenders, each team shows its legendary. NONE yields null, which removes
            // the display, including during a raid with no team.
            speciesId = switch (defendingTeam == null ? TeamId.NONE : defendingTeam) {
                case MYSTIC -> "articuno";
                case VALOR -> "moltres";
                case INSTINCT -> "zapdos";
                case NONE -> null;
            };
        }

        if (speciesId == null || speciesId.isBlank()) {
            removeDisplay(level, gymPos);
            return;
        }

        // Mega and shadow forms appear only during a raid; isInRaid already guarantees gymBe is
        // not null.
        boolean isMega = isInRaid && gymBe.isMegaRaid();
        boolean isShadow = isInRaid && gymBe.isShadowRaid();

        class_2338 minimonPos = gymPos.method_10086(6);
        class_2680 current = level.method_8320(minimonPos);

        if (!current.method_27852(minimonBlock)) {
            // Another block in the slot is never overwritten; the sync stops without configuring
            // anything.
            if (!current.method_26215()) {
                return;
            }
            class_2680 state = minimonBlock.method_9564();
            // If the display block has a boolean "hidden" property, it is placed with that
            // property set to true.
            if (minimonBlock.method_9595().method_11663("hidden") instanceof class_2746 prop) {
                state = state.method_11657(prop, true);
            }
            level.method_8652(minimonPos, state, 3);
        }

        class_2586 be = level.method_8321(minimonPos);
        if (be != null) {
            // Skipping an already matching display avoids marking it dirty and resending its
            // packet on every sync.
            if (!isAlreadyConfigured(be, speciesId, isMega, isShadow)) {
                applyMinimonData(level, minimonPos, be, speciesId.toLowerCase().trim(), isMega, isShadow);
            }
        }
    }

    /**
     * The set is copied into a new HashSet so adding "shadow" leaves RaidBossForm's collection
     * untouched.
     */
    private static Set<String> displayAspects(String speciesId, boolean isMega, boolean isShadow) {
        Set<String> aspects = new HashSet<>(RaidBossForm.aspects(speciesId, isMega));
        if (isShadow) {
            aspects.add("shadow");
        }
        return aspects;
    }

    /**
     * Any reflection failure returns false, so the caller reconfigures. If the block has
     * isHideBlock, it counts as configured only while not hidden; if not, species and aspects
     * alone decide.
     */
    private static boolean isAlreadyConfigured(class_2586 be, String species, boolean isMega, boolean isShadow) {
        try {
            Class<?> beClass = be.getClass();
            Method getDataMethod = beClass.getMethod("getMinimonData");
            Object data = getDataMethod.invoke(be);
            if (data == null) return false;

            Method getSpeciesMethod = data.getClass().getMethod("getSpeciesId");
            String currentSpecies = (String) getSpeciesMethod.invoke(data);

            // Species compare case-insensitively against "cobblemon:" plus the canonical species
            // name.
            String expectedSpecies = "cobblemon:" + RaidBossForm.canonicalSpecies(species);
            if (!expectedSpecies.equalsIgnoreCase(currentSpecies)) return false;

            Method getAspectsMethod = data.getClass().getMethod("getAspects");
            Object aspects = getAspectsMethod.invoke(data);
            if (!displayAspects(species, isMega, isShadow).equals(aspects)) return false;

            try {
                Method isHideMethod = beClass.getMethod("isHideBlock");
                boolean isHide = (boolean) isHideMethod.invoke(be);
                return !isHide;
            } catch (Throwable ignored) {}

            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Setters for species, shiny, form, aspects and setMinimonData are required, and if any
     * throws, control jumps to the NBT fallback. Animation, hide, auto-rotate and scale are each
     * tried on their own, so a missing one does not abort setup.
     */
    private static void applyMinimonData(class_1937 level, class_2338 pos, class_2586 be, String species, boolean isMega, boolean isShadow) {
        try {
            Class<?> beClass = be.getClass();
            String forComparison = RaidBossForm.canonicalSpecies(species);
            String speciesId = "cobblemon:" + forComparison;

            Class<?> minimonDataClass = Class.forName("com.minimons.data.MinimonData");
            Object minimonData = minimonDataClass.getDeclaredConstructor().newInstance();

            minimonDataClass.getMethod("setSpeciesId", String.class).invoke(minimonData, speciesId);
            minimonDataClass.getMethod("setShiny", boolean.class).invoke(minimonData, false);
            minimonDataClass.getMethod("setFormName", String.class).invoke(minimonData, RaidBossForm.formName(species, isMega));
            minimonDataClass.getMethod("setAspects", Set.class).invoke(minimonData, displayAspects(species, isMega, isShadow));
            try {
                minimonDataClass.getMethod("setAnimationName", String.class).invoke(minimonData, "STAND");
            } catch (Throwable ignored) {}

            Method setMinimonDataMethod = beClass.getMethod("setMinimonData", minimonDataClass);
            setMinimonDataMethod.invoke(be, minimonData);

            try {
                Method setHideMethod = beClass.getMethod("setHideBlock", boolean.class);
                setHideMethod.invoke(be, false);
            } catch (Throwable ignored) {}

            try {
                Method setAutoRotateMethod = beClass.getMethod("setAutoRotate", boolean.class);
                setAutoRotateMethod.invoke(be, true);
            } catch (Throwable ignored) {}

            try {
                Method setScaleMethod = beClass.getMethod("setScale", float.class);
                setScaleMethod.invoke(be, 1.3f);
            } catch (Throwable ignored) {}

            // After the change, the block entity is marked dirty, a block update is sent, and its
            // update packet goes to players within 96 blocks.
            be.method_5431();
            level.method_8413(pos, be.method_11010(), be.method_11010(), 3);

            if (level instanceof class_3218 serverLevel) {
                class_2596<?> packet = be.method_38235();
                if (packet != null) {
                    for (class_3222 player : serverLevel.method_18766(p -> p.method_24515().method_19771(pos, 96.0))) {
                        player.field_13987.method_14364(packet);
                    }
                }
            }
        } catch (Throwable ignored) {
            // Reflection failed: fall back to loading the data through NBT
            try {
                // The tag mirrors the reflection setup under key names: Species, Shiny, FormName,
                // Aspects, Animation and Scale inside MinimonData, with HideBlock, AutoRotate and
                // Scale on the outer tag.
                class_2487 tag = new class_2487();
                tag.method_10582("Species", "cobblemon:" + RaidBossForm.canonicalSpecies(species));
                tag.method_10556("Shiny", false);
                tag.method_10582("FormName", RaidBossForm.formName(species, isMega));

                class_2499 aspectsList = new class_2499();
                for (String aspect : displayAspects(species, isMega, isShadow)) {
                    aspectsList.add(class_2519.method_23256(aspect));
                }
                tag.method_10566("Aspects", aspectsList);
                tag.method_10582("Animation", "STAND");
                tag.method_10548("Scale", 1.3f);

                class_2487 fullTag = new class_2487();
                fullTag.method_10566("MinimonData", tag);
                fullTag.method_10556("HideBlock", false);
                fullTag.method_10556("AutoRotate", true);
                fullTag.method_10548("Scale", 1.3f);

                // The tag is loaded into the block entity using the level's registry access.
                be.method_58690(fullTag, level.method_30349());
                be.method_5431();
                level.method_8413(pos, be.method_11010(), be.method_11010(), 3);

                if (level instanceof class_3218 serverLevel) {
                    class_2596<?> packet = be.method_38235();
                    if (packet != null) {
                        for (class_3222 player : serverLevel.method_18766(p -> p.method_24515().method_19771(pos, 96.0))) {
                            player.field_13987.method_14364(packet);
                        }
                    }
                }
            } catch (Throwable ignored2) {
            }
        }
    }

    /**
     * Besides +4, +5 and +6, this also clears the gym position itself.
     */
    public static void removeDisplay(class_1937 level, class_2338 gymPos) {
        if (level.method_8608() || !isMinimonLoaded()) return;

        class_2248 minimonBlock = resolveMinimonBlock();
        if (minimonBlock == class_2246.field_10124) return;

        removeSingleDisplay(level, gymPos.method_10086(4), minimonBlock);
        removeSingleDisplay(level, gymPos.method_10086(5), minimonBlock);
        removeSingleDisplay(level, gymPos.method_10086(6), minimonBlock);
        removeSingleDisplay(level, gymPos, minimonBlock);
    }

    /**
     * Item cleanup runs even when no display block is at pos.
     */
    private static void removeSingleDisplay(class_1937 level, class_2338 pos, class_2248 minimonBlock) {
        if (level.method_8320(pos).method_27852(minimonBlock)) {
            level.method_8544(pos);
            level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        }

        // Clear any dropped minimon items around the display
        try {
            // The box grows by 2 horizontally and 3 vertically on each side, giving 5 × 7 × 5
            // blocks around pos.
            class_238 searchBox = new class_238(pos).method_1009(2.0, 3.0, 2.0);
            List<class_1542> itemEntities = level.method_8390(
                    class_1542.class,
                    searchBox,
                    item -> {
                        class_1799 stack = item.method_6983();
                        String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                        // Any dropped item from the cobblemon_minimons namespace is discarded, not
                        // only display items.
                        return id.startsWith("cobblemon_minimons:");
                    }
            );
            for (class_1542 item : itemEntities) {
                item.method_31472();
            }
        } catch (Throwable ignored) {}
    }
}

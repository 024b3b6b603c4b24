/*
 * Declares registry keys for the mod's six arena dimensions and checks whether a level or
 * dimension key is one of them.
 */
package com.renmerix.arena;

import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public final class OdysseyDimensions {
    public static final class_5321<class_1937> MAX_ARENA = key("max_battle_arena");
    public static final class_5321<class_1937> RAID_ARENA = key("raid_arena");
    public static final class_5321<class_1937> FOREST_LAB_ARENA = key("forest_lab_arena");
    public static final class_5321<class_1937> GYM_BATTLE_ARENA = key("gym_battle_arena");
    public static final class_5321<class_1937> LEGENDARY_ARENA = key("legendary_arena");
    public static final class_5321<class_1937> CATCH_ZONE = key("max_catch_zone");

    private OdysseyDimensions() {
    }

    /**
     * Each key is created in the dimension registry under the "cobble_go_odyssey" namespace, with
     * the argument as its path.
     */
    private static class_5321<class_1937> key(String path) {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("cobble_go_odyssey", path));
    }

    /**
     * A null key gives false; only the six keys above match, so a new arena dimension must also be
     * added to this chain.
     */
    public static boolean isOdysseyArena(class_5321<class_1937> dimension) {
        return dimension != null && (dimension.equals(MAX_ARENA) || dimension.equals(RAID_ARENA)
            || dimension.equals(FOREST_LAB_ARENA) || dimension.equals(GYM_BATTLE_ARENA)
            || dimension.equals(LEGENDARY_ARENA) || dimension.equals(CATCH_ZONE));
    }

    public static boolean isOdysseyArena(class_1937 level) {
        return level != null && isOdysseyArena(level.method_27983());
    }
}

/*
 * Holds the mod's namespace strings; of builds an identifier in the MOD_ID namespace from a path.
 */
package com.renmerix.core;

import net.minecraft.class_2960;

public final class ModIds {
    public static final String MOD_ID = "cobble_go_odyssey";
    public static final String COBBLEMON_MOD_ID = "cobblemon";

    private ModIds() {
    }

    public static class_2960 of(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }
}

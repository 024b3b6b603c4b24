// Stand-in for Cobblemon's CobblemonSounds: the sound events the mod plays.
package com.cobblemon.mod.common;

import net.minecraft.class_2960;
import net.minecraft.class_3414;

public final class CobblemonSounds {
    public static final class_3414 EVOLUTION = class_3414.method_47908(class_2960.method_60655("cobblemon", "evolution"));

    private CobblemonSounds() {
    }
}

/*
 * Registers a single status effect under the mod's incense identifier and keeps the returned
 * registry entry in INCENSE.
 */
package com.renmerix.core;

import net.minecraft.class_1291;
import net.minecraft.class_2378;
import net.minecraft.class_4081;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

public final class OdysseyEffects {
    public static class_6880<class_1291> INCENSE;

    private OdysseyEffects() {
    }

    public static void register() {
        // The null check makes repeated register calls do nothing; INCENSE stays null until the
        // first call.
        if (INCENSE == null) {
            INCENSE = class_2378.method_47985(
                    class_7923.field_41174,
                    ModIds.of("incense"),
                    new IncenseEffect()
            );
        }
    }

    private static final class IncenseEffect extends class_1291 {
        IncenseEffect() {
            super(class_4081.field_18271, 0xF29BC7);
        }
    }
}

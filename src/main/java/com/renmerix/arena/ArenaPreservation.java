package com.renmerix.arena;

import net.minecraft.class_1937;

/** Whether the given object is an Odyssey arena level. */
public final class ArenaPreservation {
    private ArenaPreservation() {}
    /**
     * False for null and for any object that is not a class_1937, because instanceof fails on
     * both.
     */
    public static boolean applies(Object target) {
        return target instanceof class_1937 level && OdysseyDimensions.isOdysseyArena(level);
    }
}

/*
 * Holds a battle target and its health before a hit, separately for each thread. set stores both
 * values, the getters read them on the same thread, and clear removes them.
 */
package com.renmerix.rocket;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public final class ShadowDamageContext {
    private static final ThreadLocal<BattlePokemon> TARGET = new ThreadLocal<>();
    private static final ThreadLocal<Integer> HEALTH = new ThreadLocal<>();

    private ShadowDamageContext() {
    }

    public static void set(BattlePokemon target, int health) {
        TARGET.set(target);
        HEALTH.set(health);
    }

    public static BattlePokemon target() {
        return TARGET.get();
    }

    /**
     * Returns 0 when set was never called on this thread or clear has run since.
     */
    public static int healthBeforeHit() {
        Integer health = HEALTH.get();
        return health == null ? 0 : health;
    }

    public static void clear() {
        TARGET.remove();
        HEALTH.remove();
    }
}

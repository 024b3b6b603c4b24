/*
 * Scales damage dealt by a shadow Pokémon that belongs to a player to 1.2 times its normal value.
 * The attacker is recorded first with recordAttacker, then applied with adjustedHealth once the
 * target's health has changed. Both methods share one static map keyed by the target's UUID and
 * are synchronized on the class, so the two calls must arrive in that order for the same target.
 * The map holds at most 256 pending entries, and the oldest are evicted first.
 */
package com.renmerix.rocket;

import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class ShadowDamagePolicy {
    private static final double SHADOW_MULTIPLIER = 1.20D;
    private static final int MAX_PENDING_ATTACKERS = 256;
    private static final Map<UUID, Boolean> PENDING_ATTACKER_SHADOW = new LinkedHashMap<>();

    private ShadowDamagePolicy() {
    }

    public static boolean isShadow(BattlePokemon pokemon) {
        return pokemon != null
                && pokemon.getEffectedPokemon() != null
                && pokemon.getEffectedPokemon().getAspects().contains("shadow");
    }

    public static synchronized void recordAttacker(BattlePokemon target, BattlePokemon attacker) {
        if (target == null) {
            return;
        }
        // The flag is true only when the attacker is shadow and its actor is a PlayerBattleActor.
        // A recorded non-shadow attacker stores false, which overwrites an earlier true for the
        // same target. Re-putting an existing key keeps its first insertion position in the
        // LinkedHashMap, so eviction goes by first record rather than latest update.
        PENDING_ATTACKER_SHADOW.put(target.getUuid(), isShadow(attacker) && attacker.actor instanceof PlayerBattleActor);
        while (PENDING_ATTACKER_SHADOW.size() > MAX_PENDING_ATTACKERS) {
            UUID oldest = PENDING_ATTACKER_SHADOW.keySet().iterator().next();
            PENDING_ATTACKER_SHADOW.remove(oldest);
        }
    }

    public static synchronized int adjustedHealth(BattlePokemon target, int previousHealth, int currentHealth) {
        if (target == null) {
            return currentHealth;
        }
        // The entry is removed, so one record affects at most one health change. A missing entry
        // reads as null, which counts as not shadow.
        boolean attackerShadow = Boolean.TRUE.equals(PENDING_ATTACKER_SHADOW.remove(target.getUuid()));
        int damage = Math.max(0, previousHealth - currentHealth);
        if (damage == 0) {
            return currentHealth;
        }
        double multiplier = 1D * (attackerShadow ? SHADOW_MULTIPLIER : 1D);
        if (multiplier == 1D) {
            return currentHealth;
        }
        // The result is rounded up before subtracting. For example, previous 100 and current 80
        // gives damage 20, then ceil(24.0) = 24, returning 76, floored at 0.
        int adjustedDamage = (int) Math.ceil(damage * multiplier);
        return Math.max(0, previousHealth - adjustedDamage);
    }
}

/*
 * Checks the +20% shadow damage bonus the way the damage mixin drives it, with Cobblemon battle
 * objects built by hand. A Pokémon counts as shadow through its forced aspect. Building a player
 * or wild actor around it sets which side it fights for. Each attacker record is keyed by the
 * target and is used up by one health adjustment.
 */
package com.renmerix.rocket;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The +20% shadow bonus as the damage mixin drives it: recordAttacker(target, attacker), then adjustedHealth. */
class ShadowDamagePolicyTest {
    /**
     * Wraps the same Pokémon as both arguments of BattlePokemon; the shadow aspect is forced
     * rather than rolled.
     */
    static BattlePokemon pokemon(boolean shadow) {
        Pokemon pokemon = new Pokemon();
        if (shadow) {
            pokemon.setForcedAspects(Set.of("shadow"));
        }
        return new BattlePokemon(pokemon, pokemon);
    }

    static BattlePokemon ofPlayer(boolean shadow) {
        BattlePokemon pokemon = pokemon(shadow);
        // Building the actor ties the Pokémon to a player's side; the actor itself is not kept.
        new PlayerBattleActor(UUID.randomUUID(), null, List.of(pokemon));
        return pokemon;
    }

    static BattlePokemon wild(boolean shadow) {
        BattlePokemon pokemon = pokemon(shadow);
        new PokemonBattleActor(UUID.randomUUID(), pokemon, null);
        return pokemon;
    }

    @Test
    void onlyAPlayersShadowAttackerAddsTwentyPercentOnce() {
        BattlePokemon target = wild(false);
        ShadowDamagePolicy.recordAttacker(target, ofPlayer(true));
        // Health going from 50 to 43 is 7 damage; 7 x 1.2 = 8.4 rounds up to 9, so the health
        // becomes 50 - 9 = 41.
        assertEquals(41, ShadowDamagePolicy.adjustedHealth(target, 50, 43)); // 7 damage -> ceil(8.4) = 9
        // The record is used up, so the same hit now passes through unchanged.
        assertEquals(43, ShadowDamagePolicy.adjustedHealth(target, 50, 43)); // the record is used up

        ShadowDamagePolicy.recordAttacker(target, ofPlayer(false));
        // A non-shadow attacker from a player gives no bonus, and neither does a shadow attacker
        // that is wild.
        assertEquals(43, ShadowDamagePolicy.adjustedHealth(target, 50, 43));
        ShadowDamagePolicy.recordAttacker(target, wild(true));
        assertEquals(43, ShadowDamagePolicy.adjustedHealth(target, 50, 43));

        // Recorded the other way round (attacker as target), the target's hit finds nothing.
        BattlePokemon attacker = ofPlayer(true);
        // The record is keyed by the Pokémon that was hit, so a record stored under the attacker
        // never applies to the target.
        ShadowDamagePolicy.recordAttacker(attacker, target);
        assertEquals(43, ShadowDamagePolicy.adjustedHealth(target, 50, 43));
    }

    @Test
    void noDamageAndKnockoutsStayInBounds() {
        BattlePokemon target = wild(false);
        ShadowDamagePolicy.recordAttacker(target, ofPlayer(true));
        // With no damage, 50 to 50, the health is left as it was.
        assertEquals(50, ShadowDamagePolicy.adjustedHealth(target, 50, 50));
        ShadowDamagePolicy.recordAttacker(target, ofPlayer(true));
        // Health going from 5 to 1 is 4 damage; 4 x 1.2 = 4.8 rounds up to 5, which ends at 0
        // health.
        assertEquals(0, ShadowDamagePolicy.adjustedHealth(target, 5, 1));
        // With a null target the health is returned unchanged.
        assertEquals(7, ShadowDamagePolicy.adjustedHealth(null, 9, 7));
        ShadowDamageContext.clear();
        // After clearing, the health recorded before the hit reads 0.
        assertEquals(0, ShadowDamageContext.healthBeforeHit());
    }
}

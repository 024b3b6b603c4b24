/*
 * Adjusts a raid reward Pokémon according to the kind of boss it came from. Lost-lore bosses may
 * grant a hidden ability, ultra beasts get a configured number of random IVs set to 31, and every
 * other boss raises all IVs to a configured floor. Each branch also records a branch-specific key
 * with the value true in the Pokémon's persistent data. Any error is logged as a warning instead
 * of propagating.
 */
package com.renmerix.gym;

import com.renmerix.core.RenmeRix;
import com.cobblemon.mod.common.api.abilities.PotentialAbility;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Aplica las ventajas del premio según el tipo del boss enfrentado. */
public final class RaidRewardPerks {
    /**
     * The six stats whose IVs are adjusted; the ultra branch shuffles a copy, so this array keeps
     * its order.
     */
    private static final Stats[] IV_STATS = {
            Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED
    };

    private RaidRewardPerks() {}

    public static void apply(Pokemon pokemon, String bossSpecies) {
        if (pokemon == null) return;
        // Config is read on every call; if reading fails, the defaults of a new GymRaidConfig
        // apply.
        GymRaidConfig raids = config();
        try {
            // Order matters: an identifier that is both lost-lore and an ultra beast takes the
            // lost-lore branch.
            if (RaidBossForm.isLostLore(bossSpecies)) {
                if (raids.loreHiddenAbility) giveHiddenAbility(pokemon);
                pokemon.getPersistentData().method_10556("odyssey_lore_reward", true);
            } else if (AdminRaidCatalog.isUltraBeast(bossSpecies)) {
                List<Stats> stats = new ArrayList<>(List.of(IV_STATS));
                Collections.shuffle(stats);
                // Clamped to 0..6, e.g. a configured 8 sets all six stats and -1 sets none; the
                // shuffle decides which stats are chosen.
                int count = Math.max(0, Math.min(6, raids.ultraPerfectIvCount));
                for (int i = 0; i < count; i++) pokemon.setIV(stats.get(i), 31);
                pokemon.getPersistentData().method_10556("odyssey_ultra_reward", true);
            } else {
                // Clamped to 0..31, and IVs only rise: with floor 20, an IV of 12 or a missing one
                // becomes 20, while 25 stays.
                int floor = Math.max(0, Math.min(31, raids.rewardIvFloor));
                for (Stats stat : IV_STATS) {
                    Integer current = pokemon.getIvs().get(stat);
                    if (current == null || current < floor) pokemon.setIV(stat, floor);
                }
                pokemon.getPersistentData().method_10556("odyssey_raid_reward", true);
            }
        } catch (Throwable error) {
            RenmeRix.LOGGER.warn("No se pudo aplicar la ventaja del premio de raid {}: {}",
                    bossSpecies, error.toString());
        }
    }

    private static void giveHiddenAbility(Pokemon pokemon) {
        // Uses the first HiddenAbility of the current form; a form without one leaves the ability
        // unchanged.
        for (PotentialAbility potential : pokemon.getForm().getAbilities()) {
            if (potential instanceof HiddenAbility hidden) {
                pokemon.updateAbility(hidden.getTemplate().create(true, potential.getPriority()));
                return;
            }
        }
    }

    private static GymRaidConfig config() {
        // Any failure anywhere in the config chain is swallowed and falls through to defaults.
        try { return RenmeRix.configService().config().gym.raids; } catch (Throwable ignored) {}
        return new GymRaidConfig();
    }
}

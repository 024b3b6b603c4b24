// Stand-in for Cobblemon's IVs: individual values 0..31 per stat.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import java.util.Random;

public class IVs extends PokemonStats {
    public static final int MAX_VALUE = 31;

    @Override
    protected int getDefaultValue() {
        return 0;
    }

    @Override
    public int getAcceptableRangeMax() {
        return MAX_VALUE;
    }

    public static IVs createRandomIVs() {
        IVs ivs = new IVs();
        Random random = new Random();
        for (Stats stat : Stats.values()) {
            // Draws 0..31 for each Stats value, without Cobblemon's option to guarantee a number
            // of perfect IVs.
            ivs.set(stat, random.nextInt(MAX_VALUE + 1));
        }
        return ivs;
    }
}

// Stand-in for Cobblemon's EVs: effort values 0..252 per stat.
package com.cobblemon.mod.common.pokemon;

public class EVs extends PokemonStats {
    public static final int MAX_STAT_VALUE = 252;

    @Override
    protected int getDefaultValue() {
        return 0;
    }

    @Override
    public int getAcceptableRangeMax() {
        // There is no 510 total cap here, unlike Cobblemon.
        return MAX_STAT_VALUE;
    }
}

// Stand-in for Cobblemon's config: the values the mod reads, at Cobblemon's defaults.
package com.cobblemon.mod.common.config;

public class CobblemonConfig {
    private float pokemonPerChunk = 1.0F;

    public float getPokemonPerChunk() {
        return pokemonPerChunk;
    }
}

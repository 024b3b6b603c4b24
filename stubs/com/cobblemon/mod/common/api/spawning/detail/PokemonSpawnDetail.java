// Stand-in for Cobblemon's PokemonSpawnDetail: a spawn of a Pokémon described by properties.
package com.cobblemon.mod.common.api.spawning.detail;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import java.util.Set;

public class PokemonSpawnDetail extends SpawnDetail {
    private final PokemonProperties pokemon;
    private final int minLevel;
    private final int maxLevel;

    public PokemonSpawnDetail(String id, String bucket, float weight, Set<String> labels, PokemonProperties pokemon,
            int minLevel, int maxLevel) {
        super(id, bucket, weight, labels);
        this.pokemon = pokemon;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    public PokemonProperties getPokemon() {
        return pokemon;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }
}

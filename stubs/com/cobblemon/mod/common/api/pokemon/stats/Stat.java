// Stand-in for Cobblemon's Stat: a Pokémon stat with its Showdown id.
package com.cobblemon.mod.common.api.pokemon.stats;

public interface Stat {
    String getShowdownId();
}

// Stand-in for Cobblemon's ShowdownSide: the side part of a Showdown request, listing its Pokémon.
package com.cobblemon.mod.common.battles;

import java.util.List;

public class ShowdownSide {
    private final String name;
    private final List<ShowdownPokemon> pokemon;

    public ShowdownSide(String name, List<ShowdownPokemon> pokemon) {
        this.name = name;
        this.pokemon = List.copyOf(pokemon);
    }

    public String getName() {
        return name;
    }

    public List<ShowdownPokemon> getPokemon() {
        return pokemon;
    }
}

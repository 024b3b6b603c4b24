// Stand-in for Cobblemon's recall event: after a Pokémon is recalled.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public final class PokemonRecallEvent {
    private PokemonRecallEvent() {
    }

    public static class Post {
        private final Pokemon pokemon;

        public Post(Pokemon pokemon) {
            this.pokemon = pokemon;
        }

        public Pokemon getPokemon() {
            return pokemon;
        }
    }
}

// Stand-in for Cobblemon's recall event: after a Pokémon is recalled.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

public final class PokemonRecallEvent {
    private PokemonRecallEvent() {
    }

    public static class Post {
        private final Pokemon pokemon;
        private final PokemonEntity oldEntity;

        public Post(Pokemon pokemon, PokemonEntity oldEntity) {
            this.pokemon = pokemon;
            this.oldEntity = oldEntity;
        }

        public Pokemon getPokemon() {
            return pokemon;
        }

        public PokemonEntity getOldEntity() {
            return oldEntity;
        }
    }
}

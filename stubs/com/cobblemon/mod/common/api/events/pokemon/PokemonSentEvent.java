// Stand-in for Cobblemon's sent-out events: before (cancelable) and after a Pokémon is sent out.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.api.events.Cancelable;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_243;
import net.minecraft.class_3218;

public final class PokemonSentEvent {
    private PokemonSentEvent() {
    }

    public static class Pre extends Cancelable {
        private final Pokemon pokemon;
        private final class_3218 level;
        private final class_243 position;

        public Pre(Pokemon pokemon, class_3218 level, class_243 position) {
            this.pokemon = pokemon;
            this.level = level;
            this.position = position;
        }

        public Pokemon getPokemon() {
            return pokemon;
        }

        public class_3218 getLevel() {
            return level;
        }

        public class_243 getPosition() {
            return position;
        }
    }

    public static class Post {
        private final Pokemon pokemon;
        private final PokemonEntity pokemonEntity;
        private final class_3218 level;

        public Post(Pokemon pokemon, PokemonEntity pokemonEntity, class_3218 level) {
            this.pokemon = pokemon;
            this.pokemonEntity = pokemonEntity;
            this.level = level;
        }

        public Pokemon getPokemon() {
            return pokemon;
        }

        public PokemonEntity getPokemonEntity() {
            return pokemonEntity;
        }

        public class_3218 getLevel() {
            return level;
        }
    }
}

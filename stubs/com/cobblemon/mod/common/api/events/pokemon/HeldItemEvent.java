// Stand-in for Cobblemon's held item event: after a Pokémon is given an item.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_1799;

public final class HeldItemEvent {
    private HeldItemEvent() {
    }

    public static class Post {
        private final Pokemon pokemon;
        private final class_1799 received;

        public Post(Pokemon pokemon, class_1799 received) {
            this.pokemon = pokemon;
            this.received = received;
        }

        public Pokemon getPokemon() {
            return pokemon;
        }

        public class_1799 getReceived() {
            return received;
        }
    }
}

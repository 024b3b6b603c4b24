// Stand-in for Cobblemon's held item events: before (cancelable) and after a Pokémon is given an item.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.api.events.Cancelable;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_1799;

public final class HeldItemEvent {
    private HeldItemEvent() {
    }

    public static class Pre extends Cancelable {
        private final Pokemon pokemon;
        private final class_1799 receiving;
        private final class_1799 returning;

        public Pre(Pokemon pokemon, class_1799 receiving, class_1799 returning) {
            this.pokemon = pokemon;
            this.receiving = receiving;
            this.returning = returning;
        }

        public Pokemon getPokemon() {
            return pokemon;
        }

        public class_1799 getReceiving() {
            return receiving;
        }

        public class_1799 getReturning() {
            return returning;
        }
    }

    public static class Post {
        private final Pokemon pokemon;
        private final class_1799 received;
        private final class_1799 returned;

        public Post(Pokemon pokemon, class_1799 received, class_1799 returned) {
            this.pokemon = pokemon;
            this.received = received;
            this.returned = returned;
        }

        public Pokemon getPokemon() {
            return pokemon;
        }

        public class_1799 getReceived() {
            return received;
        }

        public class_1799 getReturned() {
            return returned;
        }
    }
}

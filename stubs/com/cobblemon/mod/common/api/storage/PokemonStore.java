// Stand-in for Cobblemon's PokemonStore: a store of Pokémon by position, identified by a UUID.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.UUID;
import net.minecraft.class_3222;

public abstract class PokemonStore<T extends StorePosition> implements Iterable<Pokemon> {
    private final UUID uuid;

    protected PokemonStore(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    public abstract Pokemon get(T position);

    public abstract void set(T position, Pokemon pokemon);

    public abstract T getFirstAvailablePosition();

    public Pokemon get(UUID pokemonId) {
        for (Pokemon pokemon : this) {
            if (pokemon.getUuid().equals(pokemonId)) {
                return pokemon;
            }
        }
        return null;
    }

    /** Puts the Pokémon in the first free position; false when the store is full. */
    public boolean add(Pokemon pokemon) {
        T position = getFirstAvailablePosition();
        if (position == null) {
            return false;
        }
        remove(pokemon);
        set(position, pokemon);
        return true;
    }

    public abstract boolean remove(Pokemon pokemon);

    /** The owner's player, when the store belongs to one that is known. */
    public class_3222 getOwnerPlayer() {
        return null;
    }

    public UUID getOwnerUUID() {
        return null;
    }

    /** Sends the store to its player; here the client reads the server's stores directly, so nothing is sent. */
    public void sendTo(class_3222 player) {
    }

    protected void attach(Pokemon pokemon, T position) {
        pokemon.getStoreCoordinates().set(new StoreCoordinates<>(this, position));
    }

    protected void detach(Pokemon pokemon) {
        StoreCoordinates<?> coordinates = pokemon.getStoreCoordinates().get();
        if (coordinates != null && coordinates.getStore() == this) {
            pokemon.getStoreCoordinates().set(null);
        }
    }
}

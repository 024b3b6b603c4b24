// Stand-in for Cobblemon's PartyStore: six slots of Pokémon.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class PartyStore extends PokemonStore<PartyPosition> {
    public static final int SLOTS = 6;
    private final Pokemon[] slots = new Pokemon[SLOTS];

    public PartyStore(UUID uuid) {
        super(uuid);
    }

    public Pokemon get(int slot) {
        return slot >= 0 && slot < SLOTS ? slots[slot] : null;
    }

    @Override
    public Pokemon get(PartyPosition position) {
        return get(position.slot());
    }

    @Override
    public void set(PartyPosition position, Pokemon pokemon) {
        Pokemon old = slots[position.slot()];
        if (old != null && old != pokemon) {
            detach(old);
        }
        slots[position.slot()] = pokemon;
        if (pokemon != null) {
            attach(pokemon, position);
        }
    }

    @Override
    public PartyPosition getFirstAvailablePosition() {
        for (int i = 0; i < SLOTS; i++) {
            if (slots[i] == null) {
                return new PartyPosition(i);
            }
        }
        return null;
    }

    @Override
    public boolean remove(Pokemon pokemon) {
        for (int i = 0; i < SLOTS; i++) {
            if (slots[i] != null && slots[i].getUuid().equals(pokemon.getUuid())) {
                detach(slots[i]);
                slots[i] = null;
                return true;
            }
        }
        return false;
    }

    public int size() {
        return SLOTS;
    }

    @Override
    public Iterator<Pokemon> iterator() {
        return Arrays.stream(slots).filter(Objects::nonNull).toList().iterator();
    }
}

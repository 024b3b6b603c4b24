// Stand-in for Cobblemon's PCStore: a player's PC of boxes of thirty slots.
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_3222;

public class PCStore extends PokemonStore<PCPosition> {
    public static final int DEFAULT_BOXES = 30;
    private final List<PCBox> boxes = new ArrayList<>();
    private class_3222 player;

    public PCStore(UUID uuid) {
        super(uuid);
        for (int i = 0; i < DEFAULT_BOXES; i++) {
            boxes.add(new PCBox(this));
        }
    }

    public List<PCBox> getBoxes() {
        return boxes;
    }

    public void setPlayer(class_3222 player) {
        this.player = player;
    }

    @Override
    public class_3222 getOwnerPlayer() {
        return player;
    }

    @Override
    public UUID getOwnerUUID() {
        return getUuid();
    }

    @Override
    public Pokemon get(PCPosition position) {
        return position.box() < boxes.size() ? boxes.get(position.box()).get(position.slot()) : null;
    }

    @Override
    public void set(PCPosition position, Pokemon pokemon) {
        PCBox box = boxes.get(position.box());
        Pokemon old = box.get(position.slot());
        if (old != null && old != pokemon) {
            detach(old);
        }
        box.set(position.slot(), pokemon);
        if (pokemon != null) {
            attach(pokemon, position);
        }
    }

    @Override
    public PCPosition getFirstAvailablePosition() {
        for (int i = 0; i < boxes.size(); i++) {
            int slot = boxes.get(i).getFirstAvailableSlot();
            if (slot >= 0) {
                return new PCPosition(i, slot);
            }
        }
        return null;
    }

    @Override
    public boolean remove(Pokemon pokemon) {
        for (PCBox box : boxes) {
            for (int slot = 0; slot < PCBox.POKEMON_PER_BOX; slot++) {
                Pokemon stored = box.get(slot);
                if (stored != null && stored.getUuid().equals(pokemon.getUuid())) {
                    detach(stored);
                    box.set(slot, null);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Iterator<Pokemon> iterator() {
        List<Pokemon> all = new ArrayList<>();
        boxes.forEach(box -> box.forEach(all::add));
        return all.iterator();
    }
}

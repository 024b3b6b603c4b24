// Stand-in for Cobblemon's PCBox: thirty slots of a PC.
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import net.minecraft.class_3222;

public class PCBox implements Iterable<Pokemon> {
    public static final int POKEMON_PER_BOX = 30;
    private final PCStore pc;
    private final Pokemon[] slots = new Pokemon[POKEMON_PER_BOX];

    public PCBox(PCStore pc) {
        this.pc = pc;
    }

    public Pokemon get(int slot) {
        return slot >= 0 && slot < POKEMON_PER_BOX ? slots[slot] : null;
    }

    void set(int slot, Pokemon pokemon) {
        slots[slot] = pokemon;
    }

    public int getFirstAvailableSlot() {
        for (int i = 0; i < POKEMON_PER_BOX; i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** Sends the box to its player; here the client reads the server's stores directly, so nothing is sent. */
    public void sendTo(class_3222 player) {
    }

    @Override
    public Iterator<Pokemon> iterator() {
        return Arrays.stream(slots).filter(Objects::nonNull).toList().iterator();
    }
}

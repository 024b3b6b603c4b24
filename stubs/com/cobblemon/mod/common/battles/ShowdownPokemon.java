// Stand-in for Cobblemon's ShowdownPokemon: one Pokémon of a side in a Showdown request.
package com.cobblemon.mod.common.battles;

import java.util.UUID;

public class ShowdownPokemon {
    private final UUID uuid;
    private final boolean active;

    public ShowdownPokemon(UUID uuid, boolean active) {
        this.uuid = uuid;
        this.active = active;
    }

    public UUID getUuid() {
        return uuid;
    }

    public boolean getActive() {
        return active;
    }
}

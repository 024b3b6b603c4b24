// Stand-in for Cobblemon's PlayerPartyStore: a player's party of six; adding to a full party goes to the PC.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.UUID;
import net.minecraft.class_3222;

public class PlayerPartyStore extends PartyStore {
    private final UUID playerUUID;
    private class_3222 player;

    public PlayerPartyStore(UUID playerUUID) {
        super(playerUUID);
        this.playerUUID = playerUUID;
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
        return playerUUID;
    }

    @Override
    public boolean add(Pokemon pokemon) {
        if (super.add(pokemon)) {
            return true;
        }
        return Cobblemon.INSTANCE.getStorage().getPC(playerUUID).add(pokemon);
    }
}

// Stand-in for Cobblemon's ClientParty: the client's view of its player's six party slots. With the integrated
// server in the same JVM it reads that player's party store directly instead of a synced copy.
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PartyStore;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class ClientParty implements Iterable<Pokemon> {
    private final UUID playerUUID;

    public ClientParty(UUID playerUUID) {
        this.playerUUID = playerUUID;
    }

    public List<Pokemon> getSlots() {
        PlayerPartyStore party = playerUUID == null ? null : Cobblemon.INSTANCE.getStorage().findParty(playerUUID);
        List<Pokemon> slots = new ArrayList<>();
        for (int i = 0; i < PartyStore.SLOTS; i++) {
            slots.add(party == null ? null : party.get(i));
        }
        return slots;
    }

    public Pokemon get(int index) {
        List<Pokemon> slots = getSlots();
        return index >= 0 && index < slots.size() ? slots.get(index) : null;
    }

    @Override
    public Iterator<Pokemon> iterator() {
        return getSlots().stream().filter(Objects::nonNull).toList().iterator();
    }
}

// Stand-in for Cobblemon's PokemonStoreManager: a party and a PC per player UUID, kept in memory.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_3222;
import net.minecraft.class_5455;

public class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new ConcurrentHashMap<>();
    private final Map<UUID, PCStore> pcs = new ConcurrentHashMap<>();

    public PlayerPartyStore getParty(class_3222 player) {
        PlayerPartyStore party = getParty(player.method_5667());
        party.setPlayer(player);
        return party;
    }

    public PlayerPartyStore getParty(UUID playerId, class_5455 registryAccess) {
        // registryAccess is ignored and nothing is read from disk in this stub, whereas
        // Cobblemon's store manager loads and saves its stores.
        return getParty(playerId);
    }

    public PlayerPartyStore getParty(UUID playerId) {
        return parties.computeIfAbsent(playerId, PlayerPartyStore::new);
    }

    public PCStore getPC(class_3222 player) {
        PCStore pc = getPC(player.method_5667());
        pc.setPlayer(player);
        return pc;
    }

    public PCStore getPC(UUID playerId, class_5455 registryAccess) {
        return getPC(playerId);
    }

    public PCStore getPC(UUID playerId) {
        return pcs.computeIfAbsent(playerId, PCStore::new);
    }

    /** The party of this player UUID if one was ever made, else null (used by the client view). */
    public PlayerPartyStore findParty(UUID playerId) {
        return parties.get(playerId);
    }
}

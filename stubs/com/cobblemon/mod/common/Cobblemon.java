// Stand-in for Cobblemon's main object: storage, player data, config and the spawner config.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.spawning.BestSpawner;
import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.api.storage.player.PlayerDataStoreManager;
import com.cobblemon.mod.common.config.CobblemonConfig;

public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();

    private final PokemonStoreManager storage = new PokemonStoreManager();
    private final PlayerDataStoreManager playerDataManager = new PlayerDataStoreManager();
    /**
     * Config is a fresh default object in this stub; Cobblemon loads it from its config file at
     * startup.
     */
    private final CobblemonConfig config = new CobblemonConfig();
    private final BestSpawner bestSpawner = new BestSpawner();

    private Cobblemon() {
    }

    public PokemonStoreManager getStorage() {
        return storage;
    }

    public PlayerDataStoreManager getPlayerDataManager() {
        return playerDataManager;
    }

    public CobblemonConfig getConfig() {
        return config;
    }

    public BestSpawner getBestSpawner() {
        return bestSpawner;
    }
}

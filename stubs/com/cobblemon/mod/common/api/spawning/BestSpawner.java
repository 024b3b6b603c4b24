// Stand-in for Cobblemon's BestSpawner: holds the spawner config.
package com.cobblemon.mod.common.api.spawning;

import com.cobblemon.mod.common.api.spawning.preset.BestSpawnerConfig;

public class BestSpawner {
    private final BestSpawnerConfig config = new BestSpawnerConfig();

    public BestSpawnerConfig getConfig() {
        return config;
    }
}

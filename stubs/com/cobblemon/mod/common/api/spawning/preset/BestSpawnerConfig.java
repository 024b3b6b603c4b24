// Stand-in for Cobblemon's BestSpawnerConfig: bucket weights for world spawns and Poké Snack spawns.
package com.cobblemon.mod.common.api.spawning.preset;

import java.util.LinkedHashMap;
import java.util.Map;

public class BestSpawnerConfig {
    private final Map<String, Float> worldBuckets = new LinkedHashMap<>();
    private final Map<String, Float> pokeSnackBuckets = new LinkedHashMap<>();

    public BestSpawnerConfig() {
        // Fixed weights in this stub; Cobblemon reads bucket weights from its spawner config file.
        worldBuckets.put("common", 94.4F);
        worldBuckets.put("uncommon", 5.0F);
        worldBuckets.put("rare", 0.5F);
        worldBuckets.put("ultra-rare", 0.1F);
        pokeSnackBuckets.put("common", 75.0F);
        pokeSnackBuckets.put("uncommon", 20.0F);
        pokeSnackBuckets.put("rare", 4.0F);
        pokeSnackBuckets.put("ultra-rare", 1.0F);
    }

    public Map<String, Float> getWorldBuckets() {
        return worldBuckets;
    }

    public Map<String, Float> getPokeSnackBuckets() {
        return pokeSnackBuckets;
    }
}

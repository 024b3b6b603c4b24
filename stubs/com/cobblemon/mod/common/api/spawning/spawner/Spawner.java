// Stand-in for Cobblemon's Spawner: something that spawns from a pool.
package com.cobblemon.mod.common.api.spawning.spawner;

import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence;
import java.util.List;

public interface Spawner {
    String getName();

    List<SpawningInfluence> getInfluences();
}

// Stand-in for Cobblemon's SpawnCause: which spawner spawns, and for which entity.
package com.cobblemon.mod.common.api.spawning;

import com.cobblemon.mod.common.api.spawning.spawner.Spawner;
import net.minecraft.class_1297;

public class SpawnCause {
    private final Spawner spawner;
    private final class_1297 entity;

    public SpawnCause(Spawner spawner, class_1297 entity) {
        this.spawner = spawner;
        this.entity = entity;
    }

    public class_1297 getEntity() {
        return entity;
    }
}

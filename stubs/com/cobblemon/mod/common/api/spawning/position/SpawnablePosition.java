// Stand-in for Cobblemon's SpawnablePosition: a candidate spawn position in a world for a cause.
package com.cobblemon.mod.common.api.spawning.position;

import com.cobblemon.mod.common.api.spawning.SpawnCause;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

public class SpawnablePosition {
    private final SpawnCause cause;
    private final class_3218 world;
    private final class_2338 position;

    public SpawnablePosition(SpawnCause cause, class_3218 world, class_2338 position) {
        this.cause = cause;
        this.world = world;
        this.position = position;
    }

    public class_2338 getPosition() {
        return position;
    }
}

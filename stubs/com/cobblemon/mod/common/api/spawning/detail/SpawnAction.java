// Stand-in for Cobblemon's SpawnAction: the act of spawning one detail at one position.
package com.cobblemon.mod.common.api.spawning.detail;

import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;

public class SpawnAction<R> {
    private final SpawnablePosition spawnablePosition;
    private final SpawnDetail detail;

    public SpawnAction(SpawnablePosition spawnablePosition, SpawnDetail detail) {
        this.spawnablePosition = spawnablePosition;
        this.detail = detail;
    }

    public SpawnDetail getDetail() {
        return detail;
    }
}

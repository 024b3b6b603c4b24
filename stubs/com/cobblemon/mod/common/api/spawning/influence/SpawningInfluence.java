// Stand-in for Cobblemon's SpawningInfluence: hooks a spawner consults (positions, spawnables, weights, spawned entities).
package com.cobblemon.mod.common.api.spawning.influence;

import com.cobblemon.mod.common.api.spawning.detail.SpawnAction;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;
import com.cobblemon.mod.common.api.spawning.position.calculators.SpawnablePositionCalculator;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

public interface SpawningInfluence {
    default boolean isAllowedPosition(class_3218 world, class_2338 pos, SpawnablePositionCalculator<?, ?> calculator) {
        return true;
    }

    default boolean affectSpawnable(SpawnDetail detail, SpawnablePosition position) {
        return true;
    }

    default float affectWeight(SpawnDetail detail, SpawnablePosition position, float weight) {
        return weight;
    }

    default void affectSpawn(SpawnAction<?> action, class_1297 entity) {
    }
}

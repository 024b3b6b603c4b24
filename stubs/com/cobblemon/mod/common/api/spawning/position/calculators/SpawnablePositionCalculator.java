// Stand-in for Cobblemon's SpawnablePositionCalculator: turns a world position into a spawnable position.
package com.cobblemon.mod.common.api.spawning.position.calculators;

import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;

public interface SpawnablePositionCalculator<I, O extends SpawnablePosition> {
    String getName();
}

/*
 * Spawns at most one wild Pokémon near a player through Cobblemon's fixed-area spawner, using the
 * world spawn pool and the best spawner's world buckets. A custom influence limits candidate
 * positions to a horizontal ring around the player's block position and tags every entity it
 * affects. The tag lets later calls count earlier results: once enough tagged Pokémon exist
 * nearby, nothing is spawned and null is returned.
 */
package com.renmerix.cobblemon;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools;
import com.cobblemon.mod.common.api.spawning.SpawnCause;
import com.cobblemon.mod.common.api.spawning.detail.SpawnAction;
import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence;
import com.cobblemon.mod.common.api.spawning.position.calculators.SpawnablePositionCalculator;
import com.cobblemon.mod.common.api.spawning.spawner.FixedAreaSpawner;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class IncenseSpawnHelper {
    /**
     * Marker string placed on affected entities and matched by the cap query in attract.
     */
    private static final String TAG = "odyssey_incense_spawn";
    /**
     * RADIUS and INNER_RADIUS bound the ring in blocks and are compared as squared horizontal
     * distances, 100 and 9.
     */
    private static final int RADIUS = 10;
    private static final int INNER_RADIUS = 3;
    /**
     * Once 3 tagged Pokémon are found near the player, attract returns null without building a
     * spawner.
     */
    private static final int CAP = 3;

    private IncenseSpawnHelper() {}

    public static PokemonEntity attract(class_3222 player) {
        class_3218 world = player.method_51469();
        class_2338 center = player.method_24515();
        // No atraer más si ya hay suficientes Pokémon de incienso cerca
        if (world.method_8390(PokemonEntity.class,
                new class_238(center).method_1014(24.0), entity -> entity.method_5752().contains(TAG))
                .size() >= CAP) return null;

        FixedAreaSpawner spawner = new FixedAreaSpawner(
                "odyssey_incense",
                CobblemonSpawnPools.INSTANCE.getWORLD_SPAWN_POOL(),
                Cobblemon.INSTANCE.getBestSpawner().getConfig().getWorldBuckets(),
                world,
                center,
                RADIUS,
                4,
                Cobblemon.INSTANCE.getConfig().getPokemonPerChunk());

        // A one-element array lets the anonymous influence hand back the spawned entity. It stays
        // null if nothing spawns.
        PokemonEntity[] spawned = new PokemonEntity[1];
        spawner.getInfluences().add(new SpawningInfluence() {
            private boolean inRing(class_2338 pos) {
                double dx = pos.method_10263() - center.method_10263();
                double dz = pos.method_10260() - center.method_10260();
                double distance = dx * dx + dz * dz;
                // Vertical offset is ignored. For example, dx 5 and dz 2 give 29 and pass, dx 2
                // and dz 2 give 8 and are too close, and dx 8 and dz 7 give 113 and are too far.
                return distance >= INNER_RADIUS * INNER_RADIUS && distance <= RADIUS * RADIUS;
            }

            @Override
            public boolean isAllowedPosition(class_3218 spawnedWorld, class_2338 pos,
                    SpawnablePositionCalculator<?, ?> calculator) {
                // Block x and z shifted right by 4 are the chunk coordinates passed to
                // method_8393, which is checked before the ring test.
                return spawnedWorld.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)
                        && inRing(pos);
            }

            @Override
            public void affectSpawn(SpawnAction<?> action,
                    class_1297 entity) {
                entity.method_5780(TAG);
                // Every affected entity is tagged, but only a PokemonEntity is kept, and a later
                // one would overwrite an earlier one.
                if (entity instanceof PokemonEntity pokemon) spawned[0] = pokemon;
            }
        });

        // spawned is read right after run returns, so only a Pokémon the influence saw during this
        // call is returned.
        spawner.run(new SpawnCause(spawner, player), 1);
        return spawned[0];
    }
}

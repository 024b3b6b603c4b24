// Stand-in for Cobblemon's FixedAreaSpawner: spawns Pokémon from a pool at random floor positions around a centre,
// choosing a bucket by weight and a detail within it, consulting its influences at each step.
package com.cobblemon.mod.common.api.spawning.spawner;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.entity.SpawnEvent;
import com.cobblemon.mod.common.api.spawning.SpawnCause;
import com.cobblemon.mod.common.api.spawning.SpawnPool;
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnAction;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence;
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;
import com.cobblemon.mod.common.api.spawning.position.calculators.SpawnablePositionCalculator;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

public class FixedAreaSpawner implements Spawner {
    private static final int ATTEMPTS_PER_SPAWN = 16;
    private static final SpawnablePositionCalculator<class_2338, SpawnablePosition> GROUND =
            () -> "grounded";

    private final String name;
    private final SpawnPool spawnPool;
    private final Map<String, Float> buckets;
    private final class_3218 world;
    private final class_2338 position;
    private final int horizontalRadius;
    private final int verticalRadius;
    private final float maxPokemonPerChunk;
    private final List<SpawningInfluence> influences = new ArrayList<>();
    private final Random random = new Random();

    public FixedAreaSpawner(String name, SpawnPool spawnPool, Map<String, Float> buckets, class_3218 world,
            class_2338 position, int horizontalRadius, int verticalRadius, float maxPokemonPerChunk) {
        this.name = name;
        this.spawnPool = spawnPool;
        this.buckets = new LinkedHashMap<>(buckets);
        this.world = world;
        this.position = position;
        this.horizontalRadius = horizontalRadius;
        this.verticalRadius = verticalRadius;
        this.maxPokemonPerChunk = maxPokemonPerChunk;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<SpawningInfluence> getInfluences() {
        return influences;
    }

    /** Tries to spawn up to maxSpawns Pokémon; returns the spawned entities. */
    public List<class_1297> run(SpawnCause cause, int maxSpawns) {
        List<class_1297> spawned = new ArrayList<>();
        for (int attempt = 0; attempt < maxSpawns * ATTEMPTS_PER_SPAWN && spawned.size() < maxSpawns; attempt++) {
            class_2338 candidate = pickPosition();
            if (candidate == null || !influences.stream().allMatch(i -> i.isAllowedPosition(world, candidate, GROUND))) {
                continue;
            }
            SpawnablePosition spawnable = new SpawnablePosition(cause, world, candidate);
            PokemonSpawnDetail detail = pickDetail(spawnable);
            if (detail == null) {
                continue;
            }
            class_1297 entity = spawn(detail, spawnable);
            if (entity != null) {
                spawned.add(entity);
            }
        }
        return spawned;
    }

    /** A random column in the radius, at the first standable floor from the top of the vertical range. */
    private class_2338 pickPosition() {
        int x = position.method_10263() + random.nextInt(horizontalRadius * 2 + 1) - horizontalRadius;
        int z = position.method_10260() + random.nextInt(horizontalRadius * 2 + 1) - horizontalRadius;
        for (int y = position.method_10264() + verticalRadius; y >= position.method_10264() - verticalRadius; y--) {
            class_2338 pos = new class_2338(x, y, z);
            class_2338 below = pos.method_10074();
            if (!world.method_8320(below).method_26220(world, below).method_1110()
                    && world.method_8320(pos).method_26220(world, pos).method_1110()) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Details are filtered here only by bucket weight and influences; Cobblemon also checks each
     * detail's spawn conditions, such as biome and time, against the position.
     */
    private PokemonSpawnDetail pickDetail(SpawnablePosition spawnable) {
        Map<String, List<PokemonSpawnDetail>> byBucket = new LinkedHashMap<>();
        for (SpawnDetail detail : spawnPool.getDetails()) {
            if (detail instanceof PokemonSpawnDetail pokemonDetail && buckets.getOrDefault(detail.getBucket(), 0F) > 0F
                    && influences.stream().allMatch(i -> i.affectSpawnable(detail, spawnable))) {
                byBucket.computeIfAbsent(detail.getBucket(), b -> new ArrayList<>()).add(pokemonDetail);
            }
        }
        if (byBucket.isEmpty()) {
            return null;
        }
        String bucket = pick(new ArrayList<>(byBucket.keySet()), buckets::get);
        List<PokemonSpawnDetail> details = byBucket.get(bucket);
        return pick(details, detail -> {
            float weight = detail.getWeight();
            for (SpawningInfluence influence : influences) {
                weight = influence.affectWeight(detail, spawnable, weight);
            }
            return weight;
        });
    }

    private <T> T pick(List<T> options, java.util.function.Function<T, Float> weightOf) {
        float total = 0F;
        List<Float> weights = new ArrayList<>();
        for (T option : options) {
            float weight = Math.max(0F, weightOf.apply(option));
            weights.add(weight);
            total += weight;
        }
        if (total <= 0F) {
            return null;
        }
        float roll = random.nextFloat() * total;
        for (int i = 0; i < options.size(); i++) {
            roll -= weights.get(i);
            if (roll < 0F) {
                return options.get(i);
            }
        }
        return options.get(options.size() - 1);
    }

    private class_1297 spawn(PokemonSpawnDetail detail, SpawnablePosition spawnable) {
        Pokemon pokemon = detail.getPokemon().create();
        if (detail.getPokemon().getLevel() == null) {
            pokemon.setLevel(detail.getMinLevel() + random.nextInt(detail.getMaxLevel() - detail.getMinLevel() + 1));
            pokemon.heal();
        }
        PokemonEntity entity = new PokemonEntity(world, pokemon);
        class_2338 pos = spawnable.getPosition();
        entity.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, random.nextFloat() * 360F, 0F);
        SpawnEvent<class_1297> event = new SpawnEvent<>(entity);
        CobblemonEvents.ENTITY_SPAWN.emit(event);
        if (event.isCanceled() || !world.method_8649(entity)) {
            return null;
        }
        SpawnAction<class_1297> action = new SpawnAction<>(spawnable, detail);
        influences.forEach(influence -> influence.affectSpawn(action, entity));
        return entity;
    }
}

/*
 * Runs one lure-driven spawn attempt around an anchor block and returns how many Pokémon entities
 * it produced. attempt wraps attemptInternal, which stops early on config, a nearby living player,
 * a random roll, loaded chunks and a per-area cap, then builds a FixedAreaSpawner over adjusted
 * rarity buckets. An anonymous SpawningInfluence closes over the rules, profile, level, anchor and
 * the specialAttempt roll. It filters species and positions, rescales weights and tags every
 * spawned entity with TAG, so later attempts can count those entities toward the cap.
 */
package com.renmerix.cobblemon;

import com.renmerix.catalog.OdysseyRouletteFootprintBlock;
import com.renmerix.catalog.StructureCells;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.LureSpawnConfig;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools;
import com.cobblemon.mod.common.api.spawning.SpawnCause;
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnAction;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence;
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;
import com.cobblemon.mod.common.api.spawning.position.calculators.SpawnablePositionCalculator;
import com.cobblemon.mod.common.api.spawning.spawner.FixedAreaSpawner;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;

public final class LureSpawnHelper {
    /**
     * Command tag that affectSpawn writes and the cap query matches, linking spawns from earlier
     * attempts to this area.
     */
    private static final String TAG = "odyssey_lure_spawn";

    /**
     * Returns 0 instead of throwing when a RuntimeException escapes the spawn path; Errors still
     * propagate.
     */
    public static int attempt(class_3218 level, class_2338 anchor, String segment) {
        try {
            return attemptInternal(level, anchor, segment);
        } catch (RuntimeException error) {
            RenmeRix.LOGGER.warn("Lure spawn skipped at {} ({})", anchor, segment, error);
            return 0;
        }
    }

    private static int attemptInternal(class_3218 level, class_2338 anchor, String segment) {
        LureSpawnConfig rules = LureSpawnConfig.current();
        LureSpawnConfig.Profile profile = rules.profile(segment);
        if (!rules.enabled || !profile.enabled) return 0;
        // Searches from the anchor's block centre with a reach 16 blocks wider than the spawn
        // radius; the returned player becomes the spawn cause.
        class_1657 player = level.method_18459(anchor.method_10263() + 0.5, anchor.method_10264(), anchor.method_10260() + 0.5, rules.radius() + 16.0, false);
        // Proceeds with probability rules.chance(): a roll at or above it ends the attempt, so a
        // chance of 0 never spawns and 1 always passes this step.
        if (player == null || !player.method_5805() || level.field_9229.method_43058() >= rules.chance()) return 0;
        // Radius rounded up to whole blocks, reused as the spawner's area argument and for the
        // loaded-chunk sweep.
        int chunkRadius = (int) Math.ceil(rules.radius());
        // Subtraction binds tighter than >>, so each bound is the block coordinate padded by 2 and
        // then floored to a chunk; for example, anchor x=100 with radius 24 gives blocks 74..126,
        // which are chunks 4..7. Any unloaded chunk aborts the whole attempt.
        for (int chunkX = anchor.method_10263() - chunkRadius - 2 >> 4; chunkX <= anchor.method_10263() + chunkRadius + 2 >> 4; chunkX++)
            for (int chunkZ = anchor.method_10260() - chunkRadius - 2 >> 4; chunkZ <= anchor.method_10260() + chunkRadius + 2 >> 4; chunkZ++)
                if (!level.method_8393(chunkX, chunkZ)) return 0;
        // Counts only tagged Pokémon in a box that reaches the radius horizontally and 8 blocks
        // vertically; once the count reaches cap, no more spawn here.
        if (level.method_8390(PokemonEntity.class, new class_238(anchor).method_1009(rules.radius(), 8.0, rules.radius()), entity -> entity.method_5752().contains(TAG)).size() >= rules.cap()) return 0;
        // Any bucketSource other than "world" falls back to the Poké Snack buckets.
        Map<String, Float> source = "world".equals(rules.bucketSource) ? Cobblemon.INSTANCE.getBestSpawner().getConfig().getWorldBuckets() : Cobblemon.INSTANCE.getBestSpawner().getConfig().getPokeSnackBuckets();
        Map<String, Float> buckets = rules.adjustedBuckets(source);
        // With no buckets left the spawner has no category to pick from, so the attempt ends.
        if (buckets.isEmpty()) return 0;
        // Rolled once per attempt and shared by every allowed check below, so all candidates in
        // this run see the same special decision.
        boolean specialAttempt = level.field_9229.method_43058() < LureSpawnConfig.bounded(profile.specialAttemptChance, 0.01, 0.0, 1.0);
        FixedAreaSpawner spawner = new FixedAreaSpawner("odyssey_lure", CobblemonSpawnPools.INSTANCE.getWORLD_SPAWN_POOL(), buckets, level, anchor, chunkRadius, 4, Cobblemon.INSTANCE.getConfig().getPokemonPerChunk());
        spawner.getInfluences().add(new SpawningInfluence() {
            private Species species(SpawnDetail detail) {
                if (detail instanceof PokemonSpawnDetail pokemonSpawn) {
                    String raw = pokemonSpawn.getPokemon().getSpecies();
                    if (raw == null) return null;
                    // Bare species names get the cobblemon namespace; an unparsable id yields null
                    // and the detail is rejected.
                    class_2960 id = class_2960.method_12829(raw.contains(":") ? raw : "cobblemon:" + raw);
                    return id == null ? null : PokemonSpecies.getByIdentifier(id);
                }
                return null;
            }
            private Set<String> labels(Species species, SpawnDetail detail) {
                // Builds a fresh set, so merging in the detail's labels leaves the species' own
                // label set untouched.
                Set<String> result = new HashSet<>(species.getLabels());
                result.addAll(detail.getLabels());
                return result;
            }
            private String id(Species species) {
                return species.getResourceIdentifier().method_12832();
            }
            @Override
            public boolean affectSpawnable(SpawnDetail detail, SpawnablePosition position) {
                Species species = species(detail);
                // Non-Pokémon details and unresolved species are excluded before the config's
                // allow rules are consulted.
                return species != null && rules.allowed(id(species), labels(species, detail), profile, specialAttempt)
                        && inArea(position.getPosition());
            }
            private boolean inArea(class_2338 position) {
                // Only horizontal distance counts; height is ignored.
                double dx = position.method_10263() - anchor.method_10263(), dz = position.method_10260() - anchor.method_10260(), distance = dx * dx + dz * dz;
                // Accepts a ring with both edges inclusive: anchor (0,0) and position (3,4) give
                // 25, which passes with an innerRadius of 5 and with a radius of 5 alike.
                if (distance < rules.innerRadius() * rules.innerRadius() || distance > rules.radius() * rules.radius()) return false;
                class_2680 floor = level.method_8320(position.method_10074());
                // Rejects candidates standing on a footprint block or on any block that
                // StructureCells.supported accepts.
                return !(floor.method_26204() instanceof OdysseyRouletteFootprintBlock) && !StructureCells.supported(floor);
            }
            @Override
            public boolean isAllowedPosition(class_3218 candidateLevel, class_2338 position, SpawnablePositionCalculator<?, ?> calculator) {
                // Also requires the candidate's own chunk to be loaded, because inArea reads the
                // state of the block below it.
                return candidateLevel.method_8393(position.method_10263() >> 4, position.method_10260() >> 4) && inArea(position);
            }
            @Override
            public float affectWeight(SpawnDetail detail, SpawnablePosition position, float weight) {
                Species species = species(detail);
                // Weight 0 drops details whose species cannot be resolved.
                if (species == null) return 0f;
                double multiplier = 1;
                // The first boosted type sets the multiplier outright instead of stacking, so a
                // dual-type Pokémon that matches both types is boosted only once.
                for (ElementalType type : species.getTypes())
                    if (profile.boostedTypes != null && profile.boostedTypes.contains(type.getName())) {
                        multiplier = LureSpawnConfig.bounded(profile.typeWeightMultiplier, 2.0, 0.0, 10.0);
                        break;
                    }
                // Blocked labels scale the result further: weight 10, a type boost of 2 and a
                // special multiplier of 0.1 give 10 × 2 × 0.1 = 2.
                if (rules.blockedLabels != null && labels(species, detail).stream().anyMatch(rules.blockedLabels::contains))
                    multiplier *= LureSpawnConfig.bounded(profile.specialWeightMultiplier, 0.1, 0.0, 1.0);
                return (float) (weight * multiplier);
            }
            @Override
            public void affectSpawn(SpawnAction<?> action, class_1297 entity) {
                // Marks the entity so the cap query in later attempts counts it.
                entity.method_5780(TAG);
            }
        });
        SpawnCause cause = new SpawnCause(spawner, player);
        List<?> results = spawner.run(cause, 1);
        // Only results that are PokemonEntity instances count toward the returned total.
        return (int) results.stream().filter(result -> result instanceof PokemonEntity).count();
    }
}

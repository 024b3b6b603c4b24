// Stand-in for Cobblemon's CobblemonSpawnPools: the world spawn pool, one Pokémon spawn per species in the data
// file. Bucket: legendary, mythical, ultra beast and paradox species are ultra-rare; otherwise by base stat total
// (under 400 common, under 500 uncommon, else rare).
package com.cobblemon.mod.common.api.spawning;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.pokemon.Species;
import java.util.ArrayList;
import java.util.List;

public final class CobblemonSpawnPools {
    public static final CobblemonSpawnPools INSTANCE = new CobblemonSpawnPools();
    private final SpawnPool worldSpawnPool = new SpawnPool("world", CobblemonSpawnPools::worldDetails);

    private CobblemonSpawnPools() {
    }

    public SpawnPool getWORLD_SPAWN_POOL() {
        return worldSpawnPool;
    }

    private static List<SpawnDetail> worldDetails() {
        List<SpawnDetail> details = new ArrayList<>();
        for (Species species : PokemonSpecies.getSpecies()) {
            int total = species.getBaseStats().values().stream().mapToInt(Integer::intValue).sum();
            String bucket = total < 400 ? "common" : total < 500 ? "uncommon" : "rare";
            for (String label : new String[]{"legendary", "mythical", "ultra_beast", "paradox"}) {
                if (species.getLabels().contains(label)) {
                    bucket = "ultra-rare";
                }
            }
            PokemonProperties properties = new PokemonProperties();
            properties.setSpecies(species.getResourceIdentifier().method_12832());
            // Every species gets the same fixed spawn values here, whereas Cobblemon reads each
            // spawn detail from its spawn-pool data files.
            details.add(new PokemonSpawnDetail(species.getResourceIdentifier().method_12832() + "-world", bucket, 1.0F,
                    species.getLabels(), properties, 5, 30));
        }
        return details;
    }
}

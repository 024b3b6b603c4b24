/*
 * Holds the tunable settings for power spots, Dynamax starters and missions, boss selection and
 * natural spawns as public mutable fields with default values. A single shared INSTANCE is the
 * fallback. current() prefers the powerspot section of the loaded RenmeRix config and returns
 * INSTANCE when that section is null or reading it throws. The species helpers match names
 * case-insensitively after trimming, and getRandomTier1Species draws from the tier 1 pool with any
 * starter species removed.
 */
package com.renmerix.powerspot;

import com.renmerix.core.RenmeRix;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public final class PowerSpotConfig {
    private static final PowerSpotConfig INSTANCE = new PowerSpotConfig();

    public boolean enabled = true;
    /**
     * The duration and cooldown settings whose names end in Minutes hold minute counts, not ticks
     * or milliseconds.
     */
    public int activeBattleDurationMinutes = 45;
    public int emptyNodeDurationMinutes = 60;
    public int defeatedCooldownMinutes = 30;
    public int mpCollectionAmount = 120;
    public int mpCollectionCooldownMinutes = 240;
    public int maxMpCapacity = 1500;
    public int dailyMpLimit = 800;
    public int maxBattleCost = 400;
    public double eventSpawnChance = 0.60;
    public int maxStationedDurationMinutes = 120;

    public List<String> starterDynamaxSpecies = new ArrayList<>(List.of("bulbasaur", "charmander", "squirtle"));
    public int starterDynamaxLevel = 20;
    public boolean dynamaxMissionEnabled = true;
    public String dynamaxMissionType = "spin_pokestops";
    public int dynamaxMissionRequiredSpins = 5;
    public int dynamaxMissionRewardLevel = 20;

    public List<String> tier1DynamaxPool = new ArrayList<>(List.of(
            "pikachu", "eevee", "meowth", "butterfree", "appletun", "flapple", "alcremie", "centiskorch"
    ));

    public List<DynamaxBossEntry> bosses = defaultBosses();

    public boolean naturalSpawnsEnabled = true;
    public int naturalSpawnCheckMinutes = 30;
    public double naturalSpawnChance = 0.10;
    public int naturalMaxPerPoint = 3;
    public int naturalDurationMinutes = 45;
    public int naturalMinDistance = 8;
    public int naturalMaxDistance = 20;

    public static PowerSpotConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike getInstance, which always returns the built-in defaults, this follows the live
     * config. It falls back to INSTANCE on a null section or on any Throwable, so callers never
     * get null.
     */
    public static PowerSpotConfig current() {
        try {
            PowerSpotConfig config = RenmeRix.configService().config().powerspot;
            return config != null ? config : INSTANCE;
        } catch (Throwable t) {
            return INSTANCE;
        }
    }

    public boolean isValidStarter(String species) {
        // Null or blank input is rejected before matching. The pool entries themselves are
        // compared with equalsIgnoreCase, so "Bulbasaur " and "bulbasaur" both match.
        if (species == null || species.isBlank()) return false;
        String clean = species.toLowerCase().trim();
        return starterDynamaxSpecies.stream().anyMatch(s -> s.equalsIgnoreCase(clean));
    }

    public boolean isValidTier1(String species) {
        if (species == null || species.isBlank()) return false;
        String clean = species.toLowerCase().trim();
        return tier1DynamaxPool.stream().anyMatch(s -> s.equalsIgnoreCase(clean));
    }

    public String getRandomTier1Species() {
        // Both a missing or empty pool and a pool made only of starter species give the fixed
        // "pikachu" result, so this method never returns null.
        if (tier1DynamaxPool == null || tier1DynamaxPool.isEmpty()) {
            return "pikachu";
        }
        List<String> valid = tier1DynamaxPool.stream()
                .filter(s -> !isValidStarter(s))
                .toList();
        if (valid.isEmpty()) {
            return "pikachu";
        }
        // With the default pool, none of the eight entries is a starter, so each one is drawn with
        // chance one in eight.
        int index = ThreadLocalRandom.current().nextInt(valid.size());
        return valid.get(index);
    }

    /**
     * Builds a new list on each call, so a caller that edits the result does not change later
     * results. isGigamax uses this list when the configured boss list is missing or empty, and
     * only the tier 6 entries here (charizard, blastoise, venusaur, gengar) can pass its tier
     * check.
     */
    public static List<DynamaxBossEntry> defaultBosses() {
        List<DynamaxBossEntry> list = new ArrayList<>();
        list.add(new DynamaxBossEntry("charizard", 6, 62000, 10));
        list.add(new DynamaxBossEntry("blastoise", 6, 58000, 10));
        list.add(new DynamaxBossEntry("venusaur", 6, 57500, 10));
        list.add(new DynamaxBossEntry("gengar", 6, 55000, 10));
        list.add(new DynamaxBossEntry("machamp", 5, 42000, 15));
        list.add(new DynamaxBossEntry("snorlax", 5, 46000, 15));
        list.add(new DynamaxBossEntry("rillaboom", 5, 43000, 15));
        list.add(new DynamaxBossEntry("cinderace", 5, 44000, 15));
        list.add(new DynamaxBossEntry("inteleon", 5, 43500, 15));
        list.add(new DynamaxBossEntry("drednaw", 4, 32000, 20));
        list.add(new DynamaxBossEntry("butterfree", 3, 24000, 20));
        list.add(new DynamaxBossEntry("pikachu", 1, 9500, 25));
        list.add(new DynamaxBossEntry("eevee", 1, 8800, 25));
        return list;
    }

    public static class DynamaxBossEntry {
        public String species;
        public int tier;
        public int baseCp;
        public int weight;

        /**
         * Leaves species null and tier, baseCp and weight at zero until they are assigned.
         */
        public DynamaxBossEntry() {}

        public DynamaxBossEntry(String species, int tier, int baseCp, int weight) {
            this.species = species;
            this.tier = tier;
            this.baseCp = baseCp;
            this.weight = weight;
        }
    }
}

/*
 * Holds the tunable settings for spawning Pokémon around an active lure, and its getters clamp the
 * raw public fields into fixed ranges before use. Callers take delays, radii, chance and caps from
 * these getters, scale species bucket weights with adjustedBuckets, and filter candidates with
 * allowed. allowed consults the per-lure Profile returned by profile. current returns the
 * lureSpawns section of the loaded config, or a fresh default instance when that section is null.
 */
package com.renmerix.core;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LureSpawnConfig {
    public int schemaVersion = 3;
    public boolean enabled = true;
    public double radius = 8, innerRadius = 3, spawnChance = .85;
    public int maxNearbyLurePokemon = 4, minAttemptSeconds = 80, maxAttemptSeconds = 160, maxSpawnsPerLure = 18;
    public String bucketSource = "poke_snack";
    public Map<String, Double> bucketMultipliers = new LinkedHashMap<>(Map.of("common", 1D, "uncommon", 1.1, "rare", 1.1, "ultra-rare", 1.1, "boss", 0D));
    public Set<String> blockedLabels = new LinkedHashSet<>(List.of("legendary", "mythical", "ultra_beast", "paradox"));
    public Set<String> blockedSpecies = new LinkedHashSet<>();
    public Map<String, Profile> profiles = defaultProfiles();

    public int minDelay() { return Math.max(30, Math.min(3600, minAttemptSeconds)); }
    /**
     * Never below minDelay, so a maximum configured below the minimum collapses to the minimum.
     */
    public int maxDelay() { return Math.max(minDelay(), Math.min(3600, maxAttemptSeconds)); }
    /**
     * Maps unit in [0,1] linearly between the two clamped delays, so with 80 and 160 a unit of 0.5
     * gives 1000*(80+40) = 120,000 ms; a non-finite unit counts as 0.
     */
    public long delayMillis(double unit) { return (long)(1000 * (minDelay() + bounded(unit, 0, 0, 1) * (maxDelay() - minDelay()))); }

    public int totalCap() {
        return Math.max(0, Math.min(100, maxSpawnsPerLure));
    }

    public Map<String, Float> adjustedBuckets(Map<String, Float> base) {
        Map<String, Float> result = new LinkedHashMap<>();
        base.forEach((key, value) -> {
            Double configured = bucketMultipliers == null ? null : bucketMultipliers.get(key);
            // A missing or non-finite multiplier acts as 1, and others are clamped to 0..10.
            double factor = bounded(configured == null ? 1D : configured, 1D, 0D, 10D);
            // Buckets with a null, non-finite or non-positive weight, or with a zero factor, are
            // dropped; with the defaults, an uncommon weight of 5 becomes 5.5 and boss disappears.
            if (value == null || !Float.isFinite(value) || value <= 0F || factor <= 0D) return;
            result.put(key, (float) (value * factor));
        });
        return result;
    }

    public static double percent(Map<String, Float> buckets, String key) {
        double sum = buckets.values().stream().filter(v -> v != null && Float.isFinite(v) && v > 0F).mapToDouble(Float::doubleValue).sum();
        // For common 10 and uncommon 5.5 the sum is 15.5, so common gives about 64.5; an empty map
        // or one with only invalid weights gives 0.
        return sum > 0 ? 100F * buckets.getOrDefault(key, 0F) / sum : 0;
    }

    private static Map<String, Profile> defaultProfiles() {
        Map<String, Profile> m = new LinkedHashMap<>();
        // The first string in each row is the profile key and the rest are its boosted types.
        String[][] rows = {{"normal"}, {"glaciar", "ice", "water"}, {"musgoso", "grass", "bug", "poison"}, {"magnetico", "electric", "steel", "rock"}, {"lluvioso", "water", "bug", "electric"}, {"volcanico", "fire"}, {"aereo", "flying"}, {"mistico", "psychic", "fairy"}, {"umbrio", "dark", "ghost"}, {"combate", "fighting"}, {"draconico", "dragon"}, {"primordial"}, {"neofuturo"}};
        for (String[] row : rows) {
            Profile p = new Profile();
            for (int i = 1; i < row.length; i++) p.boostedTypes.add(row[i]);
            m.put(row[0], p);
        }
        m.get("primordial").allowedBlockedLabels.add("paradox");
        m.get("primordial").allowedSpecialSpecies.addAll(List.of("greattusk", "screamtail", "brutebonnet", "fluttermane", "slitherwing", "sandyshocks", "roaringmoon", "walkingwake", "gougingfire", "ragingbolt"));
        m.get("neofuturo").allowedBlockedLabels.add("paradox");
        m.get("neofuturo").allowedSpecialSpecies.addAll(List.of("irontreads", "ironbundle", "ironhands", "ironjugulis", "ironmoth", "ironthorns", "ironvaliant", "ironleaves", "ironboulder", "ironcrown"));
        return m;
    }
    /**
     * An unknown name gets a new default Profile that is not stored.
     */
    public Profile profile(String lure) { Profile p = profiles == null ? null : profiles.get(lure); return p == null ? new Profile() : p; }
    public double radius() { return bounded(radius, 8, 4, 32); }
    /**
     * The upper bound radius() - 1 is at least 3 because radius() is at least 4.
     */
    public double innerRadius() { return bounded(innerRadius, 3, 3, radius() - 1); }
    public double chance() { return bounded(spawnChance, .85, 0, 1); }
    public int cap() { return Math.max(1, Math.min(16, maxNearbyLurePokemon)); }
    /**
     * Non-finite input returns fallback without clamping it.
     */
    public static double bounded(double n, double fallback, double min, double max) { return Double.isFinite(n) ? Math.max(min, Math.min(max, n)) : fallback; }
    /**
     * Interpolates the squared radius so points spread evenly over the ring's area: with radii 3
     * and 8, unit 0 gives 3, unit 1 gives 8 and unit 0.5 gives sqrt(36.5), about 6.04.
     */
    public double sampleRadius(double unit) { return Math.sqrt(innerRadius() * innerRadius() + unit * (radius() * radius() - innerRadius() * innerRadius())); }
    public boolean allowed(String species, Set<String> labels, Profile p, boolean specialRoll) {
        if (blockedSpecies != null && (blockedSpecies.contains(species) || blockedSpecies.contains("cobblemon:" + species))) return false;
        for (String label : labels) {
            if (blockedLabels == null || !blockedLabels.contains(label)) continue;
            // A blocked label passes only on a special roll whose profile allows that label and
            // lists this species, such as greattusk under primordial; p must be non-null once a
            // blocked label is met.
            if (!specialRoll || p.allowedBlockedLabels == null || !p.allowedBlockedLabels.contains(label) || p.allowedSpecialSpecies == null || !p.allowedSpecialSpecies.contains(species)) return false;
        }
        return true;
    }

    public static LureSpawnConfig current() { LureSpawnConfig c = RenmeRix.configService().config().lureSpawns; return c == null ? new LureSpawnConfig() : c; }

    public static final class Profile {
        public boolean enabled = true;
        public Set<String> boostedTypes = new LinkedHashSet<>();
        public double typeWeightMultiplier = 2;
        public Set<String> allowedBlockedLabels = new LinkedHashSet<>();
        public Set<String> allowedSpecialSpecies = new LinkedHashSet<>();
        public double specialAttemptChance = .01, specialWeightMultiplier = .1;
    }
}

package com.renmerix.pokestop;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ajustes globales de las Poképaradas Odyssey (no por-Poképarada; eso vive en cada
 * {@link OdysseyPokestopRecord}). {@code defaultSpinCooldownMillis} es el que se copia al
 * crear una Poképarada desde un POI ya aprobado; el rango de radio de interacción acota
 * los cambios posteriores. Incluye las tablas de recompensa por categoría, sembradas sólo
 * con {@code default}.
 */
public final class PokestopConfig {
    public int eggRewardsVersion = 1;
    /**
     * The weights add up to 100, so key 2 gets 60 of 100, and zero-weight keys stay listed. The
     * copy iterates in Map.of's unspecified order, not the order written here.
     */
    public Map<Integer, Integer> eggDistanceWeights = new LinkedHashMap<>(Map.of(
            2, 60,
            5, 30,
            7, 0,
            10, 10,
            12, 0
    ));
    /**
     * 5 × 60 × 1000 = 300000 ms, which is five minutes.
     */
    public long defaultSpinCooldownMillis = 5L * 60L * 1000L;
    public double minInteractionRadius = 1.0d;
    public double maxInteractionRadius = 32.0d;
    public Map<String, PokestopRewardTable> rewardTablesByCategory = defaultRewardTables();

    /** Migración idempotente para instalaciones existentes; no reemplaza una tabla default configurada por el staff. */
    public void migrateEggRewards() {
        // Adds the egg entry only to a non-empty default table that lacks it, so a second run adds
        // nothing; a missing or empty table is left as it is.
        if (rewardTablesByCategory != null) {
            PokestopRewardTable defaultTable = rewardTablesByCategory.get("default");
            if (defaultTable != null && defaultTable.entries != null && !defaultTable.entries.isEmpty()
                    && defaultTable.entries.stream().noneMatch(entry -> entry != null
                    && ("cobble_go_odyssey:dormant_egg".equals(entry.itemId)))) {
                // Copied first so add() works even if the stored list cannot be modified.
                defaultTable.entries = new ArrayList<>(defaultTable.entries);
                defaultTable.entries.add(entry("cobble_go_odyssey:dormant_egg", 10, 1, 1));
            }
        }
        eggRewardsVersion = 1;
    }

    private static Map<String, PokestopRewardTable> defaultRewardTables() {
        Map<String, PokestopRewardTable> tables = new LinkedHashMap<>();
        tables.put("default", defaultTable());
        return tables;
    }

    private static PokestopRewardTable defaultTable() {
        PokestopRewardTable table = new PokestopRewardTable();
        table.picksMin = 2;
        table.picksMax = 4;
        // Weights total 118, so a Poké Ball comes up on about 40/118 ≈ 34% of picks.
        table.entries = new ArrayList<>(List.of(
                entry("cobblemon:poke_ball", 40, 1, 3),
                entry("cobble_go_odyssey:dormant_egg", 10, 1, 1),
                entry("cobblemon:great_ball", 10, 1, 1),
                entry("cobblemon:potion", 20, 1, 2),
                entry("cobblemon:super_potion", 8, 1, 1),
                entry("cobblemon:revive", 6, 1, 1),
                entry("cobblemon:razz_berry", 10, 1, 2),
                entry("cobblemon:nanab_berry", 8, 1, 2),
                entry("cobblemon:pinap_berry", 6, 1, 2)
        ));
        return table;
    }

    private static PokestopRewardEntry entry(String itemId, int weight, int minCount, int maxCount) {
        PokestopRewardEntry entry = new PokestopRewardEntry();
        entry.itemId = itemId;
        entry.weight = weight;
        entry.minCount = minCount;
        entry.maxCount = maxCount;
        return entry;
    }
}

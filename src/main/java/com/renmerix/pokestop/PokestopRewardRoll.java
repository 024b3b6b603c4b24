/*
 * Rolls a reward table. The number of picks is uniform within the clamped pick range, and each
 * pick chooses an entry with probability proportional to its weight and a count uniform within
 * that entry's clamped range. The same entry can be chosen more than once, giving separate
 * RolledReward items. A null or empty table, or one with no usable entries, yields an empty list.
 */
package com.renmerix.pokestop;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class PokestopRewardRoll {
    private PokestopRewardRoll() {
    }

    public static List<RolledReward> roll(PokestopRewardTable table, Random random) {
        if (table == null || table.entries == null || table.entries.isEmpty()) {
            return List.of();
        }
        List<PokestopRewardEntry> entries = table.entries.stream()
                .filter(e -> e != null && e.itemId != null && !e.itemId.isBlank() && e.weight > 0)
                .limit(1024)
                .toList();
        long totalWeight = 0L;
        for (PokestopRewardEntry entry : entries) {
            totalWeight += Math.max(0, entry.weight);
        }
        if (totalWeight <= 0L) {
            return List.of();
        }
        // Picks are clamped to 0–64, and the maximum is raised to at least the minimum. With min 2
        // and max 4, nextInt(3) gives 2, 3 or 4 picks.
        int picksMin = Math.clamp(table.picksMin, 0, 64);
        int picksMax = Math.clamp(table.picksMax, picksMin, 64);
        int picks = picksMin == picksMax ? picksMin : picksMin + random.nextInt(picksMax - picksMin + 1);
        List<RolledReward> result = new ArrayList<>();
        for (int i = 0; i < picks; i++) {
            PokestopRewardEntry chosen = pickWeighted(entries, totalWeight, random);
            if (chosen == null) {
                continue;
            }
            int minCount = Math.clamp(chosen.minCount, 1, 64);
            int maxCount = Math.clamp(chosen.maxCount, minCount, 64);
            int count = minCount == maxCount ? minCount : minCount + random.nextInt(maxCount - minCount + 1);
            result.add(new RolledReward(chosen.itemId, count));
        }
        return result;
    }

    private static PokestopRewardEntry pickWeighted(List<PokestopRewardEntry> entries, long totalWeight, Random random) {
        // With weights 40 and 10 (total 50), a roll of 0–39 picks the first entry and 40–49 the
        // second. The null fallback is skipped by the caller.
        long roll = random.nextLong(totalWeight);
        long cumulative = 0L;
        for (PokestopRewardEntry entry : entries) {
            cumulative += Math.max(0, entry.weight);
            if (roll < cumulative) {
                return entry;
            }
        }
        return null;
    }
}

/*
 * Economy settings read from the config file as public fields. The accessor methods clamp the raw
 * values, so callers get usable numbers even from edited entries.
 */
package com.renmerix.core;

import com.renmerix.shop.ShopCatalog;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EconomyConfig {
    public boolean shopVendorEnabled = true;
    public Map<String, Integer> shopPrices = ShopCatalog.defaultPrices();
    public Map<String, Integer> raidCoinsByTier = new LinkedHashMap<>(Map.of("1", 25, "2", 35, "3", 50, "4", 60, "5", 75, "6", 100));
    public int maxDailyRaidCoins = 150;
    public int remoteShopTaxPercent = 50;
    public int maxDailyGymCoins = 50;
    public int coinRateMinutes = 10;
    public int rouletteCostTickets = 1;
    public int maxDailyPokecoins = 500;

    public int gymMinutes() { return Math.max(1, coinRateMinutes); }
    public int gymDailyCap() { return Math.max(0, Math.min(1_000_000, maxDailyGymCoins)); }
    public int raidDailyCap() { return Math.max(0, Math.min(1_000_000, maxDailyRaidCoins)); }
    public int raidCoins(int tier) {
        // Tiers are looked up by their decimal text because the map keys are strings. Tier 3 reads
        // "3" and gives 50, while an unknown tier or a null map gives 0.
        Integer value = raidCoinsByTier == null ? null : raidCoinsByTier.get(Integer.toString(tier));
        return value == null ? 0 : Math.max(0, Math.min(1_000_000, value));
    }
}

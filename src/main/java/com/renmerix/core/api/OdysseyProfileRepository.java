/*
 * Loads, creates and updates per-player profiles per server, and adds max particles or pokecoins
 * to them. getOrCreate returns a profile, while find returns an Optional.
 */
package com.renmerix.core.api;

import com.renmerix.data.OdysseyProfile;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public interface OdysseyProfileRepository {
    OdysseyProfile getOrCreate(MinecraftServer server, UUID playerUuid);
    Optional<OdysseyProfile> find(MinecraftServer server, UUID playerUuid);
    void update(MinecraftServer server, OdysseyProfile profile);
    int addMaxParticles(MinecraftServer server, UUID playerUuid, int amount, int playerDailyMax);
    int addPokecoins(MinecraftServer server, UUID playerUuid, int amount);
    MaxParticleHarvestResult harvestMaxParticles(MinecraftServer server, UUID playerUuid, int requestedAmount, int playerDailyMax, int wallMax);

    /**
     * status reports success or which cap stopped the harvest, the daily limit or the wallet. The
     * other fields give the amount added and the current and daily totals.
     */
    record MaxParticleHarvestResult(MaxParticleHarvestResult.HarvestStatus status, int added, int currentTotal, int dailyTotal) {
        public enum HarvestStatus { SUCCESS, DAILY_LIMIT_REACHED, WALLET_FULL }
    }
}

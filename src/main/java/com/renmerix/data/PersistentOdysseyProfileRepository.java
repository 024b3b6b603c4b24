/*
 * Implements the profile repository on top of OdysseySavedData, looking up the saved data for the
 * given server again on each call. Balance changes follow one pattern: fetch or create the
 * profile, compute the new value in long arithmetic with clamping, and call update only when
 * something changed. The harvest method also applies a per-day limit. It uses the UTC epoch day
 * and treats the counted amount as zero when the stored day differs from today.
 */
package com.renmerix.data;

import com.renmerix.core.api.OdysseyProfileRepository;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class PersistentOdysseyProfileRepository implements OdysseyProfileRepository {
    @Override
    public OdysseyProfile getOrCreate(MinecraftServer server, UUID playerUuid) {
        return OdysseySavedData.get(server).getOrCreateProfile(playerUuid);
    }

    @Override
    public Optional<OdysseyProfile> find(MinecraftServer server, UUID playerUuid) {
        return OdysseySavedData.get(server).findProfile(playerUuid);
    }

    @Override
    public void update(MinecraftServer server, OdysseyProfile profile) {
        OdysseySavedData.get(server).updateProfile(profile);
    }

    @Override
    public int addMaxParticles(MinecraftServer server, UUID playerUuid, int amount, int cap) {
        OdysseyProfile profile = getOrCreate(server, playerUuid);
        int current = profile.maxParticles();
        // Suma en `long` para evitar overflow int antes de acotar entre 0 y `cap`.
        int updated = (int) Math.min(Math.min(cap, Integer.MAX_VALUE), Math.max(0, (long) current + amount));
        // Skipping the write when nothing changed leaves updatedAt untouched for calls that change
        // nothing.
        if (updated != current) {
            update(server, profile.withMaxParticles(updated, System.currentTimeMillis()));
        }
        return updated;
    }

    @Override
    public int addPokecoins(MinecraftServer server, UUID playerUuid, int amount) {
        OdysseyProfile profile = getOrCreate(server, playerUuid);
        int current = profile.pokecoins();
        // Suma en `long` para evitar overflow int antes de acotar.
        int updated = (int) Math.max(0, Math.min(Integer.MAX_VALUE, (long) current + amount));
        if (updated != current) {
            update(server, profile.withPokecoins(updated, System.currentTimeMillis()));
        }
        return updated;
    }

    @Override
    public MaxParticleHarvestResult harvestMaxParticles(MinecraftServer server, UUID playerUuid, int amount, int walletCap, int dailyLimit) {
        OdysseyProfile profile = getOrCreate(server, playerUuid);
        long today = LocalDate.now(ZoneOffset.UTC).toEpochDay();

        // A stored day other than today means the counter belongs to an earlier day, so it is read
        // as 0. This reset is written only if the call goes on to harvest.
        int dailyCollected = profile.lastDailyResetDay() == today ? profile.dailyCollectedMp() : 0;

        if (dailyCollected >= dailyLimit) {
            return new MaxParticleHarvestResult(MaxParticleHarvestResult.HarvestStatus.DAILY_LIMIT_REACHED, 0, profile.maxParticles(), dailyCollected);
        }

        if (profile.maxParticles() >= walletCap) {
            return new MaxParticleHarvestResult(MaxParticleHarvestResult.HarvestStatus.WALLET_FULL, 0, profile.maxParticles(), dailyCollected);
        }

        int remainingDaily = dailyLimit - dailyCollected;
        int remainingWallet = walletCap - profile.maxParticles();

        // For example, amount 10, a daily limit of 50 with 40 collected, and a cap of 200 with 195
        // held give min(10, 10, 5) = 5. The total then becomes 200 and the daily count 45.
        int toAdd = Math.min(amount, Math.min(remainingDaily, remainingWallet));
        // Past the two checks above, both remaining counts are positive, so this branch is reached
        // only when amount is zero or negative. It is reported with the WALLET_FULL status.
        if (toAdd <= 0) {
            return new MaxParticleHarvestResult(MaxParticleHarvestResult.HarvestStatus.WALLET_FULL, 0, profile.maxParticles(), dailyCollected);
        }

        int newTotal = profile.maxParticles() + toAdd;
        int newDaily = dailyCollected + toAdd;

        update(server, profile.withDailyHarvest(newTotal, newDaily, today, System.currentTimeMillis()));
        return new MaxParticleHarvestResult(MaxParticleHarvestResult.HarvestStatus.SUCCESS, toAdd, newTotal, newDaily);
    }
}

package com.renmerix.core.api;

import com.renmerix.pokestop.OdysseyPokestopRecord;
import com.renmerix.pokestop.PokestopRewardGrantResult;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Check isAvailable before grantReward. The result reports what the player got from this pokestop.
 */
public interface PokestopRewardProvider {
    boolean isAvailable();

    PokestopRewardGrantResult grantReward(MinecraftServer server, class_3222 player, OdysseyPokestopRecord pokestop);
}

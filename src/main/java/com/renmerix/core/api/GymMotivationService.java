/*
 * Applies the result of a territorial combat session, found by session id, and returns a
 * MotivationApplicationResult.
 */
package com.renmerix.core.api;

import com.renmerix.gym.MotivationApplicationResult;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public interface GymMotivationService {
    MotivationApplicationResult applyTerritorialCombatResult(MinecraftServer server, UUID sessionId);
}

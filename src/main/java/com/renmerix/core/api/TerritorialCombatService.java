/*
 * Creates a combat session when a player challenges a gym with a starting party slot. Sessions can
 * be looked up by id or by gym, cancelled with a reason, or expired when stale.
 */
package com.renmerix.core.api;

import com.renmerix.gym.TerritorialCombatSession;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public interface TerritorialCombatService {
    TerritorialCombatSession attemptChallenge(MinecraftServer server, UUID challengerUuid, UUID gymId, int starterSlot);

    Optional<TerritorialCombatSession> find(MinecraftServer server, UUID sessionId);

    List<TerritorialCombatSession> sessionsByGym(MinecraftServer server, UUID gymId);

    Optional<TerritorialCombatSession> cancel(MinecraftServer server, UUID sessionId, String reason);

    int expireStaleSessions(MinecraftServer server);
}

/*
 * Manages territorial gyms created from points of interest, with lookup by id or POI. A gym can be
 * claimed for a team, challenged by an attacking team and have a battle resolved with a
 * BattleOutcome. Gyms can also be disabled, enabled or repaired. Every mutation returns a
 * GymMutationResult.
 */
package com.renmerix.core.api;

import com.renmerix.gym.BattleOutcome;
import com.renmerix.gym.GymMutationResult;
import com.renmerix.gym.GymRecord;
import com.renmerix.team.TeamId;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public interface TerritorialGymService {
    GymMutationResult createFromPoi(MinecraftServer server, UUID poiId);

    Optional<GymRecord> find(MinecraftServer server, UUID gymId);

    Optional<GymRecord> findByPoi(MinecraftServer server, UUID poiId);

    List<GymRecord> all(MinecraftServer server);

    GymMutationResult claim(MinecraftServer server, UUID gymId, UUID playerUuid, TeamId teamToClaim);

    GymMutationResult challenge(MinecraftServer server, UUID gymId, UUID playerUuid, TeamId attackingTeam);

    GymMutationResult resolveBattle(MinecraftServer server, UUID gymId, UUID playerUuid, BattleOutcome outcome);
    GymMutationResult disable(MinecraftServer server, UUID gymId, String reason);
    GymMutationResult enable(MinecraftServer server, UUID gymId);
    GymMutationResult repair(MinecraftServer server, UUID gymId);
}

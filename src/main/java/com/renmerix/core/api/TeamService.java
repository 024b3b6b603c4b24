/*
 * Reads a player's current team and assigns or clears it per server, reporting changes through a
 * TeamAssignmentResult.
 */
package com.renmerix.core.api;

import com.renmerix.team.TeamAssignmentResult;
import com.renmerix.team.TeamId;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public interface TeamService {
    TeamId currentTeam(MinecraftServer server, UUID playerUuid);
    TeamAssignmentResult assign(MinecraftServer server, UUID player, TeamId team);
    TeamAssignmentResult clear(MinecraftServer server, UUID player);
}

/*
 * Stores one lobby entry per team, validates it and teleports players to it. validate gives a
 * detailed check and isReadyForTeleport a yes-or-no check. setLobby writes world, position, facing
 * and the enabled flag together, while setLobbyEnabled changes only the flag.
 */
package com.renmerix.core.api;

import com.renmerix.lobby.LobbyConfigEntry;
import com.renmerix.lobby.LobbyTeleportResult;
import com.renmerix.lobby.LobbyValidationResult;
import com.renmerix.team.TeamId;

import java.util.Optional;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public interface LobbyService {
    Optional<LobbyConfigEntry> configFor(TeamId teamId);
    LobbyValidationResult validate(TeamId teamId);
    boolean isReadyForTeleport(TeamId teamId);
    LobbyTeleportResult teleportToLobby(MinecraftServer server, class_3222 player, TeamId teamId);
    void setLobby(TeamId teamId, String worldId, double x, double y, double z, float yaw, float pitch, boolean enabled);
    void setLobbyEnabled(TeamId teamId, boolean enabled);
    void reload();
}

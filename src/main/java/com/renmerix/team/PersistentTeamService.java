/*
 * Stores each player's team in the saved-data profile and mirrors changes into LuckPerms groups
 * and an optional lobby teleport. assign sets a team only for a player who has none, and clear
 * resets to NONE unconditionally. Both write the profile first and then pass the old and new team
 * to syncLuckPerms, so a change of team takes clear followed by assign.
 */
package com.renmerix.team;

import com.renmerix.core.RenmeRix;
import com.renmerix.core.api.LobbyService;
import com.renmerix.core.api.TeamService;
import com.renmerix.data.OdysseyProfile;
import com.renmerix.data.OdysseySavedData;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3738;
import net.minecraft.server.MinecraftServer;

public final class PersistentTeamService implements TeamService {
    @Override
    public TeamId currentTeam(MinecraftServer server, UUID playerUuid) {
        return OdysseySavedData.get(server).getOrCreateProfile(playerUuid).teamId();
    }

    @Override
    public TeamAssignmentResult assign(MinecraftServer server, UUID playerUuid, TeamId newTeam) {
        // NONE is refused here so that taking a team away always goes through clear; the result
        // reports the unchanged current team.
        if (newTeam == TeamId.NONE) {
            TeamId current = currentTeam(server, playerUuid);
            return TeamAssignmentResult.failure(current, "usa clear() para quitar el equipo, no assign(NONE)");
        }

        OdysseySavedData data = OdysseySavedData.get(server);
        OdysseyProfile profile = data.getOrCreateProfile(playerUuid);
        TeamId previous = profile.teamId();

        // A null team counts as no team, and any real team blocks the call, so moving from VALOR
        // to MYSTIC fails until clear runs.
        if (previous != null && previous != TeamId.NONE) {
            return TeamAssignmentResult.failure(previous, "el jugador ya pertenece al Equipo " + previous.displayName() + "; usa clear() primero para poder reasignar");
        }

        // The profile is saved before syncing, so a failed LuckPerms command leaves the new team
        // stored and only a log warning records it.
        data.updateProfile(profile.withTeam(newTeam, System.currentTimeMillis()));
        syncLuckPerms(server, playerUuid, previous, newTeam);
        return TeamAssignmentResult.success(previous, newTeam);
    }

    @Override
    public TeamAssignmentResult clear(MinecraftServer server, UUID playerUuid) {
        OdysseySavedData data = OdysseySavedData.get(server);
        OdysseyProfile profile = data.getOrCreateProfile(playerUuid);
        TeamId previous = profile.teamId();
        // clear never fails: for a teamless player it saves NONE again with a new timestamp, and
        // the sync then runs no command because both teams are NONE.
        data.updateProfile(profile.withTeam(TeamId.NONE, System.currentTimeMillis()));
        syncLuckPerms(server, playerUuid, previous, TeamId.NONE);
        return TeamAssignmentResult.success(previous, TeamId.NONE);
    }

    private void syncLuckPerms(MinecraftServer server, UUID playerUuid, TeamId previousTeam, TeamId newTeam) {
        // No command runs when there is no server, no team section in the config, or sync is
        // switched off.
        if (server == null) return;
        TeamConfig config = RenmeRix.configService().config().team;
        if (config == null || !config.luckPermsSyncEnabled) return;

        class_3222 player = server.method_3760().method_14602(playerUuid);
        String identifier = player != null ? player.method_7334().getName() : playerUuid.toString();

        // With default config, clearing a VALOR player runs "lp user Name parent remove valor"; a
        // blank group name skips the command.
        if (previousTeam != null && previousTeam != TeamId.NONE) {
            String oldGroup = config.getGroup(previousTeam);
            if (oldGroup != null && !oldGroup.isBlank()) {
                String cmdRemove = "lp user " + identifier + " parent remove " + oldGroup;
                try {
                    server.method_3734().method_44252(server.method_3739().method_9206(4), cmdRemove);
                    RenmeRix.LOGGER.info("[LuckPerms] Removido rango '{}' para el usuario {}", oldGroup, identifier);
                } catch (Throwable t) {
                    // The error is logged and swallowed, so the add step and the caller's success
                    // result still go ahead.
                    RenmeRix.LOGGER.warn("[LuckPerms] No se pudo ejecutar '{}': {}", cmdRemove, t.getMessage());
                }
            }
        }

        if (newTeam != null && newTeam != TeamId.NONE) {
            String newGroup = config.getGroup(newTeam);
            if (newGroup != null && !newGroup.isBlank()) {
                String cmdAdd = "lp user " + identifier + " parent add " + newGroup;
                try {
                    server.method_3734().method_44252(server.method_3739().method_9206(4), cmdAdd);
                    RenmeRix.LOGGER.info("[LuckPerms] Asignado rango '{}' para el usuario {}", newGroup, identifier);

                    if (player != null) {
                        player.method_43496(class_2561.method_43470("§a[Equipo] §f¡Has recibido el rango de LuckPerms §e" + newGroup + "§f por unirte al Equipo " + newTeam.displayName() + "!"));
                    }
                } catch (Throwable t) {
                    RenmeRix.LOGGER.warn("[LuckPerms] No se pudo ejecutar '{}': {}", cmdAdd, t.getMessage());
                }
            }

            // This check does not depend on the group step, so the teleport is scheduled even when
            // the new group is blank or its command threw.
            if (config.teleportToLobbyOnJoin && player != null) {
                LobbyService lobbyService = RenmeRix.lobbies();
                if (lobbyService.isReadyForTeleport(newTeam)) {
                    // Schedule teleport to lobby 10 ticks later
                    server.method_18858(new class_3738(server.method_3780() + 10, () -> {
                        lobbyService.teleportToLobby(server, player, newTeam);
                    }));
                }
            }
        }
    }
}

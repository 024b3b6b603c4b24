/*
 * Reads and writes each team's lobby through the shared config, and teleports players to that
 * lobby. configFor looks up the entry under the team's config key, validate passes it to
 * LobbyConfigValidator, and isReadyForTeleport combines those results with the "lobbies enabled"
 * feature flag. teleportToLobby needs that readiness check to pass before it applies the access
 * rule, picks the primary or fallback dimension, and moves the player. setLobby and
 * setLobbyEnabled change the shared config object in place and save it straight away.
 */
package com.renmerix.lobby;

import com.renmerix.core.RenmeRix;
import com.renmerix.core.FeatureFlags;
import com.renmerix.core.api.ConfigService;
import com.renmerix.core.api.LobbyService;
import com.renmerix.team.TeamId;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Implementación de {@link LobbyService} que guarda la configuración a través de {@link ConfigService}.
 */
public final class ConfigLobbyService implements LobbyService {
	private final ConfigService configService;
	private final Supplier<FeatureFlags> featureFlags;

	public ConfigLobbyService(ConfigService configService, Supplier<FeatureFlags> featureFlags) {
		this.configService = configService;
		this.featureFlags = featureFlags;
	}

	@Override
	public Optional<LobbyConfigEntry> configFor(TeamId team) {
		if (team == TeamId.NONE) {
			return Optional.empty();
		}
		// A team without an entry in the lobbies map yields an empty Optional rather than a
		// default entry.
		return Optional.ofNullable(configService.config().lobbies.get(team.configKey()));
	}

	@Override
	public LobbyValidationResult validate(TeamId team) {
		if (team == TeamId.NONE) {
			return LobbyValidationResult.invalid(List.of("TeamId.NONE no tiene lobby"));
		}
		// A missing entry reaches the validator as null, which reports it as a single problem.
		return LobbyConfigValidator.validate(configFor(team).orElse(null));
	}

	@Override
	public boolean isReadyForTeleport(TeamId team) {
		// The flags come from the supplier on every call, so a change to them applies to the next
		// teleport.
		if (!featureFlags.get().lobbiesEnabled()) {
			return false;
		}
		// TeamId.NONE and missing entries both count as not ready, because configFor returns empty
		// for them.
		return configFor(team).map(entry -> entry.enabled).orElse(false) && validate(team).valid();
	}

	/**
	 * Teletransporta al jugador al lobby del equipo aplicando las reglas de acceso, usando la dimensión de fallback
	 * si la primaria no existe, y reproduce sonidos y un mensaje de bienvenida.
	 */
	@Override
	public LobbyTeleportResult teleportToLobby(MinecraftServer server, class_3222 player, TeamId team) {
		if (team == TeamId.NONE) {
			return LobbyTeleportResult.failure("TeamId.NONE no tiene lobby");
		}
		if (!isReadyForTeleport(team)) {
			return LobbyTeleportResult.failure("El lobby del equipo " + team.displayName() + " no está habilitado o configurado");
		}

		Optional<LobbyConfigEntry> entryOpt = configFor(team);
		if (entryOpt.isEmpty()) {
			return LobbyTeleportResult.failure("Sin configuración para el equipo " + team.displayName());
		}
		LobbyConfigEntry entry = entryOpt.get();
		boolean isOp = player.method_5687(2);

		// 1. Validar AccessRule
		LobbyAccessRule accessRule = LobbyAccessRule.parse(entry.accessRule).orElse(LobbyAccessRule.TEAM_ONLY);
		if (accessRule == LobbyAccessRule.OPERATOR_ONLY && !isOp) {
			return LobbyTeleportResult.failure("El lobby es de acceso exclusivo para operadores");
		}
		TeamId playerTeam = RenmeRix.teams().currentTeam(server, player.method_5667());
		// Operators, meaning players who pass the permission check at level 2, may enter any
		// team's lobby under TEAM_ONLY. Under the public rule neither check applies.
		if (accessRule == LobbyAccessRule.TEAM_ONLY && playerTeam != team && !isOp) {
			return LobbyTeleportResult.failure("Este lobby está reservado para miembros del Equipo " + team.displayName());
		}

		// 2. Resolver la dimensión primaria
		class_2960 dimLoc = class_2960.method_12829(entry.dimension);
		if (dimLoc == null) {
			return LobbyTeleportResult.failure("ID de dimensión inválido: " + entry.dimension);
		}

		class_3218 targetLevel = server.method_3847(class_5321.method_29179(class_7924.field_41223, dimLoc));
		double targetX = entry.x;
		double targetY = entry.y;
		double targetZ = entry.z;
		float targetYaw = entry.yaw;
		float targetPitch = entry.pitch;

		// 3. Resolver Fallback si no se encontró el mundo/dimensión
		if (targetLevel == null) {
			class_2960 fallbackLoc = class_2960.method_12829(entry.fallbackDimension);
			if (fallbackLoc != null) {
				targetLevel = server.method_3847(class_5321.method_29179(class_7924.field_41223, fallbackLoc));
				targetX = entry.fallbackX;
				targetY = entry.fallbackY;
				targetZ = entry.fallbackZ;
				targetYaw = entry.fallbackYaw;
				targetPitch = entry.fallbackPitch;
			}
		}

		if (targetLevel == null) {
			return LobbyTeleportResult.failure("No se pudo cargar la dimensión del lobby: " + entry.dimension);
		}

		// Sonido de salida
		player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
			class_3417.field_14879, class_3419.field_15248, 1.0F, 1.0F);

		// Ejecutar teleport
		player.method_48105(targetLevel, targetX, targetY, targetZ, Set.of(), targetYaw, targetPitch);

		// Sonido de llegada y mensaje de bienvenida
		targetLevel.method_43128(null, targetX, targetY, targetZ, class_3417.field_14879,
			class_3419.field_15248, 1.0F, 1.0F);
		player.method_43496(class_2561.method_43470("§a¡Bienvenido al Lobby del Equipo " + team.displayName() + "!"));

		// The result always reports the configured primary dimension id, even when the fallback
		// coordinates were used.
		return LobbyTeleportResult.success(entry.dimension, targetX, targetY, targetZ);
	}

	@Override
	public void setLobby(TeamId team, String dimension, double x, double y, double z, float yaw, float pitch, boolean enable) {
		if (team == null || team == TeamId.NONE) {
			return;
		}
		// A new entry keeps the default access rule "team_only" and the default fallback of
		// overworld 0, 64, 0, because only the primary position and the enabled flag are set here.
		LobbyConfigEntry entry = configService.config().lobbies.computeIfAbsent(team.configKey(), k -> new LobbyConfigEntry());
		entry.dimension = dimension;
		entry.x = x;
		entry.y = y;
		entry.z = z;
		entry.yaw = yaw;
		entry.pitch = pitch;
		entry.enabled = enable;

		// Setting a lobby also switches on the "lobbies" feature flag stored in the config before
		// the save.
		configService.config().featureFlags.put("lobbies", true);
		configService.save();
	}

	@Override
	public void setLobbyEnabled(TeamId team, boolean enable) {
		if (team == null || team == TeamId.NONE) {
			return;
		}
		// Enabling a team that has no entry creates the default one, an overworld position at 0,
		// 64, 0. That entry passes validation, so the team becomes ready to teleport without ever
		// being set.
		LobbyConfigEntry entry = configService.config().lobbies.computeIfAbsent(team.configKey(), k -> new LobbyConfigEntry());
		entry.enabled = enable;
		configService.save();
	}

	@Override
	public void reload() {
		configService.reload();
	}
}

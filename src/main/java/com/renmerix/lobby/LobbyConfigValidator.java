/*
 * Checks a lobby entry before it is used for teleporting and returns every problem found instead
 * of stopping at the first. It checks both dimension ids and both coordinate triples for syntax
 * and finiteness, and checks the access rule against LobbyAccessRule. Yaw, pitch and whether a
 * dimension actually exists are not checked here.
 */
package com.renmerix.lobby;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;

/**
 * Verificador de la integridad y validez física y de sintaxis de las configuraciones de lobby.
 */
public final class LobbyConfigValidator {
	private LobbyConfigValidator() {
	}

	public static LobbyValidationResult validate(LobbyConfigEntry entry) {
		if (entry == null) {
			// A null entry gives only this one problem, and none of the field checks run.
			return LobbyValidationResult.invalid(List.of("no hay configuración para este lobby"));
		}

		List<String> problems = new ArrayList<>();

		// Validar dimensión primaria
		if (!isValidDimensionKeyFormat(entry.dimension)) {
			problems.add("dimension con formato inválido: " + entry.dimension);
		}

		// Validar numéricos (evitar NaN/Infinity del usuario)
		if (!isFinite(entry.x, entry.y, entry.z)) {
			problems.add("coordenadas (x,y,z) no son números finitos");
		}

		// Validar AccessRule
		if (LobbyAccessRule.parse(entry.accessRule).isEmpty()) {
			problems.add("accessRule desconocida: " + entry.accessRule + " (debe ser public, team_only u operator_only)");
		}

		// Validar Fallback
		if (!isValidDimensionKeyFormat(entry.fallbackDimension)) {
			problems.add("fallbackDimension con formato inválido: " + entry.fallbackDimension);
		}
		// The fallback fields are checked even though teleportToLobby only uses them when the
		// primary dimension is missing.
		if (!isFinite(entry.fallbackX, entry.fallbackY, entry.fallbackZ)) {
			problems.add("coordenadas de fallback (x,y,z) no son números finitos");
		}

		return problems.isEmpty() ? LobbyValidationResult.ok() : LobbyValidationResult.invalid(problems);
	}

	private static boolean isValidDimensionKeyFormat(String dimension) {
		// A null id counts as invalid; any other string is valid only if class_2960.method_12829
		// parses it to a non-null value.
		return dimension != null && class_2960.method_12829(dimension) != null;
	}

	private static boolean isFinite(double x, double y, double z) {
		// This rejects NaN and both infinities, for example an x of NaN.
		return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
	}
}

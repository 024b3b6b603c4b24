/*
 * Three lobby access levels, read from config text by a parse that never throws.
 */
package com.renmerix.lobby;

import java.util.Optional;

/**
 * Quién puede viajar a un lobby: cualquiera, solo su equipo o solo operadores. En la config se
 * escribe en minúsculas (public, team_only, operator_only).
 */
public enum LobbyAccessRule {
	PUBLIC,
	TEAM_ONLY,
	OPERATOR_ONLY;

	/**
	 * Trims and ignores case: "team_only" gives TEAM_ONLY; null or an unknown name gives empty.
	 */
	public static Optional<LobbyAccessRule> parse(String raw) {
		if (raw == null) {
			return Optional.empty();
		}
		for (LobbyAccessRule value : values()) {
			// "Operator_Only" matches, but "operator-only" does not: the underscore must be kept.
			if (value.name().equalsIgnoreCase(raw.trim())) {
				return Optional.of(value);
			}
		}
		return Optional.empty();
	}
}

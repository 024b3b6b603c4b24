package com.renmerix.lobby;

/**
 * Resultado de un intento de teletransporte al lobby, empaquetando el fallo explícito o el éxito.
 */
public record LobbyTeleportResult(boolean success, String reason, String targetDimension, double x, double y, double z) {
	/**
	 * Only on success are targetDimension and the coordinates meaningful.
	 */
	public static LobbyTeleportResult success(String dim, double x, double y, double z) {
		return new LobbyTeleportResult(true, "ok", dim, x, y, z);
	}

	/**
	 * Failure uses a null dimension and zero coordinates, so check success before reading them.
	 */
	public static LobbyTeleportResult failure(String reason) {
		return new LobbyTeleportResult(false, reason, null, 0, 0, 0);
	}
}

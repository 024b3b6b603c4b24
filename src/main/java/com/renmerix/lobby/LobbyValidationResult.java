package com.renmerix.lobby;

import java.util.List;

/**
 * Resultado de la validación de coordenadas o configuración del Lobby de un equipo.
 */
public record LobbyValidationResult(boolean valid, List<String> problems) {
	public static LobbyValidationResult ok() {
		return new LobbyValidationResult(true, List.of());
	}

	/**
	 * The list is copied, so later edits to the caller's list do not show here. List.copyOf
	 * rejects null elements.
	 */
	public static LobbyValidationResult invalid(List<String> problems) {
		return new LobbyValidationResult(false, List.copyOf(problems));
	}
}

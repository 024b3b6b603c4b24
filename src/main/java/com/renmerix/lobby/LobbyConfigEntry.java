package com.renmerix.lobby;

/**
 * Entrada de configuración que define las coordenadas de antesala del equipo,
 * accesibilidad, y punto de seguridad fallback en caso de error.
 */
public final class LobbyConfigEntry {
	/**
	 * Defaults are disabled, overworld at 0, 64, 0.
	 */
	public boolean enabled = false;
	public String dimension = "minecraft:overworld";
	public double x = 0.0;
	public double y = 64.0;
	public double z = 0.0;
	public float yaw = 0.0F;
	public float pitch = 0.0F;
	/**
	 * Read through LobbyAccessRule.parse. Other values fail validation.
	 */
	public String accessRule = "team_only"; // public, operator_only, team_only

	public String fallbackDimension = "minecraft:overworld";
	public double fallbackX = 0.0;
	public double fallbackY = 64.0;
	public double fallbackZ = 0.0;
	public float fallbackYaw = 0.0F;
	public float fallbackPitch = 0.0F;
}

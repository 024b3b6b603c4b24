/*
 * PlaceholderAPI expansion with the identifier odyssey that hands each request to
 * OdysseyPlaceholderValues.resolve with the player's UUID and the placeholder parameter.
 */
package com.renmerix.bukkit;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.minecraft.server.MinecraftServer;

import org.bukkit.OfflinePlayer;

final class OdysseyPapiExpansion extends PlaceholderExpansion {
	private final MinecraftServer server;

	OdysseyPapiExpansion(MinecraftServer server) {
		this.server = server;
	}

	@Override public String getIdentifier() { return "odyssey"; }
	@Override public String getAuthor() { return "SampleMaker"; }
	@Override public String getVersion() { return "1"; }
	/**
	 * Returning true asks PlaceholderAPI to keep this expansion registered across its reloads.
	 */
	@Override public boolean persist() { return true; }

	@Override
	public String onRequest(OfflinePlayer player, String params) {
		// A null player gives an empty string without any lookup.
		return player == null ? "" : OdysseyPlaceholderValues.resolve(server, player.getUniqueId(), params);
	}
}

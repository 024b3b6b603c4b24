/*
 * Resolves odyssey placeholder names to text: resolve gathers the player's profile, defended gym
 * count, today's coin usage and the daily cap from saved data and the shop economy, then format
 * picks the value by name. Null inputs and unknown names give empty strings, and a missing profile
 * gives an empty team or zeros.
 */
package com.renmerix.bukkit;

import com.renmerix.core.RenmeRix;
import com.renmerix.data.OdysseyProfile;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.shop.ShopService;
import com.renmerix.team.TeamId;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class OdysseyPlaceholderValues {
	private OdysseyPlaceholderValues() {
	}

	public static String resolve(MinecraftServer server, UUID playerId, String parameter) {
		if (server == null || playerId == null || parameter == null) {
			return "";
		}
		OdysseySavedData data = OdysseySavedData.get(server);
		OdysseyProfile profile = RenmeRix.profiles().find(server, playerId).orElse(null);
		// Counts every stored gym whose defenderPlayerUuid equals the player; calling equals on
		// playerId keeps null defenders from throwing.
		int gyms = (int) data.allGyms().stream().filter(gym -> playerId.equals(gym.defenderPlayerUuid())).count();
		// The day key is the UTC epoch day, so each day's count starts at UTC midnight whatever
		// the server's time zone.
		int today = data.dailyCoinsUsed(playerId, "total", LocalDate.now(ZoneOffset.UTC).toEpochDay());
		int dailyCap = Math.max(0, ShopService.economy().maxDailyPokecoins);
		return format(profile, today, dailyCap, gyms, parameter);
	}

	static String format(OdysseyProfile profile, int coinsToday, int dailyCap, int gyms, String parameter) {
		if (parameter == null) {
			return "";
		}
		TeamId team = profile == null || profile.teamId() == null ? TeamId.NONE : profile.teamId();
		// Matching uses Locale.ROOT lower case, so "TEAM" and "team" give the same result.
		return switch (parameter.toLowerCase(Locale.ROOT)) {
			case "team" -> team == TeamId.NONE ? "" : team.displayName();
			case "team_color" -> teamColor(team);
			case "pokecoins" -> Integer.toString(profile == null ? 0 : Math.max(0, profile.pokecoins()));
			// Example: 40 coins used with a cap of 100 renders "40/100"; negative values are
			// clamped to 0.
			case "pokecoins_today" -> Math.max(0, coinsToday) + "/" + Math.max(0, dailyCap);
			case "max_particles" -> Integer.toString(profile == null ? 0 : Math.max(0, profile.maxParticles()));
			case "gyms" -> Integer.toString(Math.max(0, gyms));
			default -> "";
		};
	}

	private static String teamColor(TeamId team) {
		return switch (team) {
			case VALOR -> "§c";
			case MYSTIC -> "§9";
			case INSTINCT -> "§e";
			case NONE -> "";
		};
	}
}

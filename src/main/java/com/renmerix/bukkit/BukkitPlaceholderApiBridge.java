/*
 * Registers the odyssey PlaceholderAPI expansion at most once per loaded class, after probing by
 * name that the Bukkit and PlaceholderAPI classes can be found; missing classes, a refused
 * registration or any thrown error are only logged.
 */
package com.renmerix.bukkit;

import com.renmerix.core.RenmeRix;

import net.minecraft.server.MinecraftServer;

/**
 * Lazily and optionally registers the PlaceholderAPI expansion, only when both
 * Bukkit and PlaceholderAPI classes are present. Registration is attempted once.
 */
public final class BukkitPlaceholderApiBridge {
	private static boolean attempted;

	private BukkitPlaceholderApiBridge() {
	}

	public static synchronized void register(MinecraftServer server) {
		if (attempted) {
			return;
		}
		// Set before the checks, so a skipped or failed attempt is never retried; synchronized
		// keeps two concurrent callers from both passing the flag test.
		attempted = true;
		if (!present("org.bukkit.Bukkit")
				|| !present("me.clip.placeholderapi.expansion.PlaceholderExpansion")) {
			RenmeRix.LOGGER.debug("Bukkit/PlaceholderAPI no detectados; expansión odyssey omitida.");
			return;
		}
		try {
			if (new OdysseyPapiExpansion(server).register()) {
				RenmeRix.LOGGER.info("Expansión PlaceholderAPI %odyssey_*% registrada.");
			} else {
				RenmeRix.LOGGER.warn("PlaceholderAPI rechazó el registro de la expansión odyssey.");
			}
		} catch (Throwable error) {
			RenmeRix.LOGGER.warn("No se pudo registrar la expansión opcional de PlaceholderAPI.", error);
		}
	}

	private static boolean present(String name) {
		try {
			// Passing false for initialize only checks that the class can be located, without
			// running its static initializers.
			Class.forName(name, false, BukkitPlaceholderApiBridge.class.getClassLoader());
			return true;
		} catch (Throwable ignored) {
			return false;
		}
	}
}

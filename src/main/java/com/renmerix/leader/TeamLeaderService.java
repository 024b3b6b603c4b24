/*
 * Turns Willow vendor entities into team-leader NPCs whose role is "valor", "instinct" or
 * "mystic", and lets the matching player have their first party Pokémon appraised. A role is read
 * from the vendor's own team-leader field or from a tag made of PREFIX plus the role, and spawn
 * sets both. register must run once at startup: it hooks entity interaction so that clicking a
 * leader runs appraise, and entity loading so that old "Valoración" names get renamed. appraise
 * checks Cobblemon, the player's team and the party in turn, then sends the six IVs and a star
 * rating to the client.
 */
package com.renmerix.leader;

import com.renmerix.core.RenmeRix;
import com.renmerix.network.AppraisalPayload;
import com.renmerix.shop.ShopVendor;
import com.renmerix.shop.WillowVendorEntity;
import com.renmerix.team.TeamId;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Locale;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class TeamLeaderService {
	private static final String PREFIX = "odyssey_team_leader:";

	private TeamLeaderService() {
	}

	public static void register() {
		// Entities with no recognised role get class_1269.field_5811 and are left alone. Leaders
		// always get class_1269.field_5812, but the appraisal runs only when method_8608 is false,
		// the player is a class_3222 and the hand is class_1268.field_5808.
		UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
			String role = roleOf(entity);
			if (role == null) {
				return class_1269.field_5811;
			}
			if (!world.method_8608() && player instanceof class_3222 serverPlayer && hand == class_1268.field_5808) {
				appraise(serverPlayer, role);
			}
			return class_1269.field_5812;
		});
		ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
			String role = roleOf(entity);
			// Any leader that loads with "Valoración" in its custom name is renamed to
			// displayName(role), for example "Candela" for "valor".
			if (role != null && entity.method_5797() != null && entity.method_5797().getString().contains("Valoración")) {
				entity.method_5665(class_2561.method_43470(displayName(role)));
			}
		});
	}

	public static boolean spawn(class_3222 player, String role) {
		// Returns false without creating anything if the player's world is not a class_3218 or the
		// role is not one of the three known ones.
		if (!(player.method_37908() instanceof class_3218 world) || !isKnown(role)) {
			return false;
		}
		WillowVendorEntity vendor = ShopVendor.WILLOW.method_5883(world);
		if (vendor == null) {
			return false;
		}
		// Places the vendor 1.5 blocks off the player on both the x and z axes, at the player's
		// height and yaw, with pitch 0.
		vendor.method_5808(player.method_23317() + 1.5, player.method_23318(), player.method_23321() + 1.5, player.method_36454(), 0.0F);
		vendor.method_5977(true);
		vendor.method_5684(true);
		vendor.method_5971();
		vendor.method_5803(true);
		vendor.setChoiSkin(false);
		vendor.setTeamLeader(role);
		vendor.method_5665(class_2561.method_43470(displayName(role)));
		vendor.method_5880(true);
		// The tag lets roleOf find the role even if the vendor's teamLeader field is not a known
		// role.
		vendor.method_5780(PREFIX + role);
		return world.method_8649(vendor);
	}

	public static int removeNearby(class_3222 player, String role) {
		int count = 0;
		// Searches a box grown 48 blocks in every direction around the player's block position.
		// Because roleOf only returns known roles, an unknown role such as "rocket" matches
		// nothing and the count stays 0.
		for (class_1297 entity : player.method_37908().method_8333(player, new class_238(player.method_24515()).method_1014(48.0), candidate -> role.equals(roleOf(candidate)))) {
			entity.method_31472();
			count++;
		}
		return count;
	}

	private static String roleOf(class_1297 entity) {
		// The vendor field wins over the tags. Otherwise the first tag such as
		// "odyssey_team_leader:mystic" that gives a known role is used, and
		// "odyssey_team_leader:rocket" is skipped.
		if (entity instanceof WillowVendorEntity vendor && isKnown(vendor.teamLeader())) {
			return vendor.teamLeader();
		}
		for (String tag : entity.method_5752()) {
			if (tag.startsWith(PREFIX)) {
				String role = tag.substring(PREFIX.length());
				if (isKnown(role)) {
					return role;
				}
			}
		}
		return null;
	}

	private static void appraise(class_3222 player, String role) {
		if (!FabricLoader.getInstance().isModLoaded("cobblemon")) {
			player.method_43496(class_2561.method_43470("§c[Odyssey] Cobblemon no está disponible para valorar tu equipo."));
			return;
		}
		TeamId team = RenmeRix.teams().currentTeam(player.field_13995, player.method_5667());
		if (team == null || team == TeamId.NONE) {
			player.method_43496(class_2561.method_43470("§e[" + displayName(role) + "] §fAún no tienes equipo. Elige uno y busca a tu líder para valorar a tus Pokémon."));
			return;
		}
		// The team's enum name is lowercased before the compare, so a team named VALOR matches the
		// role "valor".
		String owner = team.name().toLowerCase(Locale.ROOT);
		if (!owner.equals(role)) {
			// displayName(owner) falls back to "Blanche" for any owner that is neither "valor" nor
			// "instinct".
			player.method_43496(class_2561.method_43470("§e[" + displayName(role) + "] §f¡Oye, tú no eres de mi equipo! Busca a " + displayName(owner) + ", tu líder de equipo, para que valore a tus Pokémon."));
			player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15008, class_3419.field_15254, 0.8F, 1.0F);
			return;
		}
		try {
			PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
			// Only party slot 0 is appraised, and an empty slot or a missing party both lead to
			// the same message.
			Pokemon pokemon = party == null ? null : party.get(0);
			if (pokemon == null) {
				player.method_43496(class_2561.method_43470("§e[" + displayName(role) + "] §fPon un Pokémon en el primer espacio de tu party para valorarlo."));
				return;
			}
			// This fixed stat order sets the index of each IV in the array sent to the client. The
			// sum of the six IVs is what starsFor turns into the rating.
			Stats[] order = new Stats[] { Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED };
			int[] ivs = new int[order.length];
			int ivSum = 0;
			for (int i = 0; i < order.length; i++) {
				ivs[i] = pokemon.getIvs().getOrDefault(order[i]);
				ivSum += ivs[i];
			}
			ServerPlayNetworking.send(player, new AppraisalPayload(role, pokemon.getDisplayName(true).getString(), pokemon.getLevel(), 0, ivs, AppraisalPayload.starsFor(ivSum)));
			player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14627, class_3419.field_15248, 0.7F, 1.15F);
		} catch (Throwable ex) {
			player.method_43496(class_2561.method_43470("§c[Odyssey] No se pudo leer el Pokémon líder de tu party."));
		}
	}

	public static boolean isKnown(String role) {
		return "valor".equals(role) || "instinct".equals(role) || "mystic".equals(role);
	}

	public static String displayName(String role) {
		return switch (role) {
			case "valor" -> "Candela";
			case "instinct" -> "Spark";
			// Every role other than "valor" and "instinct", including unknown strings, maps to
			// "Blanche".
			default -> "Blanche";
		};
	}
}

/*
 * Awards rare candies for distance walked while a party Pokémon is out. Once every 20 server
 * ticks, serverTick compares each online player's position with the one stored on the previous
 * pass and adds plausible movement to a running total per player. When the total passes the
 * threshold, it gives one candy and keeps the remainder. Both maps are keyed by player UUID and
 * kept across ticks. Positions are refreshed on every pass, so walking with no Pokémon out earns
 * nothing later.
 */
package com.renmerix.core;

import com.renmerix.team.TeamId;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class BuddyService {

    /**
     * Fallback threshold, used when the config can't be read.
     */
    public static final double BLOCKS_PER_CANDY = 3000.0;
    private static final Map<UUID, class_243> LAST_POSITIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, Double> WALKED_DISTANCES = new ConcurrentHashMap<>();

    public static void serverTick(MinecraftServer server) {
        if (server.method_3780() % 20 != 0) return;

        for (class_3222 player : server.method_3760().method_14571()) {
            UUID id = player.method_5667();
            class_243 currentPos = player.method_19538();
            
            // A player seen for the first time only gets a starting position; distance starts
            // counting on the next pass.
            if (!LAST_POSITIONS.containsKey(id)) {
                LAST_POSITIONS.put(id, currentPos);
                continue;
            }

            try {
                PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
                if (party != null) {
                    Pokemon outPokemon = null;
                    // The first of the six party slots whose entity exists and is alive counts as
                    // the companion, and its species name goes into the reward message.
                    for (int i = 0; i < 6; i++) {
                        Pokemon p = party.get(i);
                        if (p != null && p.getEntity() != null && p.getEntity().method_5805()) {
                            outPokemon = p;
                            break;
                        }
                    }

                    if (outPokemon != null) {
                        class_243 lastPos = LAST_POSITIONS.get(id);
                        double dist = lastPos.method_1022(currentPos);
                        // Moves of 0.1 blocks or less count as standing still, and moves of 20 or
                        // more within one pass count as jumps that weren't walked, so neither is
                        // added.
                        if (dist > 0.1 && dist < 20.0) {
                            double walked = WALKED_DISTANCES.getOrDefault(id, 0.0) + dist;
                            double threshold = BLOCKS_PER_CANDY;
                            try {
                                threshold = RenmeRix.configService().config().exploration.buddyBlocksPerCandy;
                            } catch (Exception ignored) {}
                            try {
                                TeamId t = RenmeRix.teams().currentTeam(server, player.method_5667());
                                // Mystic players need about two thirds of the distance, but never
                                // less than 500: 3000 becomes 2010, while 600 would give 402 and
                                // is raised to 500.
                                if (t == TeamId.MYSTIC) {
                                    threshold = Math.max(500.0, threshold * 0.67);
                                }
                            } catch (Exception ignored) {}

                            if (walked >= threshold) {
                                // Subtracting keeps the overshoot for the next candy. At most one
                                // candy is given per pass, even if the total exceeds twice the
                                // threshold.
                                walked -= threshold;
                                
                                class_1792 rareCandy = class_7923.field_41178.method_10223(class_2960.method_12829("cobblemon:rare_candy"));
                                if (rareCandy != class_1802.field_8162) {
                                    class_1799 stack = new class_1799(rareCandy, 1);
                                    // If the inventory can't take the candy, it is dropped at the
                                    // player instead of being lost.
                                    if (!player.method_31548().method_7394(stack)) {
                                        player.method_7328(stack, false);
                                    }
                                    player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), 
                                            class_3417.field_14709, class_3419.field_15248, 1.0f, 1.0f);
                                    
                                    String species = outPokemon.getSpecies().getName().toLowerCase();
                                    // Capitalizes only the first letter, so "pikachu" becomes
                                    // "Pikachu".
                                    species = species.substring(0, 1).toUpperCase() + species.substring(1);
                                    player.method_43496(class_2561.method_43470("§a¡Tu compañero " + species + " ha encontrado un Caramelo Raro mientras caminaba contigo!"));
                                }
                            }
                            WALKED_DISTANCES.put(id, walked);
                        }
                    }
                }
            } catch (Throwable ignored) {}
            // Runs even after a caught failure, so the next pass measures from here instead of
            // adding a stale gap.
            LAST_POSITIONS.put(id, currentPos);
        }
    }
}

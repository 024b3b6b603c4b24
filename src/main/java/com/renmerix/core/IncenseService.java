/*
 * Runs the incense behaviour. activateIncense applies the incense effect for the configured time.
 * serverTick finds players carrying that effect and draws particles around them. On a fixed
 * interval of the server tick counter, it also asks IncenseSpawnHelper to attract a wild Pokémon.
 * Settings come from the exploration config, with defaults when it can't be read.
 */
package com.renmerix.core;

import com.renmerix.cobblemon.IncenseSpawnHelper;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1293;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

/**
 * Incienso: el estado y la duración viven en el efecto {@link OdysseyEffects#INCENSE}.
 * Con el efecto activo, cada {@code incenseSpawnIntervalSeconds} se atrae un Pokémon
 * salvaje mediante {@link IncenseSpawnHelper}.
 */
public class IncenseService {

    public static void activateIncense(class_3222 player) {
        // 30 minutes -> 30*60*20 = 36000 ticks.
        int ticks = durationMinutes() * 60 * 20;
        player.method_6092(new class_1293(OdysseyEffects.INCENSE, ticks, 0, false, false, true));
    }

    /** Minutos configurados del incienso, al menos uno. */
    public static int durationMinutes() {
        return Math.max(1, config().incenseDurationMinutes);
    }

    public static boolean isActive(class_3222 player) {
        // Also returns false while the effect field is unset, so callers need no null check.
        return OdysseyEffects.INCENSE != null && player.method_6059(OdysseyEffects.INCENSE);
    }

    public static void serverTick(MinecraftServer server) {
        if (OdysseyEffects.INCENSE == null) return;
        int tick = server.method_3780();
        for (class_3222 player : server.method_3760().method_14571()) {
            class_1293 effect = player.method_6112(OdysseyEffects.INCENSE);
            if (effect == null) continue;
            class_3218 level = player.method_51469();

            // Aviso al expirar el efecto.
            if (effect.method_5584() <= 1) {
                // Sent when one tick of duration or less remains; on that tick the player gets no
                // particles or attraction.
                player.method_43496(class_2561.method_43470("§7El efecto del Incienso se ha disipado."));
                continue;
            }

            // Partículas girando alrededor del jugador y una estela si se mueve.
            if (tick % 4 == 0) {
                // The angle grows by 0.15 radians per tick, so between two drawn frames the pair
                // turns 0.6 radians. Adding PI for the second particle keeps the two on opposite
                // sides of a 1.1-block circle.
                double angle = tick * 0.15;
                for (int i = 0; i < 2; i++) {
                    double a = angle + i * Math.PI;
                    level.method_14199(class_2398.field_43379, player.method_23317() + Math.cos(a) * 1.1,
                            player.method_23318() + 0.6, player.method_23321() + Math.sin(a) * 1.1, 1, 0.05, 0.1, 0.05, 0.0);
                }
                // A squared velocity above 1.0e-4 (a speed above 0.01 blocks per tick) counts as
                // moving and adds a trail particle at the player's feet.
                if (player.method_18798().method_37268() > 1.0e-4) {
                    level.method_14199(class_2398.field_43379, player.method_23317(), player.method_23318() + 0.1,
                            player.method_23321(), 1, 0.2, 0.05, 0.2, 0.0);
                }
            }

            // Interval in ticks, never below 10 seconds; the default of 120 seconds gives 2400
            // ticks. It is checked against the server tick, so every player with incense attracts
            // on the same ticks rather than counting from when the incense was used.
            int interval = Math.max(10, config().incenseSpawnIntervalSeconds) * 20;
            if (tick % interval == 0 && FabricLoader.getInstance().isModLoaded("cobblemon")) {
                attract(player, level);
            }
        }
    }

    /** Atrae un Pokémon salvaje y lo señala con partículas, sonido y un aviso. */
    private static void attract(class_3222 player, class_3218 level) {
        // Any failure in the helper or in the feedback is swallowed, so one failed spawn can't
        // stop the loop for other players.
        try {
            PokemonEntity pokemon = IncenseSpawnHelper.attract(player);
            if (pokemon != null) {
                level.method_14199(class_2398.field_43379, pokemon.method_23317(), pokemon.method_23318() + 0.8,
                        pokemon.method_23321(), 30, 0.6, 0.6, 0.6, 0.02);
                level.method_43128(null, pokemon.method_23317(), pokemon.method_23318(), pokemon.method_23321(),
                        class_3417.field_26980, class_3419.field_15254, 1.0f, 1.2f);
                // The true flag sends the message to the action bar instead of chat.
                player.method_7353(class_2561.method_43470("§d✿ El incienso atrajo a un §f"
                        + pokemon.getPokemon().getSpecies().getTranslatedName().getString() + "§d."), true);
            }
        } catch (Throwable t) {
        }
    }

    private static ExplorationConfig config() {
        // Falls back to fresh defaults when the config service can't be reached.
        try { return RenmeRix.configService().config().exploration; }
        catch (Throwable t) { return new ExplorationConfig(); }
    }
}

/*
 * Starts shadow Pokémon purification when a player uses the item on a Pokémon entity. All checks
 * run on the server in order: the player must own the Pokémon, it must not already be purifying,
 * and it must be a shadow. Only then is one crystal consumed (kept for creative players) and
 * PurificationService.start called. Using the item in the air only shows a hint.
 */
package com.renmerix.catalog;

import com.renmerix.rocket.PurificationService;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class PurificationCrystalItem extends class_1792 {

    public PurificationCrystalItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1269 method_7847(class_1799 stack, class_1657 player, class_1309 target, class_1268 hand) {
        if (target instanceof PokemonEntity pokemonEntity) {
            // The client reports success without acting; the server makes every decision.
            if (player.method_37908().field_9236) return class_1269.field_5812;

            // Server-side players that are not ServerPlayer instances fall through to PASS.
            if (player instanceof class_3222 serverPlayer) {
                // Must be the owner
                if (pokemonEntity.getPokemon().getOwnerUUID() == null || !player.method_5667().equals(pokemonEntity.getPokemon().getOwnerUUID())) {
                    serverPlayer.method_7353(class_2561.method_43470("§cSolo puedes purificar a tus propios Pokémon."), true);
                    // Every server-side outcome returns CONSUME, so the interaction counts as
                    // handled even when refused.
                    return class_1269.field_21466;
                }

                // Already being purified
                if (PurificationService.isPurifying(pokemonEntity)) {
                    // Refused silently, with no message to the player.
                    return class_1269.field_21466;
                }

                // Not a shadow
                if (!PurificationService.isShadow(pokemonEntity.getPokemon())) {
                    serverPlayer.method_7353(class_2561.method_43470("§eEste Pokémon no es oscuro: no necesita purificarse."), true);
                    return class_1269.field_21466;
                }

                // Consume crystal and start purification
                if (!player.method_31549().field_7477) {
                    stack.method_7934(1);
                }
                PurificationService.start(serverPlayer, pokemonEntity);
                return class_1269.field_21466;
            }
        }
        // Non-Pokémon targets pass, so normal entity interaction proceeds.
        return class_1269.field_5811;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // The hint is sent from the server only, so it appears once.
        if (!level.method_8608()) {
            player.method_7353(class_2561.method_43470("§e✦ Saca a tu Pokémon oscuro y dale el cristal (clic derecho sobre él)."), true);
        }
        return class_1271.method_22430(stack);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
        tooltip.add(class_2561.method_43470("§d§lCristal Purificador"));
        tooltip.add(class_2561.method_43470("§7Energía pura para liberar a los Pokémon Oscuros"));
        tooltip.add(class_2561.method_43470("§7rescatados del Team GO Rocket."));
        tooltip.add(class_2561.method_43470("§a✦ Efecto: §fLo purifica y mejora sus IVs al azar."));
        tooltip.add(class_2561.method_43470("§6▶ Clic derecho sobre tu Pokémon oscuro: §fdárselo"));
        // Default tooltip lines follow the custom ones.
        super.method_7851(stack, context, tooltip, flag);
    }
}

/*
 * Adds staff-gated willow spawn and remove subcommands under the odyssey root. Each handler needs
 * the source's method_9228 entity to be a player, otherwise it reports an error and returns 0. The
 * actual placing and removing is done by WillowResearchService.
 */
package com.renmerix.command;

import com.renmerix.research.WillowResearchService;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class OdysseyResearchCommands {
    private OdysseyResearchCommands() {
    }

    public static void register(CommandDispatcher<net.minecraft.class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("odyssey")
            .then(class_2170.method_9247("willow")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("spawn")
                    .executes(ctx -> spawn(ctx.getSource())))
                .then(class_2170.method_9247("remove")
                    .executes(ctx -> remove(ctx.getSource())))));
    }

    private static int spawn(net.minecraft.class_2168 source) {
        if (source.method_9228() instanceof class_3222 player) {
            // A false result from spawn sends an error and returns 0 without the success message.
            if (!WillowResearchService.spawn(player)) {
                source.method_9213(class_2561.method_43470("No se pudo colocar a Willow aquí."));
                return 0;
            }
            source.method_9226(() -> class_2561.method_43470("§aProfesor Willow colocado. Interactúa con él para abrir Investigaciones."), true);
            return 1;
        }
        source.method_9213(class_2561.method_43470("Ejecuta este comando desde un jugador."));
        return 0;
    }

    private static int remove(net.minecraft.class_2168 source) {
        if (source.method_9228() instanceof class_3222 player) {
            // The command result is the count returned by removeNearby, so removing nothing yields
            // 0 while the message still reports that 0.
            int removed = WillowResearchService.removeNearby(player);
            source.method_9226(() -> class_2561.method_43470("§eWillow retirado: " + removed), true);
            return removed;
        }
        source.method_9213(class_2561.method_43470("Ejecuta este comando desde un jugador."));
        return 0;
    }
}

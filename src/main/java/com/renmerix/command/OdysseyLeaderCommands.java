/*
 * Registers operator-only /odyssey leader spawn <team> and remove <team> commands for valor,
 * instinct and mystic, which place or remove a team leader through TeamLeaderService. Both
 * handlers need a player as the source, because placement and removal work around that player.
 */
package com.renmerix.command;

import com.renmerix.leader.TeamLeaderService;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class OdysseyLeaderCommands {
    private OdysseyLeaderCommands() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        var leader = class_2170.method_9247("leader")
                .requires(source -> source.method_9259(2));
        // Each pass adds new "spawn" and "remove" literals. Brigadier merges children with the
        // same name, so the three team literals end up under a single spawn node and a single
        // remove node.
        for (String teamName : new String[] {"valor", "instinct", "mystic"}) {
            leader.then(class_2170.method_9247("spawn")
                    .then(class_2170.method_9247(teamName)
                            .executes(context -> spawn(context.getSource(), teamName))));
            leader.then(class_2170.method_9247("remove")
                    .then(class_2170.method_9247(teamName)
                            .executes(context -> remove(context.getSource(), teamName))));
        }
        dispatcher.register(class_2170.method_9247("odyssey").then(leader));
    }

    private static int spawn(class_2168 source, String teamName) {
        // Non-player sources fall through to the error and return 0.
        if (source.method_9228() instanceof class_3222 player) {
            if (!TeamLeaderService.spawn(player, teamName)) {
                source.method_9213(class_2561.method_43470("No se pudo colocar a "
                        + TeamLeaderService.displayName(teamName) + "."));
                return 0;
            }
            source.method_9226(() -> class_2561.method_43470("§a"
                    + TeamLeaderService.displayName(teamName)
                    + " colocado. Interactúa para valorar el primer Pokémon de tu party."), true);
            return 1;
        }
        source.method_9213(class_2561.method_43470("Ejecuta este comando desde un jugador."));
        return 0;
    }

    private static int remove(class_2168 source, String teamName) {
        if (source.method_9228() instanceof class_3222 player) {
            // The number removed is also the command's result, so finding no nearby leader still
            // reports "retirado: 0" and returns 0.
            int removed = TeamLeaderService.removeNearby(player, teamName);
            source.method_9226(() -> class_2561.method_43470("§e"
                    + TeamLeaderService.displayName(teamName) + " retirado: " + removed), true);
            return removed;
        }
        source.method_9213(class_2561.method_43470("Ejecuta este comando desde un jugador."));
        return 0;
    }
}

/*
 * Registers the operator-only (permission level 2) commands /odyssey elitefour enter, status and
 * reset, each with an optional player argument, for testing the Elite Four route. Every handler
 * resolves its target through target() and returns 0 with an error message when no player can be
 * resolved. enter hands the player to ForestLabOdysseyService. status reads
 * EliteFourOdysseyProgress for the player's UUID. reset first ends the player's run through
 * ForestLabOdysseyService.fail and then clears the stored progress.
 */
package com.renmerix.command;

import com.renmerix.elitefour.EliteFourOdysseyProgress;
import com.renmerix.rocket.ForestLabOdysseyService;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Operadores para probar el Alto Mando sin recorrer todo el PvE.
 *
 * <p>Esta superficie coloca el desafiador en el estado inicial de la ruta; no otorga placas
 * ni victorias.</p>
 */
public final class OdysseyEliteFourCommands {
    private OdysseyEliteFourCommands() {
    }

    /**
     * Each subcommand is registered twice: the bare form passes null so target() falls back to the
     * executor, and the form with the "player" argument uses the single selected player. The
     * requires check on "elitefour" guards all three subcommands.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("odyssey")
                .then(class_2170.method_9247("elitefour")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("enter")
                                .executes(context -> enter(context.getSource(), null))
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(context -> enter(
                                                context.getSource(),
                                                class_2186.method_9315(context, "player")))))
                        .then(class_2170.method_9247("status")
                                .executes(context -> status(context.getSource(), null))
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(context -> status(
                                                context.getSource(),
                                                class_2186.method_9315(context, "player")))))
                        .then(class_2170.method_9247("reset")
                                .executes(context -> reset(context.getSource(), null))
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(context -> reset(
                                                context.getSource(),
                                                class_2186.method_9315(context, "player")))))));
    }

    /**
     * An explicit player always wins; otherwise the source entity is used only if it is a server
     * player, so the console or a command block without a player argument gets null.
     */
    private static class_3222 target(class_2168 source, class_3222 player) {
        if (player != null) {
            return player;
        }
        return source.method_9228() instanceof class_3222 sourcePlayer ? sourcePlayer : null;
    }

    /**
     * Returns 1 only when the service accepts the player. A false result from
     * ForestLabOdysseyService.enter yields 0 and an error, with no success feedback.
     */
    private static int enter(class_2168 source, class_3222 player) {
        class_3222 targetPlayer = target(source, player);
        if (targetPlayer == null) {
            source.method_9213(class_2561.method_43470("Indica un jugador."));
            return 0;
        }
        if (!ForestLabOdysseyService.enter(targetPlayer)) {
            source.method_9213(class_2561.method_43470("No se pudo preparar el Alto Mando Odyssey."));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470(
                "§5Alto Mando Odyssey preparado para " + targetPlayer.method_7334().getName()
                        + ". Las victorias deben ganarse en combate."), true);
        return 1;
    }

    private static int status(class_2168 source, class_3222 player) {
        class_3222 targetPlayer = target(source, player);
        if (targetPlayer == null) {
            source.method_9213(class_2561.method_43470("Indica un jugador."));
            return 0;
        }
        // currentStage is zero-based in the display, so a stored 0 shows as "reto 1/5", while
        // bestStage is printed as stored. Blank milestone or outcome strings drop their whole line
        // from the message.
        EliteFourOdysseyProgress.Status progress = EliteFourOdysseyProgress.status(
                source.method_9211(), targetPlayer.method_5667());
        source.method_9226(() -> class_2561.method_43470("§5Alto Mando Odyssey §7· " + targetPlayer.method_7334().getName()
                + "\n§fEn curso: " + (progress.active() ? "sí, reto " + (progress.currentStage() + 1) + "/5" : "no")
                + "\n§fMejor avance: " + progress.bestStage() + "/5 · completado: " + progress.completions()
                + (progress.lastMilestone().isBlank() ? "" : "\n§dÚltimo hito: " + progress.lastMilestone())
                + (progress.lastOutcome().isBlank() ? "" : "\n§7Última salida: " + progress.lastOutcome())), false);
        return 1;
    }

    private static int reset(class_2168 source, class_3222 player) {
        class_3222 targetPlayer = target(source, player);
        if (targetPlayer == null) {
            source.method_9213(class_2561.method_43470("Indica un jugador."));
            return 0;
        }
        // The active run is ended through the service before the saved progress is reset, so the
        // two steps run in this fixed order on every reset.
        ForestLabOdysseyService.fail(targetPlayer);
        EliteFourOdysseyProgress.reset(source.method_9211(), targetPlayer.method_5667());
        source.method_9226(() -> class_2561.method_43470(
                "§eProgreso del Alto Mando reiniciado para " + targetPlayer.method_7334().getName() + "."), true);
        return 1;
    }
}

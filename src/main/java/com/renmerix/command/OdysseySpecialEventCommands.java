/*
 * Registers the `/odyssey evento` subcommands. There is one `estado`/`iniciar` pair for each entry
 * of `LoreEventService.EVENTS`, plus fixed `rayquaza` and `mewtwo-armadura` branches that offer
 * status, start, forced unlock and reset. Every handler first resolves the calling player through
 * `player()` and returns 0 when the source is not a player. Both legacy branches share
 * `startLegacy`, which checks the stage from `RayquazaLegacyService`, the gym the player is
 * looking at and the arena's battle positions, starts the raid, and binds the new raid id back
 * into the legacy progress. Stage 1 reads as unlocked, 2 as summoned and 3 as completed; any other
 * value shows as locked.
 */
package com.renmerix.command;

import com.renmerix.arena.RaidArenaManager;
import com.renmerix.arena.RaidBattlePositions;
import com.renmerix.events.LoreEventService;
import com.renmerix.events.RayquazaLegacyService;
import com.renmerix.gym.OdysseyGymBlockEntity;
import com.mojang.brigadier.CommandDispatcher;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class OdysseySpecialEventCommands {
    private OdysseySpecialEventCommands() {}

    /**
     * Brigadier merges literal nodes that share a name, so each `dispatcher.register` call here
     * adds children under the same `odyssey` → `evento` path instead of replacing earlier ones.
     * That is how the per-event loop and the fixed legacy branch coexist.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The enhanced-for variable is a fresh effectively-final binding on each pass, so each
        // lambda below captures its own event and every `event.id()` literal runs its own event.
        for (var event : LoreEventService.EVENTS) {
            dispatcher.register(class_2170.method_9247("odyssey")
                    .then(class_2170.method_9247("evento").then(class_2170.method_9247(event.id())
                            .then(class_2170.method_9247("estado").executes(ctx -> {
                                var player = player(ctx.getSource());
                                return player == null ? 0 : LoreEventService.status(player, event);
                            }))
                            .then(class_2170.method_9247("iniciar").executes(ctx -> {
                                var player = player(ctx.getSource());
                                // When no gym is under the player's aim, null is passed; what that
                                // means is decided inside `LoreEventService.start`.
                                return player == null ? 0 : LoreEventService.start(
                                        player,
                                        event,
                                        StructureCommandTargeting.lookedAt(
                                                player,
                                                OdysseyGymBlockEntity.class).orElse(null));
                            })))));
        }

        // The `forzar-desbloqueo` and `reiniciar` literals carry a level-2 `requires` check, so
        // sources that fail it cannot see or run them. `estado` and `iniciar` have no such check
        // and are open to any player.
        dispatcher.register(class_2170.method_9247("odyssey")
                .then(class_2170.method_9247("evento")
                        .then(class_2170.method_9247("rayquaza")
                                .then(class_2170.method_9247("estado").executes(source -> status(source.getSource())))
                                .then(class_2170.method_9247("iniciar").executes(source -> begin(source.getSource())))
                                .then(class_2170.method_9247("forzar-desbloqueo")
                                        .requires(source -> source.method_9259(2))
                                        .executes(source -> forceReady(source.getSource())))
                                .then(class_2170.method_9247("reiniciar")
                                        .requires(source -> source.method_9259(2))
                                        .executes(source -> reset(source.getSource()))))
                        .then(class_2170.method_9247("mewtwo-armadura")
                                .then(class_2170.method_9247("estado").executes(source -> armorStatus(source.getSource())))
                                .then(class_2170.method_9247("iniciar").executes(source -> armorBegin(source.getSource())))
                                .then(class_2170.method_9247("forzar-desbloqueo")
                                        .requires(source -> source.method_9259(2))
                                        .executes(source -> armorForceReady(source.getSource())))
                                .then(class_2170.method_9247("reiniciar")
                                        .requires(source -> source.method_9259(2))
                                        .executes(source -> armorReset(source.getSource()))))));
    }

    /**
     * Accepts only a server player as the source's entity. For anything else, such as a console
     * run, it sends an error to the source and returns null. Every caller turns that null into
     * result 0 without sending a second message.
     */
    private static class_3222 player(class_2168 source) {
        if (source.method_9228() instanceof class_3222 player) return player;
        source.method_9213(class_2561.method_43470("Ejecuta este comando desde el jugador que probará el evento."));
        return null;
    }

    private static int status(class_2168 source) {
        var player = player(source);
        if (player == null) return 0;
        // Progress is keyed by server and player UUID, so the stage shown belongs to the caller,
        // not to the player being looked at.
        int stage = RayquazaLegacyService.stage(player.method_5682(), player.method_5667());
        // Any value other than 1, 2 or 3, including 0, falls to the locked text. The method still
        // returns 1 because the query itself succeeded.
        String text = switch (stage) {
            case 1 -> "§aDesbloqueado: ve al gimnasio de Litford y usa /odyssey evento rayquaza iniciar.";
            case 2 -> "§eRayquaza Mega está convocado. Derrota la incursión para cerrar el legado.";
            case 3 -> "§dLegado completado: Ecos del meteoro.";
            default -> "§7Bloqueado: necesitas 3 raids, 3 Max y 5 victorias Rocket.";
        };
        source.method_9226(() -> class_2561.method_43470(text), false);
        return 1;
    }

    private static int begin(class_2168 source) {
        var player = player(source);
        return player == null ? 0 : startLegacy(source, player, false);
    }

    /**
     * `armored` selects the Mewtwo path: a different stage counter, boss id and arena flag. The
     * checks run in a fixed order (stage, gym, battle positions) and each failure returns 0 before
     * anything is changed, so a refused start never alters progress or the gym.
     */
    private static int startLegacy(
            class_2168 source,
            class_3222 player,
            boolean armored) {
        int stage = armored
                ? RayquazaLegacyService.armorStage(
                player.method_5682(),
                player.method_5667())
                : RayquazaLegacyService.stage(
                player.method_5682(),
                player.method_5667());
        // Stage 1 is a first start. Stage 2 is a retry after a lost raid, which is allowed. Stage
        // 3 (completed) and locked values stop here, which keeps a finished legacy from being
        // rerun.
        if (stage != 1 && stage != 2) {
            source.method_9213(class_2561.method_43470("Completa primero los requisitos en Investigaciones; un legado completado no se repite."));
            return 0;
        }
        var gym = StructureCommandTargeting
                .lookedAt(player, OdysseyGymBlockEntity.class)
                .orElse(null);
        // The gym must be found, have raid stage 0 and not be Rocket-occupied; otherwise
        // `startRaid` below would act on a gym that is already busy.
        if (gym == null || gym.getRaidStage() != 0 || gym.isRocketOccupied()) {
            source.method_9213(class_2561.method_43470("Mira un gimnasio libre, sin huevo, incursión ni ocupación Rocket."));
            return 0;
        }
        String bossId = armored ? "lost_lore:mewtwo_armored" : "rayquaza";
        // The arena is resolved with the same boss id, count and inverted `armored` flag that are
        // passed to `startRaid` below, so the position check inspects the arena the raid will
        // actually use.
        String arenaId = RaidArenaManager.resolveArenaForBoss(bossId, 6, !armored);
        // Positions are read for index 0 of the resolved arena. A capacity below 1 means there is
        // nowhere to place combatants, so the start is aborted before `startRaid` is called.
        if (RaidBattlePositions.read(player.method_51469(), arenaId, 0).capacity() < 1) {
            source.method_9213(class_2561.method_43470("El escenario del evento aún no tiene posiciones de combate. No se cambia tu progreso."));
            return 0;
        }
        // The old raid id is captured so success can be verified afterwards. The gym must reach
        // raid stage 2 and carry a different event id. For example, if `startRaid` declines and
        // leaves stage 0 with the same id, the method returns 0 silently and legacy progress stays
        // untouched.
        UUID previousRaidId = gym.getRaidEventId();
        gym.startRaid(bossId, !armored, false, 6, 0, 45);
        if (gym.getRaidStage() != 2
                || Objects.equals(previousRaidId, gym.getRaidEventId())) return 0;
        // Only a first start (stage 1) advances the counter. On a stage-2 retry the counter is
        // already advanced, so only the new raid id is bound below.
        if (stage == 1) {
            if (armored) {
                RayquazaLegacyService.beginArmor(player.method_5682(), player.method_5667());
            } else {
                RayquazaLegacyService.begin(player.method_5682(), player.method_5667());
            }
        }
        // The fresh raid id is bound on first starts and retries alike, so the legacy follows
        // whichever raid was started most recently.
        RayquazaLegacyService.bindRaid(
                player.method_5682(),
                player.method_5667(),
                armored,
                gym.getRaidEventId());
        source.method_9226(() -> class_2561.method_43470(
                "§dLegado convocado. Abre el gimnasio y entra al lobby; si pierdes, podrás reintentarlo."),
                false);
        return 1;
    }

    /**
     * Test helper that unlocks the Rayquaza legacy for the caller without its requirements;
     * `reset` below clears that same progress.
     */
    private static int forceReady(class_2168 source) {
        var player = player(source);
        if (player == null) return 0;
        RayquazaLegacyService.forceReady(player.method_5682(), player.method_5667());
        source.method_9226(() -> class_2561.method_43470("§aEcos del meteoro desbloqueado para pruebas."), false);
        return 1;
    }

    private static int reset(class_2168 source) {
        var player = player(source);
        if (player == null) return 0;
        RayquazaLegacyService.reset(player.method_5682(), player.method_5667());
        source.method_9226(() -> class_2561.method_43470("§eProgreso de Ecos del meteoro reiniciado."), false);
        return 1;
    }

    /**
     * Mirrors `status` but reads the armour stage counter. Stage 1 is unlocked, 2 summoned, 3
     * completed, and every other value is locked.
     */
    private static int armorStatus(class_2168 source) {
        var player = player(source);
        if (player == null) return 0;
        int stage = RayquazaLegacyService.armorStage(
                player.method_5682(),
                player.method_5667());
        String text = switch (stage) {
            case 1 -> "§aDesbloqueado: ve a Litford y usa /odyssey evento mewtwo-armadura iniciar.";
            case 2 -> "§eMewtwo con armadura está convocado. Derrota la incursión para cerrar el legado.";
            case 3 -> "§dLegado completado: Experimento Armadura.";
            default -> "§7Bloqueado: completa el Alto Mando Odyssey una vez.";
        };
        source.method_9226(() -> class_2561.method_43470(text), false);
        return 1;
    }

    /**
     * Shares `startLegacy` with `begin`; only the `armored=true` flag differs.
     */
    private static int armorBegin(class_2168 source) {
        var player = player(source);
        return player == null ? 0 : startLegacy(source, player, true);
    }

    /**
     * Forces only the armour counter to ready; the Rayquaza counter is left as it is.
     */
    private static int armorForceReady(class_2168 source) {
        var player = player(source);
        if (player == null) return 0;
        RayquazaLegacyService.forceArmorReady(player.method_5682(), player.method_5667());
        source.method_9226(
                () -> class_2561.method_43470("§aExperimento Armadura desbloqueado para pruebas."),
                false);
        return 1;
    }

    /**
     * Resets only the armour legacy; the Rayquaza progress is kept.
     */
    private static int armorReset(class_2168 source) {
        var player = player(source);
        if (player == null) return 0;
        RayquazaLegacyService.resetArmor(player.method_5682(), player.method_5667());
        source.method_9226(() -> class_2561.method_43470("§eProgreso de Experimento Armadura reiniciado."), false);
        return 1;
    }
}

/*
 * Registers the staff-only "odyssey rocket" command tree and carries out each subcommand:
 * starting, listing, clearing and winning Rocket invasions on Pokéstops, spawning and removing
 * Rocket balloons, and giving the Rocket radar item. Each subcommand has its own execute method,
 * which checks who ran it, resolves a target player or Pokéstop, calls RocketInvasionService,
 * PokestopService or the balloon entity, and reports the outcome to the command source. A target
 * Pokéstop comes from an explicit UUID, from the Pokéstop block the player is looking at, or from
 * the nearest stored stop in the player's dimension. If the looked-at block has no registered
 * Pokéstop, invade first stores an approved POI and creates a Pokéstop from it.
 */
package com.renmerix.command;

import com.renmerix.catalog.OdysseyItems;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.TestTimerClock;
import com.renmerix.core.api.PokestopService;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.entity.OdysseyEntities;
import com.renmerix.poi.NominationStatus;
import com.renmerix.poi.PoiRecord;
import com.renmerix.poi.PoiType;
import com.renmerix.pokestop.OdysseyPokestopBlockEntity;
import com.renmerix.pokestop.OdysseyPokestopRecord;
import com.renmerix.pokestop.PokestopMutationResult;
import com.renmerix.rocket.PersistentRocketService;
import com.renmerix.rocket.RocketBalloonEntity;
import com.renmerix.rocket.RocketBattleResult;
import com.renmerix.rocket.RocketInvasionRecord;
import com.renmerix.rocket.RocketInvasionService;
import com.renmerix.rocket.RocketLeaderType;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5242;

/**
 * Holds only static members and has a private constructor, so it is never instantiated; register
 * must run once against the dispatcher for the commands to exist.
 */
public final class OdysseyRocketCommands {
    /**
     * Level passed to method_9259 on the rocket node, so every subcommand under "rocket" needs at
     * least this level.
     */
    private static final int PERMISSION_LEVEL_STAFF = 2;

    private OdysseyRocketCommands() {
    }

    /**
     * Both services are captured by the lambdas in the tree and reused on every run. Each executes
     * lambda returns 1 on success and 0 on failure, which becomes the command's result.
     */
    public static void register(
        CommandDispatcher<class_2168> dispatcher,
        RocketInvasionService rocketService,
        PokestopService pokestopService
    ) {
        // The requires check sits on the "rocket" literal, so it gates every branch beneath it.
        // For invade and balloon, a node's executes handles the shorter form and its child
        // argument adds the next optional part. A pokestopId can only follow a leader name, so
        // invade never gets a stop id without one.
        dispatcher.register(class_2170.method_9247("odyssey")
                .then(class_2170.method_9247("rocket")
                        .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF))
                        // Sub-comando win + ganar
                        .then(class_2170.method_9247("ganar")
                                .executes(c -> PersistentRocketService.winActiveRocketBattle(c.getSource().method_9207())))
                        .then(class_2170.method_9247("win")
                                .executes(c -> PersistentRocketService.winActiveRocketBattle(c.getSource().method_9207())))
                        
                        // Sub-comando invade
                        .then(class_2170.method_9247("invade")
                                .executes(c -> executeInvade(c.getSource(), rocketService, pokestopService, null, null))
                                .then(class_2170.method_9244("leader", StringArgumentType.word())
                                        .executes(c -> executeInvade(c.getSource(), rocketService, pokestopService, 
                                                StringArgumentType.getString(c, "leader"), null))
                                        .then(class_2170.method_9244("pokestopId", class_5242.method_27643())
                                                .executes(c -> executeInvade(c.getSource(), rocketService, pokestopService, 
                                                        StringArgumentType.getString(c, "leader"),
                                                        class_5242.method_27645(c, "pokestopId"))))))
                        
                        // Sub-comando clear
                        .then(class_2170.method_9247("clear")
                                .executes(c -> executeClear(c.getSource(), rocketService, pokestopService, false))
                                .then(class_2170.method_9247("all")
                                        .executes(c -> executeClear(c.getSource(), rocketService, pokestopService, true))))
                                
                        // Sub-comando list
                        .then(class_2170.method_9247("list")
                                .executes(c -> executeList(c.getSource(), rocketService)))
                        
                        // Sub-comando defeat
                        .then(class_2170.method_9247("defeat")
                                .executes(c -> executeDefeat(c.getSource(), rocketService, pokestopService)))
                                
                        // Sub-comando balloon: despliegue y retirada de globos
                        .then(class_2170.method_9247("balloon")
                                .then(class_2170.method_9247("clear")
                                        .executes(c -> executeClearBalloons(c.getSource(), null))
                                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                                .executes(c -> executeClearBalloons(c.getSource(),
                                                        class_2186.method_9315(c, "player")))))
                                .executes(c -> executeSpawnBalloon(c.getSource(), null, null))
                                .then(class_2170.method_9244("leader", StringArgumentType.word())
                                        .executes(c -> executeSpawnBalloon(c.getSource(), 
                                                StringArgumentType.getString(c, "leader"), null))
                                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                                .executes(c -> executeSpawnBalloon(c.getSource(), 
                                                        StringArgumentType.getString(c, "leader"),
                                                        class_2186.method_9315(c, "player"))))))

                        // Sub-comando para dar el radar
                        .then(class_2170.method_9247("radar")
                                .then(class_2170.method_9247("give")
                                        .executes(c -> executeGiveRadar(c.getSource(), null))
                                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                                .executes(c -> executeGiveRadar(c.getSource(),
                                                        class_2186.method_9315(c, "player")))))))
        );
    }

    private static int executeInvade(
        class_2168 source,
        RocketInvasionService rocketService,
        PokestopService pokestopService,
        String leaderName,
        UUID pokestopId
    ) {
        // No leader name means null is passed to startInvasion and spawnForPlayer. What a name
        // that doesn't parse yields depends on RocketLeaderType.fromString.
        RocketLeaderType leaderType = leaderName != null ? RocketLeaderType.fromString(leaderName) : null;
        UUID selectedPokestopId = pokestopId;
        
        // Si no se especificó pokestopId, intentar inferirlo por el BlockEntity apuntado
        if (selectedPokestopId == null) {
            // Looking at a block needs a player entity, so the console must supply the stop id
            // explicitly.
            if (!(source.method_9228() instanceof class_3222 player)) {
                source.method_9213(class_2561.method_43470("Especifica un pokestopId si ejecutas desde la consola."));
                return 0;
            }

            // Only a block entity of the Pokéstop class counts. Any other block, or nothing in
            // view, ends the command with 0.
            Optional<OdysseyPokestopBlockEntity> lookedAtBlock = StructureCommandTargeting.lookedAt(player, OdysseyPokestopBlockEntity.class);
            if (lookedAtBlock.isEmpty()) {
                source.method_9213(class_2561.method_43470(
                    "Mira directamente una Pok\u00e9parada para iniciar la invasi\u00f3n."
                ));
                return 0;
            }
            
            // Returns the block's existing id if the service knows it. Otherwise it registers a
            // new Pokéstop, and on failure it has already reported the reason, so this method just
            // returns 0.
            Optional<UUID> resolvedPokestopId = ensureRegisteredPokestop(source, pokestopService, player, lookedAtBlock.get());
            if (resolvedPokestopId.isEmpty()) {
                return 0;
            }
            selectedPokestopId = resolvedPokestopId.get();
            // Logged only when the stop was inferred from the looked-at block, not when an id was
            // typed.
            RenmeRix.LOGGER.info(
                "Rocket preview: player={} selectedPokestop={} at={}",
                player.method_7334().getName(),
                selectedPokestopId,
                lookedAtBlock.get().method_11016()
            );
        }
        
        // Any exception from startInvasion, such as an unknown stop or one already invaded if the
        // service rejects that, is turned into an error message and a 0 result instead of
        // propagating.
        try {
            RocketInvasionRecord record = rocketService.startInvasion(source.method_9211(), selectedPokestopId, leaderType);
            source.method_9226(() -> class_2561.method_43470(
                "\u00a7c[Team GO Rocket] \u00a7f"
                    + "\u00a1Invasi\u00f3n iniciada por \u00a7e"
                    + record.leaderName()
                    + "\u00a7f en la Pok\u00e9parada \u00a7b"
                    + record.pokestopId()
                    + "\u00a7f! (Pok\u00e9mon Oscuro: \u00a7d"
                    + record.shadowSpecies()
                    + " Nv."
                    + record.pokemonLevel()
                    + ")"
            ), true);
            // The success message uses values from the returned record, so it shows the leader and
            // shadow species the service actually chose, even when no leader was given.
            return 1;
        } catch (Exception ex) {
            source.method_9213(class_2561.method_43470("Error al iniciar invasi\u00f3n: " + ex.getMessage()));
            return 0;
        }
    }

    private static int executeClear(
        class_2168 source,
        RocketInvasionService rocketService,
        PokestopService pokestopService,
        boolean all
    ) {
        // "clear all" always succeeds and does not depend on who runs it.
        if (all) {
            rocketService.clearAllInvasions(source.method_9211());
            source.method_9226(() -> class_2561.method_43470(
                "\u00a7a[Team GO Rocket] Todas las invasiones activas han sido eliminadas y las Pok\u00e9paradas restauradas."
            ), true);
            return 1;
        }
        
        // A player clears only the invasion on the Pokéstop they are looking at. The looked-at
        // block's id is used as is, without checking it against PokestopService.
        if (source.method_9228() instanceof class_3222 player) {
            Optional<UUID> foundPokestopId = findLookedAtPokestopId(player);
            if (foundPokestopId.isEmpty()) {
                source.method_9213(class_2561.method_43470(
                    "Mira directamente la Pok\u00e9parada que quieres restaurar."
                ));
                return 0;
            }
            
            // A false result means the stop had no active invasion, which is reported as an error
            // with result 0.
            boolean cleared = rocketService.clearInvasion(source.method_9211(), foundPokestopId.get());
            if (cleared) {
                source.method_9226(() -> class_2561.method_43470(
                    "\u00a7a[Team GO Rocket] Invasi\u00f3n eliminada y Pok\u00e9parada purificada."
                ), true);
                return 1;
            } else {
                source.method_9213(class_2561.method_43470(
                    "Esa Pok\u00e9parada no tiene ninguna invasi\u00f3n activa."
                ));
                return 0;
            }
        } else {
            // A non-player source such as the console can't aim at a block, so plain "clear" falls
            // back to clearing every invasion, like "clear all".
            rocketService.clearAllInvasions(source.method_9211());
            source.method_9226(() -> class_2561.method_43470(
                "\u00a7a[Team GO Rocket] Todas las invasiones eliminadas."
            ), true);
            return 1;
        }
    }

    private static int executeList(class_2168 source, RocketInvasionService rocketService) {
        // An empty list still returns 1, because listing nothing is not a failure.
        List<RocketInvasionRecord> list = rocketService.getActiveInvasions(source.method_9211());
        if (list.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470(
                "\u00a77No hay invasiones activas del Team GO Rocket en el mundo."
            ), false);
            return 1;
        }
        
        source.method_9226(() -> class_2561.method_43470(
            "\u00a7c=== Invasiones Activas del Team GO Rocket (" + list.size() + ") ==="
        ), false);
        
        // One timestamp is taken before the loop, so every row's countdown is measured from the
        // same instant.
        long now = TestTimerClock.now();
        for (RocketInvasionRecord invasion : list) {
            // Clamped at zero, so an invasion past its expiresAt that is still in the list shows
            // 0m 0s rather than a negative time.
            long remainMs = Math.max(0L, invasion.expiresAt() - now);
            // Example: remainMs 125500 gives 125500 / 60000 = 2 minutes, and (125500 % 60000) /
            // 1000 = 5500 / 1000 = 5 seconds, so "[2m 5s]".
            long mins = remainMs / 60000L;
            long secs = (remainMs % 60000L) / 1000L;
            source.method_9226(() -> class_2561.method_43470(
                " - \u00a7e"
                    + invasion.leaderName()
                    + " \u00a77(Pok\u00e9parada \u00a7b"
                    + invasion.pokestopId()
                    + "\u00a77) "
                    + "Pos: ["
                    + Math.round(invasion.x())
                    + ", "
                    + Math.round(invasion.y())
                    + ", "
                    + Math.round(invasion.z())
                    + "] "
                    + "\u00a7dShadow "
                    + invasion.shadowSpecies()
                    + " Nv."
                    + invasion.pokemonLevel()
                    + " \u00a78["
                    + mins
                    + "m "
                    + secs
                    + "s]"
            ), false);
        }
        return 1;
    }

    private static int executeDefeat(
        class_2168 source,
        RocketInvasionService rocketService,
        PokestopService pokestopService
    ) {
        // defeat finds its stop by the player's position, so it can't run from the console.
        if (!(source.method_9228() instanceof class_3222 player)) {
            source.method_9213(class_2561.method_43470("Este comando debe ser ejecutado por un jugador."));
            return 0;
        }
        
        // The nearest stop is used whether or not it has an invasion. RocketBattleResult decides
        // whether a victory is possible and supplies the error text.
        Optional<OdysseyPokestopRecord> foundStop = findNearestPokestop(source, pokestopService, player);
        if (foundStop.isEmpty()) {
            source.method_9213(class_2561.method_43470("No hay Pok\u00e9paradas cercanas."));
            return 0;
        }
        
        // The player is passed so the service can apply the victory to that player. Only success
        // and message are read from the result here.
        RocketBattleResult result = rocketService.resolveBattleVictory(source.method_9211(), player, foundStop.get().pokestopId());
        if (result.success()) {
            source.method_9226(() -> class_2561.method_43470(
                "\u00a7a[Combate] \u00a1Victoria concedida sobre los invasores!"
            ), true);
            return 1;
        } else {
            source.method_9213(class_2561.method_43470("Error: " + result.message()));
            return 0;
        }
    }

    /**
     * With no player argument the radar goes to the player who ran the command. A console run
     * without a target fails with 0.
     */
    private static int executeGiveRadar(class_2168 source, class_3222 player) {
        class_3222 targetPlayer = player;
        if (targetPlayer == null) {
            if (source.method_9228() instanceof class_3222 executor) {
                targetPlayer = executor;
            } else {
                source.method_9213(class_2561.method_43470("Debes especificar un jugador."));
                return 0;
            }
        }

        // A fresh stack of one radar is built on each call.
        class_1799 radarStack = new class_1799(
                OdysseyItems.ROCKET_RADAR
        );
        // If the inventory insert returns false, such as when the inventory is full, the same
        // stack is dropped in the world via method_7328 so the item is not lost.
        if (!targetPlayer.method_31548().method_7394(radarStack)) {
            targetPlayer.method_7328(radarStack, false);
        }

        // Copied into a final local because targetPlayer is reassigned above and can't be captured
        // by the message lambda.
        class_3222 target = targetPlayer;
        source.method_9226(() -> class_2561.method_43470(
                "§c[Radar Rocket] Entregado a " + target.method_7334().getName()
        ), true);
        return 1;
    }

    private static int executeClearBalloons(class_2168 source, class_3222 player) {
        class_3222 target = player;
        if (target == null) {
            if (source.method_9228() instanceof class_3222 sourcePlayer) {
                target = sourcePlayer;
            } else {
                source.method_9213(class_2561.method_43470("Debes especificar un jugador."));
                return 0;
            }
        }

        // Collects every Rocket balloon whose bounds meet the target's bounding box grown by 128
        // blocks on each axis. The predicate accepts all, so balloons spawned for other players in
        // that range are removed too.
        List<RocketBalloonEntity> balloons = target.method_51469()
                .method_18023(
                        OdysseyEntities.ROCKET_BALLOON,
                        target.method_5829().method_1014(128.0),
                        balloon -> true
                );
        // Counted before removal, so the message reports how many balloons were found, and 0 is
        // still a success.
        int removed = balloons.size();
        for (RocketBalloonEntity balloon : balloons) {
            // Each found balloon is removed through method_31472.
            balloon.method_31472();
        }
        source.method_9226(() -> class_2561.method_43470(
                "§7Globo(s) Rocket retirado(s): " + removed + "."
        ), true);
        return 1;
    }

    /**
     * The target defaults to the caller as in executeGiveRadar. Placement, and what a null leader
     * type means, are left to RocketBalloonEntity.spawnForPlayer.
     */
    private static int executeSpawnBalloon(
        class_2168 source,
        String leaderName,
        class_3222 player
    ) {
        class_3222 targetPlayer = player;
        if (targetPlayer == null) {
            if (source.method_9228() instanceof class_3222 p) {
                targetPlayer = p;
            } else {
                source.method_9213(class_2561.method_43470("Debes especificar un jugador."));
                return 0;
            }
        }

        // Parsed the same way as in executeInvade, so both commands accept the same leader words.
        RocketLeaderType leaderType = leaderName != null ? RocketLeaderType.fromString(leaderName) : null;
        RocketBalloonEntity balloon =
            RocketBalloonEntity.spawnForPlayer(targetPlayer, leaderType);
        // Final copy for the feedback lambda. The message reads the leader name from the spawned
        // balloon rather than from the argument, so it shows the resolved leader.
        class_3222 target = targetPlayer;
        source.method_9226(() -> class_2561.method_43470(
            "\u00a7c[Team GO Rocket] "
                + "\u00a7f\u00a1Globo aerost\u00e1tico de \u00a7e"
                + balloon.getLeaderName()
                + "\u00a7f desplegado sobre \u00a7b"
                + target.method_7334().getName()
                + "\u00a7f!"
        ), true);
        return 1;
    }

    // Helpers
    private static Optional<OdysseyPokestopRecord> findNearestPokestop(
        class_2168 source,
        PokestopService pokestopService,
        class_3222 player
    ) {
        // Stops are matched by the dimension id as text, which must equal the form stored in each
        // record's dimensionKey.
        String currentDimension = player.method_37908().method_27983().method_29177().toString();
        double currentX = player.method_23317();
        double currentY = player.method_23318();
        double currentZ = player.method_23321();
        // All stops are scanned each call. An empty result, whether there are no stops or none in
        // this dimension, gives Optional.empty.
        return pokestopService.all(source.method_9211()).stream()
            .filter(record -> record.dimensionKey().equals(currentDimension))
            .min(Comparator.comparingDouble(record -> {
                double dx = record.x() - currentX;
                double dy = record.y() - currentY;
                double dz = record.z() - currentZ;
                // Squared distance keeps the same order as true distance without a square root.
                // Example: dx 3, dy 0, dz 4 gives 9 + 0 + 16 = 25, a true distance of 5.
                return dx * dx + dy * dy + dz * dz;
            }));
    }

    /**
     * Returns the id stored on the looked-at block, which may be null. Optional.map turns a null
     * id into an empty Optional.
     */
    private static Optional<UUID> findLookedAtPokestopId(class_3222 player) {
        return StructureCommandTargeting.lookedAt(player, OdysseyPokestopBlockEntity.class)
            .map(OdysseyPokestopBlockEntity::getPokestopId);
    }

    /**
     * Makes sure the block is backed by a registered Pokéstop, registering one automatically if
     * needed, and returns its id or empty after reporting a failure.
     */
    private static Optional<UUID> ensureRegisteredPokestop(
        class_2168 source,
        PokestopService pokestopService,
        class_3222 player,
        OdysseyPokestopBlockEntity block
    ) {
        // The block's id is reused only if it is set and the service still finds a stop for it. A
        // stale id that the service doesn't know leads to new registration below.
        if (block.getPokestopId() != null && pokestopService.find(source.method_9211(), block.getPokestopId()).isPresent()) {
            return Optional.of(block.getPokestopId());
        }

        long now = TestTimerClock.now();
        class_3218 level = player.method_51469();
        class_2338 target = block.method_11016();
        // A new POI is built from the block's own name, description and category, centred on the
        // block, with 0.5 added to each coordinate. Example: block at (10, 64, -3) gives (10.5,
        // 64.5, -2.5). The player is recorded as creator and approver, the status is APPROVED, and
        // the type is POKESTOP, so it is ready for conversion at once.
        PoiRecord source_poi = new PoiRecord(
            UUID.randomUUID(),
            1,
            block.getName(),
            block.getDescription(),
            block.getCategory(),
            level.method_27983().method_29177().toString(),
            target.method_10263() + 0.5,
            target.method_10264() + 0.5,
            target.method_10260() + 0.5,
            16.0,
            player.method_5667(),
            now,
            now,
            NominationStatus.APPROVED,
            player.method_5667(),
            "anclada autom\u00e1ticamente para vista previa Rocket",
            now,
            PoiType.POKESTOP,
            true,
            1
        );
        // The POI is stored first so that createFromPoi gets the id of a record that already
        // exists in the saved data.
        OdysseySavedData.get(source.method_9211()).putPoi(source_poi);

        // On failure the POI stays in saved data, the block keeps its old id, and the reason from
        // the mutation result is shown to the caller.
        PokestopMutationResult result = pokestopService.createFromPoi(source.method_9211(), source_poi.poiId(), player.method_5667());
        if (!result.success()) {
            source.method_9213(class_2561.method_43470("No se pudo registrar la Poképarada para la prueba: " + result.reason()));
            return Optional.empty();
        }
        // Writing the new id onto the block lets later invade or clear runs on the same block use
        // the id directly without registering again.
        block.setPokestopId(result.pokestopId());
        source.method_9226(() -> class_2561.method_43470(
            "§7Poképarada registrada automáticamente para la prueba Rocket."
        ), false);
        return Optional.of(result.pokestopId());
    }
}

/*
 * Builds the /odyssey command tree and runs its handlers: register hooks Fabric's command
 * registration event, registerTree attaches every literal and argument node, and each node either
 * acts in an inline lambda or calls one of the private execute methods below. Services handed to
 * register are captured by those lambdas, while others are reached through static accessors such
 * as RenmeRix, OdysseySavedData and the arena managers. Handlers that need a player take it from
 * the command source inside a try block and turn any throwable into an error message instead of
 * letting it propagate. Feature flags arrive as a Supplier and are read on each run, so status and
 * the feature list show the flags as they are at that moment. executeUnstuck is public and,
 * through runUnstuck, can run for a player without going through the dispatcher.
 */
package com.renmerix.command;

import com.renmerix.arena.ArenaStudioManager;
import com.renmerix.arena.GlobalRaidService;
import com.renmerix.audit.OdysseyAuditEvent;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.FeatureFlags;
import com.renmerix.core.LureService;
import com.renmerix.core.RuntimeEnvironment;
import com.renmerix.core.TestTimerClock;
import com.renmerix.core.api.AuditEventService;
import com.renmerix.core.api.LobbyService;
import com.renmerix.core.api.OdysseyProfileRepository;
import com.renmerix.core.api.PoiRegistryService;
import com.renmerix.data.OdysseyProfile;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.exchange.CurrencyExchangeService;
import com.renmerix.gym.DefenderAssignment;
import com.renmerix.gym.GymRecord;
import com.renmerix.network.OdysseyNetworking;
import com.renmerix.poi.NominationStatus;
import com.renmerix.poi.PoiRecord;
import com.renmerix.powerspot.MaxBattleArenaManager;
import com.renmerix.powerspot.OdysseyPowerSpotBlockEntity;
import com.renmerix.powerspot.PowerSpotStationedAssignment;
import com.renmerix.rocket.ForestLabOdysseyService;
import com.renmerix.shop.ShopService;
import com.renmerix.team.TeamId;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.StoreCoordinates;
import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.link.PCLink;
import com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager;
import com.cobblemon.mod.common.net.messages.client.storage.pc.OpenPCPacket;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class OdysseyCommands {
    /**
     * Level 2 gates panel, testing, arena, doctor, win, testcatch and resetstadium. Level 3 is set
     * only on 'admin feature'.
     */
    private static final int PERMISSION_LEVEL_DOCTOR = 2;
    private static final int PERMISSION_LEVEL_ADMIN = 3;

    /**
     * Private and empty because every member is static; the class is never instantiated.
     */
    private OdysseyCommands() {
    }

    /**
     * Stores nothing itself: it only registers a callback, and the five services are captured by
     * that lambda and handed to registerTree each time Fabric fires the event.
     */
    public static void register(
            OdysseyProfileRepository profiles,
            AuditEventService auditEvents,
            LobbyService lobbies,
            PoiRegistryService poiRegistry,
            Supplier<FeatureFlags> featureFlags
    ) {
        // The dispatcher comes from the event, so the tree is built whenever Fabric asks for
        // commands rather than once here; registryAccess and environment are not used.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            registerTree(dispatcher, profiles, auditEvents, lobbies, poiRegistry, featureFlags);
        });
    }

    /**
     * Builds the whole tree in one dispatcher.register call rooted at the literal odyssey; most
     * handlers return 1 whatever happens, while cambio and the arena tp, save and reset branches
     * return 0 when their service reports false.
     */
    private static void registerTree(
            CommandDispatcher<class_2168> dispatcher,
            OdysseyProfileRepository profiles,
            AuditEventService auditEvents,
            LobbyService lobbies,
            PoiRegistryService poiRegistry,
            Supplier<FeatureFlags> featureFlags
    ) {
        // Both 'admin' literals below merge into one node under Brigadier, so 'admin' opens the
        // panel and 'admin feature list' lists the flags. The merged node keeps the first
        // literal's requirement (level 2), so level 3 is asked on 'feature'. Nodes without
        // requires (status, unstuck, recallall, leave, pc, cambio, tienda) are open to every source.
        dispatcher.register(class_2170.method_9247("odyssey")
                .then(class_2170.method_9247("admin")
                        .requires(source -> source.method_9259(PERMISSION_LEVEL_DOCTOR))
                        .executes(context -> {
                            try {
                                // Asking the source for a player throws when the source is not a
                                // player, so that case lands in the catch below and no panel is
                                // opened; a throwable from openAdminPanelForPlayer gives the same
                                // message.
                                class_3222 player = context.getSource().method_9207();
                                OdysseyNetworking.openAdminPanelForPlayer(player, null);
                            } catch (Throwable e) {
                                context.getSource().method_9213(class_2561.method_43470("§cEste comando solo puede ser ejecutado por un jugador."));
                            }
                            // Returns 1 even after the error branch ran, so the result count is
                            // the same either way.
                            return 1;
                        })
                )
                .then(class_2170.method_9247("panel")
                        .requires(source -> source.method_9259(PERMISSION_LEVEL_DOCTOR))
                        .executes(context -> {
                            // Same handler as the admin literal: panel is a second name for
                            // opening the admin panel at the same permission level.
                            try {
                                class_3222 player = context.getSource().method_9207();
                                OdysseyNetworking.openAdminPanelForPlayer(player, null);
                            } catch (Throwable e) {
                                context.getSource().method_9213(class_2561.method_43470("§cEste comando solo puede ser ejecutado por un jugador."));
                            }
                            return 1;
                        })
                )
                .then(class_2170.method_9247("status")
                        .executes(context -> executeStatus(context.getSource(), featureFlags.get()))
                )
                .then(class_2170.method_9247("testing")
                        .requires(source -> source.method_9259(PERMISSION_LEVEL_DOCTOR))
                        .then(class_2170.method_9247("pokemonspawns")
                                .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                                        .executes(context -> executePokemonSpawnsToggle(
                                                context.getSource(),
                                                BoolArgumentType.getBool(context, "enabled")
                                        ))
                                )
                        )
                        .then(class_2170.method_9247("lures")
                                .then(class_2170.method_9247("pause")
                                        .executes(context -> executeLureTimerToggle(context.getSource(), true)))
                                .then(class_2170.method_9247("resume")
                                        .executes(context -> executeLureTimerToggle(context.getSource(), false)))
                        )
                        .then(class_2170.method_9247("timers")
                                .then(class_2170.method_9247("pause")
                                        .executes(context -> executePreviewTimersToggle(context.getSource(), true)))
                                .then(class_2170.method_9247("resume")
                                        .executes(context -> executePreviewTimersToggle(context.getSource(), false)))
                        )
                )
                .then(class_2170.method_9247("unstuck")
                        .executes(context -> executeUnstuck(context.getSource()))
                )
                .then(class_2170.method_9247("recallall")
                        .executes(context -> executeUnstuck(context.getSource()))
                )
                .then(class_2170.method_9247("leave")
                        .executes(context -> {
                            try {
                                class_3222 player = context.getSource().method_9207();
                                // Short-circuit order matters: the arena studio return is tried
                                // first, and the Max Battle return is attempted only if the studio
                                // call returned false; the first true ends the check.
                                boolean returned = ArenaStudioManager.returnFromStudio(player)
                                        || MaxBattleArenaManager.returnPlayer(player);
                                // Only the failure is reported from here; on success this lambda
                                // sends no message.
                                if (!returned) {
                                    context.getSource().method_9213(class_2561.method_43470("§cNo tienes una posición de retorno guardada en un Combate Max."));
                                }
                            } catch (Throwable e) {
                                // Any throwable from either return call also ends here with the
                                // player-only message.
                                context.getSource().method_9213(class_2561.method_43470("§cEste comando solo puede ser ejecutado por un jugador en el juego."));
                            }
                            return 1;
                        })
                )
                .then(class_2170.method_9247("resetstadium")
                        .requires(source -> source.method_9259(PERMISSION_LEVEL_DOCTOR))
                        .executes(context -> {
                            // Uses only the server from the source, so unlike most handlers here
                            // it needs no player and has no try block; the confirmation is sent
                            // after the restore call returns.
                            MaxBattleArenaManager.forceRestoreStadium(context.getSource().method_9211());
                            context.getSource().method_9226(
                                    () -> class_2561.method_43470("§a✅ ¡Estadio Gigamax restaurado a su versión original limpia! Chunks reparados y desastres eliminados."),
                                    true
                            );
                            return 1;
                        })
                )
                .then(class_2170.method_9247("testcatch")
                        .requires(source -> source.method_9259(PERMISSION_LEVEL_DOCTOR))
                        .executes(context -> {
                            try {
                                class_3222 player = context.getSource().method_9207();
                                // Without a species argument the catch test runs with charizard;
                                // the species branch below passes the typed word instead.
                                boolean started = MaxBattleArenaManager.startAdminTestCatchPhase(player, "charizard");
                                // The manager's boolean picks the message: true confirms the test
                                // started, false points the admin at the arena dimension.
                                if (started) {
                                    context.getSource().method_9226(
                                            () -> class_2561.method_43470("§a⚡ ¡Iniciando prueba de Zona de Captura (Pokéball) con CHARIZARD! Se te ha entregado 1 Honor Ball."),
                                            true
                                    );
                                } else {
                                    context.getSource().method_9213(class_2561.method_43470("§cNo se pudo iniciar la fase de captura. Revisa la dimensión de arena."));
                                }
                            } catch (Throwable e) {
                                context.getSource().method_9213(class_2561.method_43470("§cEste comando solo puede ser ejecutado por un jugador."));
                            }
                            // Returns 1 whether or not the phase started.
                            return 1;
                        })
                        .then(class_2170.method_9244("species", StringArgumentType.word())
                                .executes(context -> {
                                    try {
                                        class_3222 player = context.getSource().method_9207();
                                        // StringArgumentType.word() accepts a single token without
                                        // spaces, so multi-word species names cannot be typed
                                        // here; the string reaches the manager unchanged and is
                                        // only upper-cased for the message, e.g. pikachu is shown
                                        // as PIKACHU.
                                        String species = StringArgumentType.getString(context, "species");
                                        boolean started = MaxBattleArenaManager.startAdminTestCatchPhase(player, species);
                                        if (started) {
                                            context.getSource().method_9226(
                                                    () -> class_2561.method_43470(String.format("§a⚡ ¡Iniciando prueba de Zona de Captura (Pokéball) con %s! Se te ha entregado 1 Honor Ball.", species.toUpperCase())),
                                                    true
                                            );
                                        } else {
                                            context.getSource().method_9213(class_2561.method_43470("§cNo se pudo iniciar la fase de captura. Revisa la dimensión de arena."));
                                        }
                                    } catch (Throwable e) {
                                        context.getSource().method_9213(class_2561.method_43470("§cEste comando solo puede ser ejecutado por un jugador."));
                                    }
                                    return 1;
                                })
                        )
                )
                .then(class_2170.method_9247("win")
                        .requires(source -> source.method_9259(PERMISSION_LEVEL_DOCTOR))
                        .executes(context -> {
                            try {
                                class_3222 player = context.getSource().method_9207();
                                // Tries the global raid, then the Max Battle arena raid, then the
                                // Forest Lab stage; || stops at the first service that returns
                                // true, so at most one of them is asked to resolve a win per call.
                                boolean won = GlobalRaidService.adminWinCurrentRaid(player)
                                        || MaxBattleArenaManager.adminWinCurrentRaid(player)
                                        || ForestLabOdysseyService.adminWinStage(player);
                                if (won) {
                                    context.getSource().method_9226(
                                            () -> class_2561.method_43470("§aVictoria concedida. Resolviendo la incursión y preparando la captura..."),
                                            true
                                    );
                                } else {
                                    // Reached only when all three services returned false.
                                    context.getSource().method_9213(class_2561.method_43470(
                                            "§cNo tienes un combate de incursión activo. Entra al lobby y espera a que empiece la batalla; ver una raid en el gimnasio no basta."
                                    ));
                                }
                            } catch (Throwable e) {
                                context.getSource().method_9213(class_2561.method_43470("§cEste comando solo puede ser ejecutado por un jugador."));
                            }
                            return 1;
                        })
                )
                .then(class_2170.method_9247("pc")
                        .executes(context -> {
                            try {
                                class_3222 player = context.getSource().method_9207();
                                // The PC store is looked up on each call, and a PCLink for the
                                // player's UUID is added before the open packet is sent.
                                var pcStore = Cobblemon.INSTANCE.getStorage().getPC(player);
                                PCLinkManager.INSTANCE.addLink(new PCLink(pcStore, player.method_5667()));
                                new OpenPCPacket(pcStore, 0).sendToPlayer(player);
                            } catch (Throwable e) {
                                // Any failure, including a source that is not a player, gives this
                                // single PC error message.
                                context.getSource().method_9213(class_2561.method_43470("§cNo se pudo abrir la PC de Cobblemon."));
                            }
                            return 1;
                        })
                )
                .then(class_2170.method_9247("cambio")
                        .then(class_2170.method_9244("cantidad", IntegerArgumentType.integer(1, 1_000_000))
                                .executes(context -> {
                                    try {
                                        class_3222 player = context.getSource().method_9207();
                                        // The integer node already limits cantidad to 1 through
                                        // 1,000,000, so a typed 0 or 2,000,000 is rejected by
                                        // Brigadier before this lambda runs; the exchange
                                        // service's boolean becomes the result count, 1 when it
                                        // returns true and 0 when it returns false.
                                        return CurrencyExchangeService.exchange(
                                                player,
                                                IntegerArgumentType.getInteger(context, "cantidad")
                                        ) ? 1 : 0;
                                    } catch (Throwable e) {
                                        context.getSource().method_9213(class_2561.method_43470("§cEste comando solo puede ser ejecutado por un jugador."));
                                        // Unlike most handlers in this tree, this failure path
                                        // returns 0.
                                        return 0;
                                    }
                                })
                        )
                )
                .then(class_2170.method_9247("tienda")
                        .executes(context -> {
                            try {
                                class_3222 player = context.getSource().method_9207();
                                RenmeRix.profiles().getOrCreate(
                                        player.field_13995,
                                        player.method_5667()
                                ).pokecoins();
                                ShopService.open(player, true, null);
                            } catch (Throwable e) {
                                context.getSource().method_9213(class_2561.method_43470("§cEste comando solo puede ser ejecutado por un jugador."));
                            }
                            return 1;
                        })
                )
                .then(class_2170.method_9247("doctor")
                        .requires(source -> source.method_9259(PERMISSION_LEVEL_DOCTOR))
                        .executes(context -> executeDoctor(
                                context.getSource(),
                                auditEvents,
                                lobbies,
                                poiRegistry
                        ))
                )
                .then(class_2170.method_9247("arena")
                        .requires(source -> source.method_9259(PERMISSION_LEVEL_DOCTOR))
                        .then(class_2170.method_9247("list")
                                .executes(context -> {
                                    try {
                                        class_3222 player = context.getSource().method_9207();
                                        // Listing needs a player because listArenas takes one;
                                        // nothing is sent back through the source on success.
                                        ArenaStudioManager.listArenas(player);
                                    } catch (Throwable e) {
                                        context.getSource().method_9213(class_2561.method_43470("§cEste comando solo puede ser ejecutado por un jugador."));
                                    }
                                    return 1;
                                })
                        )
                        .then(class_2170.method_9247("tp")
                                .then(class_2170.method_9244("name", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // Suggestions are rebuilt from the ids in
                                            // ArenaStudioManager.ARENAS each time they are
                                            // requested; they are hints only, since word() accepts
                                            // any token and teleportToArena decides what a name
                                            // means.
                                            for (ArenaStudioManager.ArenaDefinition arena : ArenaStudioManager.ARENAS) {
                                                builder.suggest(arena.id());
                                            }
                                            return builder.buildFuture();
                                        })
                                        .executes(context -> {
                                            try {
                                                class_3222 player = context.getSource().method_9207();
                                                String name = StringArgumentType.getString(context, "name");
                                                // The manager's boolean becomes the result count:
                                                // true gives 1, false gives 0.
                                                return ArenaStudioManager.teleportToArena(player, name) ? 1 : 0;
                                            } catch (Throwable e) {
                                                context.getSource().method_9213(class_2561.method_43470("§cEste comando solo puede ser ejecutado por un jugador."));
                                                // The catch path returns 1, so a source that is not
                                                // a player still yields a count of 1 here.
                                                return 1;
                                            }
                                        })
                                )
                        )
                        .then(class_2170.method_9247("save")
                                .then(class_2170.method_9244("name", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // Same suggestion list as tp, rebuilt from ARENAS on
                                            // each request.
                                            for (ArenaStudioManager.ArenaDefinition arena : ArenaStudioManager.ARENAS) {
                                                builder.suggest(arena.id());
                                            }
                                            return builder.buildFuture();
                                        })
                                        .executes(context -> {
                                            try {
                                                class_3222 player = context.getSource().method_9207();
                                                String name = StringArgumentType.getString(context, "name");
                                                // saveArena receives the player and the typed name,
                                                // and its boolean becomes the result count.
                                                return ArenaStudioManager.saveArena(player, name) ? 1 : 0;
                                            } catch (Throwable e) {
                                                context.getSource().method_9213(class_2561.method_43470("§cEste comando solo puede ser ejecutado por un jugador."));
                                                return 1;
                                            }
                                        })
                                )
                        )
                        .then(class_2170.method_9247("reset")
                                .then(class_2170.method_9244("name", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // Same suggestion list again, so tp, save and reset
                                            // offer identical ids.
                                            for (ArenaStudioManager.ArenaDefinition arena : ArenaStudioManager.ARENAS) {
                                                builder.suggest(arena.id());
                                            }
                                            return builder.buildFuture();
                                        })
                                        .executes(context -> {
                                            try {
                                                class_3222 player = context.getSource().method_9207();
                                                String name = StringArgumentType.getString(context, "name");
                                                // resetArena follows the same contract: true returns
                                                // 1, false returns 0.
                                                return ArenaStudioManager.resetArena(player, name) ? 1 : 0;
                                            } catch (Throwable e) {
                                                context.getSource().method_9213(class_2561.method_43470("§cEste comando solo puede ser ejecutado por un jugador."));
                                                return 1;
                                            }
                                        })
                                )
                        )
                )
                .then(class_2170.method_9247("admin")
                        .then(class_2170.method_9247("feature")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_ADMIN))
                                .then(class_2170.method_9247("list")
                                        .executes(context -> executeFeatureList(context.getSource(), featureFlags.get()))
                                )
                        )
                )
        );
    }

    /**
     * Flips a switch on LureService without passing the server, unlike the timer toggles below;
     * the reply is chosen by the same enabled flag and notes that lures stay visible while spawns
     * are off.
     */
    private static int executePokemonSpawnsToggle(class_2168 source, boolean enabled) {
        LureService.setWildSpawnsEnabled(enabled);
        source.method_9226(
                () -> class_2561.method_43470(enabled
                        ? "§aSpawns de Pokémon de los cebos Odyssey reactivados."
                        : "§eSpawns de Pokémon de los cebos Odyssey pausados; los cebos siguen visibles y animados."),
                true
        );
        return 1;
    }

    /**
     * Pauses or resumes only lure timers on this server; keeping the paused time across a resume
     * is left to LureService.
     */
    private static int executeLureTimerToggle(class_2168 source, boolean paused) {
        LureService.setTimersPaused(source.method_9211(), paused);
        source.method_9226(
                () -> class_2561.method_43470(paused
                        ? "§eTemporizadores de todos los cebos activos pausados para pruebas."
                        : "§aTemporizadores de cebos reanudados; su tiempo pausado fue conservado."),
                true
        );
        return 1;
    }

    /**
     * Sets the global TestTimerClock and then the lure timers to the same state, so timers pause
     * covers raids, Rocket, nodes and lures together, while lures pause touches only lures.
     * Resuming through lures resume after a global pause leaves TestTimerClock paused.
     */
    private static int executePreviewTimersToggle(class_2168 source, boolean paused) {
        TestTimerClock.setPaused(paused);
        LureService.setTimersPaused(source.method_9211(), paused);
        source.method_9226(() -> class_2561.method_43470(paused
                ? "§eModo de pruebas: temporizadores globales pausados (incursiones, Rocket, nodos y cebos). Las animaciones siguen activas."
                : "§aModo de pruebas: temporizadores globales reanudados; se conservó el tiempo que quedaba."), true);
        return 1;
    }

    /**
     * Builds the version line first because both branches end with it; a source that is not a
     * player gets only that line.
     */
    private static int executeStatus(class_2168 source, FeatureFlags flags) {
        String version = "§8Cobble GO Odyssey " + RuntimeEnvironment.modVersion()
                + " · Minecraft " + RuntimeEnvironment.minecraftVersion();
        // The pattern match both tests and binds the player, so a non-player source skips straight
        // to the version-only reply at the end.
        if (source.method_9228() instanceof class_3222 player) {
            MinecraftServer server = source.method_9211();
            OdysseySavedData data = OdysseySavedData.get(server);
            OdysseyProfile profile = RenmeRix.profiles()
                    .getOrCreate(server, player.method_5667());
            // Days are counted as the epoch day in UTC, so today's counters roll over at UTC
            // midnight whatever the server's local zone; the same number is passed to
            // dailyCoinsUsed and compared with the profile's reset day.
            long today = LocalDate.now(ZoneOffset.UTC).toEpochDay();
            TeamId team = RenmeRix.teams().currentTeam(server, player.method_5667());
            // Queried under the key total for today's day number; the value is printed beside the
            // economy's maxDailyPokecoins.
            int coinsToday = data.dailyCoinsUsed(player.method_5667(), "total", today);
            // The stored daily MP count belongs to the day it was last reset; if that day is not
            // today, 0 is shown. For example, with lastDailyResetDay one less than today and
            // dailyCollectedMp of 40, the line shows hoy +0.
            int mpToday = profile.lastDailyResetDay() == today ? profile.dailyCollectedMp() : 0;

            List<String> gyms = new ArrayList<>();
            for (var assignment : data.defenderAssignmentsByPlayer(player.method_5667())) {
                // Resolves the name in two lookups, the gym by id in saved data and then its POI
                // through the registry; if either is missing, the fallback gimnasio sin nombre is
                // used rather than dropping the entry.
                String name = data.findGym(assignment.gymId())
                        .flatMap(gym -> RenmeRix.pois().find(server, gym.poiId()))
                        .map(PoiRecord::name)
                        .orElse("gimnasio sin nombre");
                // Each entry appends the assignment's motivation as a percentage, e.g. motivation
                // 75 gives the gym name followed by (75%) with color codes around it.
                gyms.add(name + " §7(" + assignment.motivation() + "%)§f");
            }
            // Only the number of stationed Power Spot assignments is shown, and that line is left
            // out when the number is 0.
            int stationed = data.powerSpotAssignmentsByPlayer(player.method_5667()).size();

            StringBuilder text = new StringBuilder("§6§l★ Tu cuenta Cobble GO§r");
            // TeamId.NONE is shown as sin equipo instead of going through displayName.
            text.append("\n§fEquipo: ").append(team == TeamId.NONE ? "§7sin equipo" : "§e" + team.displayName());
            text.append("\n§fPokécoins: §e").append(profile.pokecoins())
                    .append(" §7(hoy +").append(coinsToday).append(" de ")
                    .append(ShopService.economy().maxDailyPokecoins).append(")");
            text.append("\n§fPartículas Max: §d").append(profile.maxParticles())
                    .append(" §7(hoy +").append(mpToday).append(")");
            text.append("\n§fDefendiendo: ").append(gyms.isEmpty() ? "§7ningún gimnasio" : "§f" + String.join(", ", gyms));
            if (stationed > 0) text.append("\n§fEn Power Spots: §f").append(stationed).append(" Pokémon");
            text.append("\n").append(version);
            source.method_9226(() -> class_2561.method_43470(text.toString()), false);
            return 1;
        }
        source.method_9226(() -> class_2561.method_43470(version), false);
        return 1;
    }

    /**
     * Sends four kinds of lines (header, recent audit events, lobby counts, POI counts), changes
     * no state and always returns 1.
     */
    private static int executeDoctor(
            class_2168 source,
            AuditEventService auditEvents,
            LobbyService lobbies,
            PoiRegistryService poiRegistry
    ) {
        // Asks the audit service for 5 recent events; the header shows events.size(), the number
        // that actually came back.
        List<OdysseyAuditEvent> events = auditEvents.recent(source.method_9211(), 5);
        source.method_9226(
                () -> class_2561.method_43470(
                        "Cobble GO Odyssey doctor: schemaVersion=4"
                                + " | eventos de auditoría recientes=" + events.size()
                ),
                false
        );

        // Each event gets its own feedback line; a null actorUuid is shown as a system event.
        for (OdysseyAuditEvent event : events) {
            source.method_9226(
                    () -> class_2561.method_43470(
                            " - " + event.type()
                                    + " @ " + event.timestamp()
                                    + (event.actorUuid() != null ? " actor=" + event.actorUuid() : " (sistema)")
                                    + " : " + event.detail()
                    ),
                    false
            );
        }

        // Counts teams other than NONE whose lobby config passes validate; readiness below is
        // counted separately, so a team can be valid but not ready.
        long validLobbies = Arrays.stream(TeamId.values())
                .filter(team -> team != TeamId.NONE)
                .filter(team -> lobbies.validate(team).valid())
                .count();
        // Filters the same team set as the validity count, using isReadyForTeleport as the test.
        long readyLobbies = Arrays.stream(TeamId.values())
                .filter(team -> team != TeamId.NONE)
                .filter(lobbies::isReadyForTeleport)
                .count();
        source.method_9226(
                () -> class_2561.method_43470(
                        "Lobbies: " + validLobbies + "/3 con config válida, "
                                + readyLobbies + "/3 listos para teleport (usa '/odyssey lobby inspect <equipo>' para el detalle)"
                ),
                false
        );

        // Two registry queries, for SUBMITTED and for APPROVED; only their sizes are shown, and
        // other statuses are not counted.
        int pendingPois = poiRegistry.listByStatus(source.method_9211(), NominationStatus.SUBMITTED).size();
        int approvedPois = poiRegistry.listByStatus(source.method_9211(), NominationStatus.APPROVED).size();
        source.method_9226(
                () -> class_2561.method_43470(
                        "POIs: " + pendingPois + " pendientes de revisión, "
                                + approvedPois + " aprobados (usa '/odyssey poi list' para el detalle)"
                ),
                false
        );
        return 1;
    }

    /**
     * Prints each flag's value from the supplier read at execution time, each followed by a fixed
     * note about that area.
     */
    private static int executeFeatureList(class_2168 source, FeatureFlags flags) {
        source.method_9226(
                () -> class_2561.method_43470(
                        "Feature flags: teams=" + flags.teamsEnabled()
                                + " (implementado) | lobbies=" + flags.lobbiesEnabled()
                                + " (config data-driven, sin teleport real todavía) | gym=" + flags.gymEnabled()
                                + " (gameplay sin implementar; el registro POI de tipo gym sí existe)"
                                + " | pokestops=" + flags.pokestopsEnabled()
                                + " (gameplay sin implementar; el registro POI de tipo pokestop sí existe)"
                                + " | rocket=" + flags.rocketEnabled() + " (sin implementar)"
                ),
                false
        );
        return 1;
    }

    /**
     * Lets other code run the unstuck routine for a given player through the player's own command
     * source, so feedback goes to that player and the return value is the same as the command's.
     */
    public static int runUnstuck(class_3222 player) {
        return executeUnstuck(player.method_5671());
    }

    /**
     * Steps run in a fixed order: prune gym defenders, prune lost Power Spot assignments, clear
     * swapped Pokémon in the Max Battle manager, resync party and PC storage, then report how many
     * assignments were freed.
     */
    public static int executeUnstuck(class_2168 source) {
        try {
            // If the source has no player this throws at once, before any saved data is touched,
            // and the outer catch returns 0.
            class_3222 player = source.method_9207();
            MinecraftServer server = source.method_9211();
            OdysseySavedData data = OdysseySavedData.get(server);
            List<DefenderAssignment> removedDefenders = new ArrayList<>();
            List<PowerSpotStationedAssignment> removedSpots = new ArrayList<>();

            // Defenders stay only in gyms that still exist and belong to the player's current team.
            TeamId ownTeam = RenmeRix.teams()
                    .currentTeam(server, player.method_5667());
            for (DefenderAssignment assignment : data.defenderAssignmentsByPlayer(player.method_5667())) {
                Optional<GymRecord> gym = data.findGym(assignment.gymId());
                // An assignment goes when its gym id no longer resolves or the gym's owner team
                // differs from the player's; e.g. a player who changed team loses defenders in
                // gyms held by the old team.
                if (gym.isEmpty() || gym.get().ownerTeam() != ownTeam) {
                    // Removed from saved data, and the record is kept in removedDefenders only for
                    // the final count.
                    data.removeDefenderAssignment(assignment.assignmentId());
                    removedDefenders.add(assignment);
                }
            }

            // A spot counts as gone only if its dimension is missing or its loaded block is no longer a Power Spot.
            for (PowerSpotStationedAssignment spot : data.powerSpotAssignmentsByPlayer(player.method_5667())) {
                // A dimension key that does not parse yields null, and a null dimension or a world
                // the server does not return both count as gone.
                class_2960 dim = class_2960.method_12829(spot.dimensionKey());
                class_3218 level = dim == null ? null
                        : server.method_3847(class_5321.method_29179(class_7924.field_41223, dim));
                // If the first check on the level is false, the whole right side is false and the
                // spot is kept; a spot is dropped only when that check passes and the block entity
                // at spotPos is not an OdysseyPowerSpotBlockEntity.
                boolean gone = level == null || (level.method_8477(spot.spotPos())
                        && !(level.method_8321(spot.spotPos()) instanceof OdysseyPowerSpotBlockEntity));
                if (gone) {
                    data.removePowerSpotAssignment(spot.assignmentId());
                    removedSpots.add(spot);
                }
            }

            // Called on every run, whether or not any assignment was removed.
            MaxBattleArenaManager.clearPlayerSwappedPokemon(player);

            // The storage resync runs only when the cobblemon mod is loaded, and all of it sits in
            // a try whose failures are ignored, so the summary message is still sent.
            if (FabricLoader.getInstance().isModLoaded("cobblemon")) {
                try {
                    var party = Cobblemon.INSTANCE.getStorage().getParty(player);
                    if (party != null) {
                        // Walks party slots by index because i becomes the PartyPosition for that
                        // Pokémon; empty slots are skipped.
                        for (int i = 0; i < party.size(); i++) {
                            var pokemon = party.get(i);
                            if (pokemon != null) {
                                try {
                                    // Only Pokémon with an entity are recalled; a failure here is
                                    // swallowed so the coordinate rewrite below still runs for the
                                    // same Pokémon.
                                    if (pokemon.getEntity() != null) {
                                        pokemon.tryRecallWithAnimation();
                                    }
                                } catch (Throwable ignored) {
                                }
                                try {
                                    // Rewrites the Pokémon's store coordinates to this party and
                                    // slot i, so its recorded location matches the slot it
                                    // occupies.
                                    pokemon.getStoreCoordinates().set(new StoreCoordinates(party, new PartyPosition(i)));
                                } catch (Throwable ignored) {
                                }
                            }
                        }
                        // The party is sent to the player once, after every slot has been handled.
                        party.sendTo(player);
                    }

                    var pc = Cobblemon.INSTANCE.getStorage().getPC(player);
                    if (pc != null) {
                        // Same coordinate rewrite for the PC, box by box; each box is sent right
                        // after its slots are fixed instead of once at the end.
                        for (int boxIndex = 0; boxIndex < pc.getBoxes().size(); boxIndex++) {
                            var box = pc.getBoxes().get(boxIndex);
                            // 30 slots per PC box
                            for (int slot = 0; slot < 30; slot++) {
                                var pokemon = box.get(slot);
                                if (pokemon != null) {
                                    try {
                                        pokemon.getStoreCoordinates().set(new StoreCoordinates(pc, new PCPosition(boxIndex, slot)));
                                    } catch (Throwable ignored) {
                                    }
                                }
                            }
                            box.sendTo(player);
                        }
                    }
                } catch (Throwable ignored) {
                }
            }

            // Counts freed defenders and spots together; e.g. 2 defenders and 1 spot give 3 in the
            // message, while 0 picks the message saying defenders stay in their gyms.
            int total = removedDefenders.size() + removedSpots.size();
            source.method_9226(
                    () -> class_2561.method_43470(
                            total == 0
                                    ? "§a✔ Tus Pokémon se han guardado y tu equipo y PC están sincronizados. Tus defensores siguen en sus gimnasios."
                                    : String.format("§a✔ Se liberaron %d Pokémon que seguían asignados a gimnasios o Power Spots que ya no existen. ¡Tu equipo y PC están sincronizados!", total)
                    ),
                    false
            );
        } catch (Throwable e) {
            // Any throwable that escapes the steps above, not only a missing player, ends here
            // with the player-only message and a result of 0.
            source.method_9213(class_2561.method_43470("§cEste comando solo puede ser ejecutado por un jugador."));
            return 0;
        }
        return 1;
    }
}

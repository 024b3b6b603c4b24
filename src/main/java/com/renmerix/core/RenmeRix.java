/*
 * Builds the mod's shared services once and wires them into networking handlers, commands,
 * per-tick callbacks and player event hooks. A few services are static finals created when the
 * class loads. The rest are static fields filled in onInitialize in dependency order, starting
 * from the file-backed config, so their accessors return null if called before onInitialize.
 * Feature flags are handed out as RenmeRix::featureFlags suppliers, so consumers ask for them per
 * use instead of keeping a snapshot. Whether Cobblemon is loaded is checked once and decides both
 * the party accessor and whether Cobblemon listeners are attached. The static accessors at the
 * bottom give other code the same instances these hooks use.
 */
package com.renmerix.core;

import com.renmerix.arena.ArenaReturnNexus;
import com.renmerix.arena.GlobalRaidService;
import com.renmerix.arena.GymRaidLobbyManager;
import com.renmerix.audit.PersistentAuditEventService;
import com.renmerix.bukkit.BukkitPlaceholderApiBridge;
import com.renmerix.catalog.InfiniteIncubationService;
import com.renmerix.catalog.OdysseyBlocks;
import com.renmerix.catalog.OdysseyCreativeTab;
import com.renmerix.catalog.OdysseyItems;
import com.renmerix.catalog.OdysseyPhoneItem;
import com.renmerix.catalog.OdysseyRouletteFootprintBlock;
import com.renmerix.cobblemon.CobblemonEventBridge;
import com.renmerix.cobblemon.CobblemonPartyAccessorImpl;
import com.renmerix.cobblemon.NoopCobblemonPartyAccessor;
import com.renmerix.command.OdysseyCommands;
import com.renmerix.command.OdysseyEliteFourCommands;
import com.renmerix.command.OdysseyGymCommands;
import com.renmerix.command.OdysseyGymTestCommands;
import com.renmerix.command.OdysseyLeaderCommands;
import com.renmerix.command.OdysseyLobbyCommands;
import com.renmerix.command.OdysseyPoiCommands;
import com.renmerix.command.OdysseyPokestopCommands;
import com.renmerix.command.OdysseyPowerSpotCommands;
import com.renmerix.command.OdysseyResearchCommands;
import com.renmerix.command.OdysseyRocketCommands;
import com.renmerix.command.OdysseySpecialEventCommands;
import com.renmerix.command.OdysseyTeamCommands;
import com.renmerix.core.api.AuditEventService;
import com.renmerix.core.api.CobblemonPartyAccessor;
import com.renmerix.core.api.ConfigService;
import com.renmerix.core.api.GymBattleProvider;
import com.renmerix.core.api.GymDefenderService;
import com.renmerix.core.api.GymMotivationService;
import com.renmerix.core.api.LobbyService;
import com.renmerix.core.api.OdysseyProfileRepository;
import com.renmerix.core.api.PoiRegistryService;
import com.renmerix.core.api.PokestopMarkerService;
import com.renmerix.core.api.PokestopService;
import com.renmerix.core.api.RealGymBattleProvider;
import com.renmerix.core.api.TeamService;
import com.renmerix.core.api.TerritorialCombatService;
import com.renmerix.core.api.TerritorialGymService;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.data.PersistentOdysseyProfileRepository;
import com.renmerix.entity.OdysseyEntities;
import com.renmerix.gym.BlockedCobblemonGymBattleProvider;
import com.renmerix.gym.GymAreaScanner;
import com.renmerix.gym.GymBattleService;
import com.renmerix.gym.MockGymBattleProvider;
import com.renmerix.gym.OdysseyGymBlockEntity;
import com.renmerix.gym.OdysseyGymMarkerBlock;
import com.renmerix.gym.PersistentGymDefenderService;
import com.renmerix.gym.PersistentGymMotivationService;
import com.renmerix.gym.PersistentGymService;
import com.renmerix.gym.PersistentTerritorialCombatService;
import com.renmerix.gym.RealGymBattleCoordinator;
import com.renmerix.gym.TerritorialSessionSweeper;
import com.renmerix.leader.TeamLeaderService;
import com.renmerix.lobby.ConfigLobbyService;
import com.renmerix.network.OdysseyNetworking;
import com.renmerix.network.OpenRocketEncounterPayload;
import com.renmerix.photo.NativePhotoContent;
import com.renmerix.poi.NaturalPointsService;
import com.renmerix.poi.PersistentPoiRegistryService;
import com.renmerix.pokestop.DataDrivenPokestopRewardProvider;
import com.renmerix.pokestop.PersistentPokestopMarkerService;
import com.renmerix.pokestop.PersistentPokestopService;
import com.renmerix.powerspot.MaxBattleArenaManager;
import com.renmerix.research.WillowResearchService;
import com.renmerix.rocket.ForestLabOdysseyService;
import com.renmerix.rocket.PersistentRocketService;
import com.renmerix.rocket.PurificationService;
import com.renmerix.rocket.RocketInvasionRecord;
import com.renmerix.rocket.RocketInvasionService;
import com.renmerix.rocket.RocketTrainerService;
import com.renmerix.shop.ShopVendor;
import com.renmerix.team.PendingGymInteractionRegistry;
import com.renmerix.team.PersistentTeamService;
import com.mojang.brigadier.CommandDispatcher;

import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Punto de entrada de COBBLE GO ODYSSEY: crea los servicios compartidos y registra contenido,
 * comandos, eventos y ticks del mod.
 */
public final class RenmeRix implements ModInitializer {
    /**
     * The logger name is the same string that the block-use hook compares against a block's
     * registry namespace and that appears in the validation resource path.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("cobble_go_odyssey");

    /**
     * These finals are built when the class loads, before onInitialize runs. Their constructors
     * receive no config or other service, and every handler wired below and every accessor share
     * these single instances.
     */
    private static final OdysseyProfileRepository PROFILE_REPOSITORY = new PersistentOdysseyProfileRepository();
    private static final AuditEventService AUDIT_EVENT_SERVICE = new PersistentAuditEventService();
    private static final TeamService TEAM_SERVICE = new PersistentTeamService();
    /**
     * Reachable only through gymBattleProvider(). None of the services built in onInitialize
     * receives it, whereas REAL_GYM_BATTLE_PROVIDER is handed to the coordinator.
     */
    private static final GymBattleProvider GYM_BATTLE_PROVIDER = new MockGymBattleProvider();
    /**
     * Backend real (Cobblemon) para combatir una defensa de gimnasio. El combate NO existe
     * aquí. Es un stub que cumple el contrato y bloquea por evidencia. Activarlo para jugadores
     * queda pendiente de una integración probada (ver {@link BlockedCobblemonGymBattleProvider}).
     */
    private static final RealGymBattleProvider REAL_GYM_BATTLE_PROVIDER = new BlockedCobblemonGymBattleProvider();
    /**
     * One registry instance goes to the team-selection handlers, the gym commands and the area
     * scanner, so a pending interaction recorded by one of them is visible to the others.
     */
    private static final PendingGymInteractionRegistry PENDING_GYM_INTERACTIONS = new PendingGymInteractionRegistry();
    /**
     * These non-final fields stay null until onInitialize assigns them. Any code that reads them
     * through the accessors before that point gets null.
     */
    private static ConfigService configService;
    private static LobbyService lobbyService;
    private static PoiRegistryService poiRegistryService;
    private static TerritorialGymService gymService;
    private static GymDefenderService gymDefenderService;
    private static RealGymBattleCoordinator realGymBattleCoordinator;
    private static TerritorialCombatService territorialCombatService;
    private static GymMotivationService gymMotivationService;

    private static PokestopService pokestopService;
    private static PokestopMarkerService pokestopMarkerService;
    private static RocketInvasionService rocketService;

    /**
     * Acceso al party/PC de Cobblemon. No-op si Cobblemon no está instalado en runtime
     * (ver {@link CobblemonPartyAccessorImpl}).
     */
    private static CobblemonPartyAccessor partyAccessor;
    /**
     * Starts from the default config so featureFlags() never returns null before onInitialize
     * runs. Once the config is loaded, featureFlags() rebuilds the flags from it on each call, so
     * every RenmeRix::featureFlags supplier sees a saved lobby or a reloaded config at once.
     */
    private static FeatureFlags featureFlags = FeatureFlags.fromConfig(OdysseyConfig.defaults());

    /**
     * Statement order matters here. Each service is constructed after every service it takes as an
     * argument, and all of them exist before any handler, command or tick callback that uses them
     * is registered.
     */
    @Override
    public void onInitialize() {
        // Built first because almost every later constructor, the network cooldown and
        // featureFlags() all read from it. Once this field is non-null, featureFlags() switches
        // from the stored defaults to the live config.
        configService = new FileConfigService(FabricLoader.getInstance().getConfigDir());
        // The flags from the loaded config; featureFlags() rebuilds them when the config changes.
        featureFlags = FeatureFlags.fromConfig(configService.config());
        // Takes a method reference rather than a FeatureFlags value, so each use re-evaluates the
        // flags against the current config.
        lobbyService = new ConfigLobbyService(configService, RenmeRix::featureFlags);
        poiRegistryService = new PersistentPoiRegistryService(configService);
        gymService = new PersistentGymService(poiRegistryService, configService);
        // This result is read three times: to choose the party accessor, to decide whether
        // Cobblemon listeners are registered, and to fill the "detectado"/"ausente" slot of the
        // final log line.
        boolean cobblemonLoaded = FabricLoader.getInstance().isModLoaded("cobblemon");
        // Acceso real al party/PC cuando Cobblemon está en runtime, no-op si no.
        partyAccessor = cobblemonLoaded ? new CobblemonPartyAccessorImpl() : new NoopCobblemonPartyAccessor();
        // This single defender instance is passed to the Cobblemon listeners, the coordinator,
        // territorial combat, motivation, networking, commands and a tick callback. All of them
        // therefore act on the same defender state.
        gymDefenderService = new PersistentGymDefenderService(
                gymService,
                TEAM_SERVICE,
                configService,
                partyAccessor,
                AUDIT_EVENT_SERVICE,
                poiRegistryService
        );
        // Listeners de eventos de Cobblemon para los defensores; solo si Cobblemon está cargado.
        if (cobblemonLoaded) {
            // The listeners receive the same defender service that the coordinator and combat
            // services get next, so events from Cobblemon update the state they read.
            CobblemonEventBridge.registerListeners(gymDefenderService);
        }
        // Built after the defender service because it takes it. It also receives the blocked
        // real-battle provider and the flag supplier, not a flag snapshot.
        realGymBattleCoordinator = new RealGymBattleCoordinator(
                gymService,
                poiRegistryService,
                TEAM_SERVICE,
                gymDefenderService,
                REAL_GYM_BATTLE_PROVIDER,
                RenmeRix::featureFlags
        );
        // Must exist before the motivation service, which takes it as its first argument. It
        // shares the party accessor chosen from the Cobblemon check.
        territorialCombatService = new PersistentTerritorialCombatService(
                gymService,
                poiRegistryService,
                TEAM_SERVICE,
                gymDefenderService,
                partyAccessor,
                configService,
                RenmeRix::featureFlags
        );
        // Depends on territorial combat, gyms and defenders, so it is the last gym-related service
        // constructed.
        gymMotivationService = new PersistentGymMotivationService(
                territorialCombatService,
                gymService,
                gymDefenderService,
                configService,
                AUDIT_EVENT_SERVICE
        );
        // The lambda calls featureFlags() on each spin, so a reloaded config turns Pokéstops on or
        // off at once.
        pokestopService = new PersistentPokestopService(
                poiRegistryService,
                configService,
                () -> featureFlags().pokestopsEnabled(),
                new DataDrivenPokestopRewardProvider(configService, new Random())
        );
        // Takes the Pokéstop service, so it follows it. The rocket service just below also takes
        // pokestopService for the same reason.
        pokestopMarkerService = new PersistentPokestopMarkerService(poiRegistryService, pokestopService, configService);
        // Receives the audit service and the profile repository finals together with the flag
        // supplier. Its instance is later ticked every server tick and queried by the block-use
        // hook through rocket().
        rocketService = new PersistentRocketService(
                configService,
                pokestopService,
                AUDIT_EVENT_SERVICE,
                PROFILE_REPOSITORY,
                RenmeRix::featureFlags
        );
        // Sounds, blocks, items, photo content and entities are registered here during
        // initialization, before any server starts.
        OdysseySounds.initialize(); // Eventos de sonido propios del mod
        OdysseyBlocks.register();
        OdysseyItems.register();
        NativePhotoContent.register(); // Contenido de foto nativa.
        OdysseyEntities.register();
        // Payload types are registered before any of the server handler groups below. Fabric
        // networking needs a payload type registered before a receiver for it can be registered.
        OdysseyNetworking.registerPayloadTypes();
        // The resync cooldown is read from the config once, at this call, and passed in as a
        // value. The flags, by contrast, are passed as a supplier.
        OdysseyNetworking.registerServerHandlers(PROFILE_REPOSITORY, AUDIT_EVENT_SERVICE, RenmeRix::featureFlags,
                configService.config().networkResyncCooldownMillis);
        // Team selection gets the pending-interaction registry, lobbies and defenders, so choosing
        // a team can be tied to a gym interaction that is still waiting.
        OdysseyNetworking.registerTeamSelectionHandlers(
                TEAM_SERVICE,
                AUDIT_EVENT_SERVICE,
                PENDING_GYM_INTERACTIONS,
                gymService,
                lobbyService,
                gymDefenderService
        );
        // The gym handler group receives every gym-related service built above, which is why it
        // must come after the motivation service is constructed.
        OdysseyNetworking.registerGymHandlers(
                gymService,
                gymDefenderService,
                territorialCombatService,
                gymMotivationService,
                poiRegistryService,
                TEAM_SERVICE,
                AUDIT_EVENT_SERVICE
        );
        OdysseyNetworking.registerRocketHandlers(rocketService);
        // Pokéstop handlers get the flag supplier, so packets are checked against the flags
        // current at the time each one arrives.
        OdysseyNetworking.registerPokestopHandlers(pokestopService, pokestopMarkerService, poiRegistryService, AUDIT_EVENT_SERVICE, RenmeRix::featureFlags);
        // Called directly, unlike the command groups that follow, each of which is wrapped in a
        // CommandRegistrationCallback lambda here.
        OdysseyCommands.register(PROFILE_REPOSITORY, AUDIT_EVENT_SERVICE, lobbyService, poiRegistryService, RenmeRix::featureFlags);
        // Each lambda reads the static service fields when Fabric fires the callback, which
        // happens after onInitialize has filled them.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                OdysseyTeamCommands.register(
                        dispatcher,
                        TEAM_SERVICE,
                        AUDIT_EVENT_SERVICE,
                        gymDefenderService
                )
        );
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                OdysseyLobbyCommands.register(dispatcher, lobbyService)
        );
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                OdysseyPoiCommands.register(dispatcher, poiRegistryService, AUDIT_EVENT_SERVICE)
        );
        // Gym commands take the widest set of services, including the real-battle coordinator, the
        // pending-interaction registry and the flag supplier.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                OdysseyGymCommands.register(
                        dispatcher,
                        gymService,
                        TEAM_SERVICE,
                        AUDIT_EVENT_SERVICE,
                        PENDING_GYM_INTERACTIONS,
                        RenmeRix::featureFlags,
                        gymDefenderService,
                        realGymBattleCoordinator,
                        territorialCombatService,
                        gymMotivationService,
                        poiRegistryService
                )
        );
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                OdysseyPowerSpotCommands.register(dispatcher)
        );
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                OdysseyRocketCommands.register(dispatcher, rocketService, pokestopService)
        );
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                OdysseyPokestopCommands.register(dispatcher, pokestopService, AUDIT_EVENT_SERVICE, RenmeRix::featureFlags, configService, pokestopMarkerService)
        );
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                OdysseyResearchCommands.register(dispatcher)
        );
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                OdysseySpecialEventCommands.register(dispatcher)
        );
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                OdysseyEliteFourCommands.register(dispatcher)
        );
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                OdysseyLeaderCommands.register(dispatcher)
        );
        // Registered like the other groups, but registerValidationCommands adds nothing unless the
        // validation marker resource is present.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                registerValidationCommands(dispatcher)
        );
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                OdysseyGymTestCommands.register(dispatcher)
        );
        // Escaneo de áreas de gimnasio y barrido de sesiones territoriales en cada tick.
        GymAreaScanner gymAreaScanner = new GymAreaScanner(gymService, poiRegistryService, TEAM_SERVICE, PENDING_GYM_INTERACTIONS, RenmeRix::featureFlags);
        // The scanner gets the pending-interaction registry and the flag supplier, and is invoked
        // at the end of every server tick.
        ServerTickEvents.END_SERVER_TICK.register(gymAreaScanner::onEndServerTick);
        TerritorialSessionSweeper territorialSessionSweeper = new TerritorialSessionSweeper(territorialCombatService);
        // The sweeper wraps the same territorial combat instance used by commands and handlers, so
        // sessions it removes disappear for them too.
        ServerTickEvents.END_SERVER_TICK.register(territorialSessionSweeper::onEndServerTick);

        // Bound to the rocket service instance assigned above, so a method reference to that
        // instance is what gets ticked.
        ServerTickEvents.END_SERVER_TICK.register(rocketService::serverTick);
        // The cast holds only because gymDefenderService was assigned a
        // PersistentGymDefenderService above. Swapping in another implementation would throw a
        // ClassCastException at this line during initialization.
        ServerTickEvents.END_SERVER_TICK.register(((PersistentGymDefenderService)gymDefenders())::serverTick);
        // Static tick methods such as this one and those below need no instance, so only their
        // registration order ties them to this method.
        ServerTickEvents.END_SERVER_TICK.register(IncenseService::serverTick);

        ForestLabOdysseyService.registerInteractionGuard();

        OdysseyEffects.register();
        PurificationService.register();
        NaturalPointsService.register();
        GymBattleService.register();

        // Ticks de cebos y compañeros.
        ServerTickEvents.END_SERVER_TICK.register(LureService::serverTick);
        // Lure and buddy ticks run after the incense tick, in the order registered here.
        ServerTickEvents.END_SERVER_TICK.register(BuddyService::serverTick);

        // Incubación infinita: tick para cada jugador conectado.
        ServerTickEvents.END_SERVER_TICK.register(
                server -> server.method_3760().method_14571().forEach(
                        InfiniteIncubationService::tick));

        // Raids globales y lobbies de raid de gimnasio.
        ServerTickEvents.END_SERVER_TICK.register(GlobalRaidService::serverTick);
        // Global raid and gym raid lobby ticks are separate registrations and run one after the
        // other on every tick.
        ServerTickEvents.END_SERVER_TICK.register(GymRaidLobbyManager::serverTick);

        // Arena de combates Max
        ServerTickEvents.END_SERVER_TICK.register(MaxBattleArenaManager::serverTick);
        // Nexo de regreso de los Studios de arenas: un segundo uso ejecuta /odyssey leave.
        ArenaReturnNexus.register();

        // Tick del Laboratorio Forestal.
        ServerTickEvents.END_SERVER_TICK.register(ForestLabOdysseyService::serverTick);

        // Vendedor de la tienda
        ShopVendor.register();

        // Investigación de Willow
        WillowResearchService.register();

        // Líderes de equipo
        TeamLeaderService.register();

        // Entrenadores del Team Rocket
        RocketTrainerService.register();

        // UseEntityCallback: click derecho sobre un jefe de la Arena Max.
        UseEntityCallback.EVENT.register(
            (player, world, hand, entity, hitResult) -> {
                // Each of the three guards returns the same value as the final no-match return.
                // Only an interaction that passes all three checks, with the player bound as a
                // class_3222, reaches the boss lookup.
                if (world.method_8608()) return class_1269.field_5811;
                if (hand != class_1268.field_5808) return class_1269.field_5811;
                if (!(player instanceof class_3222 serverPlayer)) return class_1269.field_5811;
                // The arena manager decides whether the entity is one of its bosses. A true result
                // returns a different value, ending the interaction here.
                if (MaxBattleArenaManager.handleBossInteraction(serverPlayer, entity)) {
                    return class_1269.field_5812;
                }
                return class_1269.field_5811;
            });
        // Click derecho sobre un bloque del mod cerca de una invasión Rocket activa: abre el
        // encuentro (requiere el Teléfono Odyssey en el inventario).
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // These are the same three guards used by the entity hook, so only the same kind of
            // interaction goes on to the block checks.
            if (world.method_8608()) return class_1269.field_5811;
            if (hand != class_1268.field_5808) return class_1269.field_5811;
            if (!(player instanceof class_3222 serverPlayer)) return class_1269.field_5811;

            // The position of the clicked block face's block is used both to look up the block
            // state and as the point measured against each invasion.
            class_2338 interactPos = hitResult.method_17777();
            class_2680 state = world.method_8320(interactPos);

            // Compares the namespace of the block's registry identifier with the mod id. Blocks
            // from any other namespace fall through without checking invasions.
            if (!"cobble_go_odyssey".equals(class_7923.field_41175.method_10221(state.method_26204()).method_12836())) {
                return class_1269.field_5811;
            }
            // The dimension is compared as the string form of the world's registry key, so it must
            // match the format of invasion.dimensionKey() exactly.
            String blockDimKey = world.method_27983().method_29177().toString();
            // Active invasions are fetched from the player's server on every click. The loop
            // returns at the first invasion that is in the same dimension and in range, so when
            // invasions overlap, the list order decides which one opens.
            for (RocketInvasionRecord invasion : rocket().getActiveInvasions(serverPlayer.field_13995)) {
                if (!invasion.dimensionKey().equals(blockDimKey)) continue;
                // Distances are measured to the block's horizontal centre (+0.5 on x and z) but to
                // its bottom on y. For a block at (10, 64, 10) and an invasion at (12.5, 65,
                // 11.5), dx = 2, dy = 1 and dz = 1.
                double dx2 = invasion.x() - (interactPos.method_10263() + 0.5);
                double dy2 = invasion.y() - interactPos.method_10264();
                double dz2 = invasion.z() - (interactPos.method_10260() + 0.5);
                // The sum is a squared distance, so the limit is a radius of about 4.47 blocks.
                // With the example above, 4 + 1 + 1 = 6, which is at most 20 and matches.
                if (dx2 * dx2 + dy2 * dy2 + dz2 * dz2 <= 20.0) {
                    // The phone check happens only after an invasion is found in range. A player
                    // without the phone therefore sees the message only near an invasion, and that
                    // path returns yet another result value.
                    if (!OdysseyPhoneItem.hasPhone(serverPlayer)) {
                        serverPlayer.method_7353(
                                class_2561.method_43470("Necesitas el Teléfono Odyssey en el inventario."), true);
                        return class_1269.field_21466;
                    }
                    // The payload carries everything the client needs to show the encounter.
                    // hasDefeated is evaluated for this player's UUID, so each player receives
                    // their own defeat state for the same invasion.
                    ServerPlayNetworking.send(serverPlayer, new OpenRocketEncounterPayload(
                            invasion.pokestopId().toString(),
                            invasion.leaderType().name(),
                            invasion.leaderName(),
                            invasion.dialogue(),
                            invasion.shadowSpecies(),
                            invasion.pokemonLevel(),
                            invasion.shadowShiny(),
                            invasion.hasDefeated(serverPlayer.method_5667())
                    ));
                    return class_1269.field_5812;
                }
            }
            // Reached when no invasion is in the same dimension and within range, returning the
            // same value as the early guards.
            return class_1269.field_5811;
        });

        // Protege gimnasios, Pokeparadas, power spots, tiendas y ruleta de ser destruidos.
        // Los gimnasios solo los retira quien puede modificarlos; el resto, solo admins (nivel 2+)
        // o jugadores en creativo.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            // The gym marker is checked first. When modification is allowed, it falls to the
            // second check, which does not match the gym marker, so the break proceeds.
            if (state.method_27852(OdysseyBlocks.ODYSSEY_GYM_MARKER)) {
                if (!OdysseyGymMarkerBlock.canPlayerModifyGym(world, pos, player)) {
                    // This default stays in place when the block entity is not an
                    // OdysseyGymBlockEntity or its owner name is empty.
                    String ownerName = "otro entrenador";
                    if (blockEntity instanceof OdysseyGymBlockEntity gymBlock && !gymBlock.getOwnerName().isEmpty()) {
                        ownerName = gymBlock.getOwnerName();
                    }
                    player.method_7353(class_2561.method_43470("§c[Gimnasio Protegido] Este gimnasio pertenece a §e" + ownerName + "§c. Solo su dueño o un administrador pueden retirarlo."), true);
                    // Returning false from BEFORE cancels the break. The message goes to the
                    // action bar because of the true flag.
                    return false;
                }
            }
            // One rule covers every block type matched here: a roulette footprint matched by
            // class, and the other five matched by block.
            if (state.method_26204() instanceof OdysseyRouletteFootprintBlock ||
                state.method_27852(OdysseyBlocks.ODYSSEY_POKESTOP_MARKER) ||
                state.method_27852(OdysseyBlocks.ODYSSEY_POWER_SPOT) ||
                state.method_27852(OdysseyBlocks.ODYSSEY_SHOP_BLOCK) ||
                state.method_27852(OdysseyBlocks.ODYSSEY_SHOP_FOOTPRINT) ||
                state.method_27852(OdysseyBlocks.ODYSSEY_ROULETTE_BLOCK)) {

                // The break is refused only when the player fails both tests. Either a permission
                // level of at least 2 or creative mode lets it through.
                if (!player.method_5687(2) && !player.method_7337()) {
                    player.method_7353(class_2561.method_43470("§c[Estructura Protegida] Solo el personal del servidor o administradores pueden retirar este bloque."), true);
                    return false;
                }
            }
            // Any block that matches neither group is left to other handlers and vanilla breaking.
            return true;
        });

        // Runs after block and item registration above, so the check it makes sees those
        // registrations.
        OdysseyCreativeTab.registerIfCatalogNotEmpty();

        // The audit entry records a null third argument, and the mod version is read at start
        // time. Arena files are ensured and the placeholder bridge is registered only once a
        // server exists to pass to them.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            AUDIT_EVENT_SERVICE.record(
                    server,
                    "core.server_started",
                    null,
                    "Cobble GO Odyssey " + RuntimeEnvironment.modVersion() + " listo"
            );
            MaxBattleArenaManager.ensureArenaFiles(server);
            BukkitPlaceholderApiBridge.register(server);
        });
        // Only an audit entry is written on stopping; no service is torn down here.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> AUDIT_EVENT_SERVICE.record(
                server,
                "core.server_stopping",
                null,
                "Servidor deteniéndose"
        ));

        // Seguridad de Raids: bloquea Perlas de Ender y Frutas Coral en la Arena
        UseItemCallback.EVENT.register((player, world, hand) -> {
            // When the check fails, the currently held stack is returned with the same result as
            // the final return, so the item use continues normally.
            if (world.method_8608() || !(player instanceof class_3222 serverPlayer)) {
                return class_1271.method_22430(player.method_5998(hand));
            }

            // Items are restricted only while the arena manager reports the player inside the raid
            // world. Everywhere else, any item passes.
            if (MaxBattleArenaManager.isPlayerInRaidWorld(serverPlayer)) {
                class_1799 itemstack = serverPlayer.method_5998(hand);
                // The two item checks are joined by OR, so holding either item triggers the block.
                // The sound plays at the player's position for everyone nearby, since the first
                // argument is null.
                if (itemstack.method_31574(class_1802.field_8634) || itemstack.method_31574(class_1802.field_8233)) {
                    serverPlayer.method_7353(class_2561.method_43470("§c[Seguridad Odyssey] §f¡El uso de Perlas de Ender y Frutas Coral está bloqueado en la Arena!"), true);
                    serverPlayer.method_37908().method_43128(
                            null,
                            serverPlayer.method_23317(),
                            serverPlayer.method_23318(),
                            serverPlayer.method_23321(),
                            class_3417.field_15150,
                            class_3419.field_15248,
                            1.0f,
                            1.0f
                    );
                    // Returns the unchanged stack with the other result factory, which stops the
                    // item use, so neither item is consumed or activated.
                    return class_1271.method_22431(itemstack);
                }
            }
            return class_1271.method_22430(player.method_5998(hand));
        });

        // Limpieza del Laboratorio Forestal y de la Arena Max al desconectar jugadores
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Both cleanups run only when the handler still has a player object attached. Forest
            // lab cleanup happens before arena cleanup.
            if (handler.field_14140 != null) {
                ForestLabOdysseyService.onPlayerDisconnect(handler.field_14140);
                MaxBattleArenaManager.onPlayerDisconnect(handler.field_14140);
            }
        });

        // Aviso a la Arena Max cuando un jugador se une
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // The same null guard as on disconnect, so the arena manager is never handed a missing
            // player.
            if (handler.field_14140 != null) {
                MaxBattleArenaManager.onPlayerJoin(handler.field_14140);
            }
        });

        // The two placeholders are filled from the mod version and the Cobblemon check made
        // earlier in this method.
        LOGGER.info(
                "Cobble GO Odyssey Core+Teams+POIs+Gimnasios+Defensores+CombateTerritorial+Motivacion+Pokeparadas+Recompensas+Marcador M7.1 cargado (versión {}). Cobblemon {}; defensores/combate real de Cobblemon/combate territorial/motivación/Poképaradas apagados por defecto para jugadores (feature flags 'gymCobblemonDefenders'/'gymCobblemonBattles'/'gymTerritorialCombat'/'gymMotivation'/'pokestops'); combate real de Cobblemon sigue bloqueado por evidencia (docs/DECISIONS.md D-051); recompensas de Poképarada data-driven, sólo ítems reales de Cobblemon, sin economía/loot nuevo; marcador físico colocable de Poképarada disponible en la pestaña creativa Cobble GO Odyssey, pendiente de aprobación de staff antes de habilitar giro/recompensas.",
                RuntimeEnvironment.modVersion(),
                cobblemonLoaded ? "detectado" : "ausente"
        );
    }

    /**
     * Invoked inside the command callback, so this lookup runs each time Fabric fires command
     * registration, not once at initialization.
     */
    private static void registerValidationCommands(CommandDispatcher<class_2168> dispatcher) {
        // A missing marker resource returns null and the method does nothing. This is the only
        // gate on loading the extra commands.
        if (RenmeRix.class.getResourceAsStream("/assets/cobble_go_odyssey/validation.marker") != null) {
            try {
                // Loaded by name through reflection, so this class has no compile-time dependency
                // on the autotest command class.
                Class<?> autotestCommands = Class.forName("com.renmerix.command.OdysseyAutotestCommands");
                // invoke(null, …) requires register(CommandDispatcher) to be a public static
                // method. Any other signature raises a ReflectiveOperationException.
                autotestCommands.getMethod("register", CommandDispatcher.class).invoke(null, dispatcher);
                LOGGER.info("Herramientas de validación temporal activadas.");
            } catch (ReflectiveOperationException exception) {
                // The failure is only logged, so server start and the other command groups go
                // ahead without the validation commands.
                LOGGER.error("El JAR de validación declara herramientas, pero no pudo cargarlas.", exception);
            }
        }
    }

    /**
     * Accessors for non-final fields return null before onInitialize. Those for the static finals
     * return their instance as soon as the class has loaded.
     */
    public static ConfigService configService() { return configService; }
    public static OdysseyProfileRepository profiles() { return PROFILE_REPOSITORY; }
    public static AuditEventService audit() { return AUDIT_EVENT_SERVICE; }
    public static TeamService teams() { return TEAM_SERVICE; }
    public static LobbyService lobbies() { return lobbyService; }
    public static PoiRegistryService pois() { return poiRegistryService; }
    public static TerritorialGymService gyms() { return gymService; }
    public static GymDefenderService gymDefenders() { return gymDefenderService; }

    /**
     * Indica si el Pokémon con este {@code uniqueId} está destacado en este momento, según
     * {@link OdysseySavedData}. Devuelve {@code false} si el servidor o el id son nulos.
     */
    public static boolean isPokemonStationed(MinecraftServer server, UUID uniqueId) {
        // The null check comes first, so OdysseySavedData.get is never called with a null server.
        if (server == null || uniqueId == null) {
            return false;
        }
        // Reads the saved data for the given server on every call; nothing is cached here.
        return OdysseySavedData.get(server).isPokemonStationed(uniqueId);
    }
    public static GymBattleProvider gymBattleProvider() { return GYM_BATTLE_PROVIDER; }
    public static RealGymBattleCoordinator realGymBattleCoordinator() { return realGymBattleCoordinator; }
    public static TerritorialCombatService territorialCombat() { return territorialCombatService; }
    public static GymMotivationService gymMotivation() { return gymMotivationService; }
    public static PokestopService pokestops() { return pokestopService; }
    public static PokestopMarkerService pokestopMarkers() { return pokestopMarkerService; }
    public static RocketInvasionService rocket() { return rocketService; }
    /**
     * Once configService is set, each call builds fresh flags from the current config, so callers
     * holding the supplier pick up a reloaded config on their next call. Before that, the stored
     * defaults are returned.
     */
    public static FeatureFlags featureFlags() { return configService != null ? FeatureFlags.fromConfig(configService.config()) : featureFlags; }
    /** Acceso central al party/PC de Cobblemon (no-op si Cobblemon no está en runtime). */
    public static CobblemonPartyAccessor partyAccessor() { return partyAccessor; }
}

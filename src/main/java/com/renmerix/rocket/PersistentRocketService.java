/*
 * Runs Team Rocket invasions at Pokéstops: it creates invasion records in OdysseySavedData,
 * reserves the stop and swaps its block to a dark variant, starts NPC battles, hands out rewards
 * and clears invasions again. An invasion must exist (via startInvasion, startTestInvasion or
 * locateLeader) before startRocketBattle will start a fight. resolveBattleVictory marks the player
 * as defeater, which is what rescueShadowPokemon and purifyPokestop check before they call
 * clearInvasion. serverTick expires and resyncs invasions, spawns new ones and spawns balloons.
 * The static maps ACTIVE_ROCKET_BATTLES and ROCKET_SESSIONS hold per-player battle state, which
 * tickRocketSessions tears down once a battle ends. All times come from TestTimerClock.now().
 */
package com.renmerix.rocket;

import com.renmerix.catalog.OdysseyItems;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.FeatureFlags;
import com.renmerix.core.OdysseyMessages;
import com.renmerix.core.TestTimerClock;
import com.renmerix.core.api.AuditEventService;
import com.renmerix.core.api.ConfigService;
import com.renmerix.core.api.OdysseyProfileRepository;
import com.renmerix.core.api.PokestopService;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.entity.OdysseyEntities;
import com.renmerix.network.OpenRocketEncounterPayload;
import com.renmerix.pokestop.OdysseyPokestopRecord;
import com.renmerix.pokestop.PokestopState;
import com.renmerix.powerspot.MaxBattleArenaManager;
import com.renmerix.research.ResearchService;
import com.renmerix.shop.CoinEarnings;
import com.renmerix.team.TeamId;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.storage.party.NPCPartyStore;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class PersistentRocketService implements RocketInvasionService {
    private final ConfigService configService;
    private final PokestopService pokestopService;
    private final AuditEventService auditService;
    private final OdysseyProfileRepository profileRepository;
    private final Supplier<FeatureFlags> featureFlagsSupplier;
    /**
     * One generator serves every roll in this instance: encounter picks, levels, shiny chance,
     * leader choice and the shuffle of spawn candidates.
     */
    private final Random random = new Random();
    /**
     * Title of the grunt encounter picked most recently; startInvasion rerolls to avoid repeating
     * it, and startTestInvasion overwrites it so a forced encounter also counts.
     */
    private String lastGruntEncounterTitle = "";
    /**
     * Counts serverTick calls, not world time; the 40-call sweep and the configured spawn interval
     * are both taken as a modulo of this counter.
     */
    private long lastCheckTick = 0L;

    public PersistentRocketService(ConfigService configService, PokestopService pokestopService, AuditEventService auditService, OdysseyProfileRepository profileRepository, Supplier<FeatureFlags> featureFlagsSupplier) {
        this.configService = configService;
        this.pokestopService = pokestopService;
        this.auditService = auditService;
        this.profileRepository = profileRepository;
        this.featureFlagsSupplier = featureFlagsSupplier;
    }

    @Override
    public Optional<RocketInvasionRecord> getInvasionForPokestop(MinecraftServer server, UUID pokestopId) {
        // Expired records stay stored until serverTick's sweep clears them, so every lookup here
        // filters them out against a single timestamp.
        long ms = TestTimerClock.now();
        return OdysseySavedData.get(server).findRocketInvasion(pokestopId)
                .filter(invasion -> !invasion.isExpired(ms));
    }

    @Override
    public Optional<RocketInvasionRecord> findByInvasionId(MinecraftServer server, UUID invasionId) {
        // Same expiry filter as getInvasionForPokestop, but keyed by the invasion's own id instead
        // of the stop id.
        long ms = TestTimerClock.now();
        return OdysseySavedData.get(server).findRocketInvasionById(invasionId)
                .filter(invasion -> !invasion.isExpired(ms));
    }

    @Override
    public List<RocketInvasionRecord> getActiveInvasions(MinecraftServer server) {
        // Builds a fresh list on each call; locateLeader scans it for leaders in the player's
        // dimension and serverTick uses its size against the concurrency cap.
        long ms = TestTimerClock.now();
        List<RocketInvasionRecord> activeList = new ArrayList<>();
        for (RocketInvasionRecord invasion : OdysseySavedData.get(server).allRocketInvasions()) {
            if (!invasion.isExpired(ms)) {
                activeList.add(invasion);
            }
        }
        return activeList;
    }

    @Override
    public RocketInvasionRecord startInvasion(MinecraftServer server, UUID pokestopId, RocketLeaderType leaderType) {
        // Creates a grunt invasion at a stop. Callers are expected to pass a stop without an
        // invasion, as serverTick does by filtering on rocketInvasionRef and findRocketInvasion
        // first.
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<OdysseyPokestopRecord> pokestopOpt = pokestopService.find(server, pokestopId);
        if (pokestopOpt.isEmpty()) {
            // A missing stop throws instead of returning a value, so nothing is stored or
            // corrupted.
            throw new IllegalArgumentException("No existe la Poképarada " + pokestopId);
        }
        OdysseyPokestopRecord pokestop = pokestopOpt.get();
        var config = configService.config().rocket;

        // Las Poképaradas invadidas son siempre encuentros con Reclutas; los líderes
        // se localizan con el Radar Rocket.
        if (leaderType == null) {
            // serverTick passes null here, which is how natural spawns end up as grunts.
            leaderType = RocketLeaderType.GRUNT;
        }
        if (leaderType != RocketLeaderType.GRUNT) {
            throw new IllegalArgumentException("Las Poképaradas invadidas usan Reclutas; los líderes se localizan con Radar Rocket.");
        }
        RocketRosterEntry roster = config.getRoster(leaderType);

        RocketGruntEncounter encounter = config.chooseGruntEncounter(random);
        int attempts = 0;
        // Up to 8 rerolls avoid repeating the previous title; if the config holds only one
        // encounter, all 8 draws return it and it repeats anyway.
        while (attempts < 8 && encounter.title().equals(lastGruntEncounterTitle)) {
            encounter = config.chooseGruntEncounter(random);
            attempts++;
        }
        lastGruntEncounterTitle = encounter.title();

        List<String> spSpecies = encounter.partySpecies();
        String shadowSpecies = encounter.chooseRescue(random);
        String dialogue = encounter.dialogue();
        // Adds a roll in [0, max-min] to minLevel, e.g. min 20 and max 25 gives 20 to 25; when
        // maxLevel is not above minLevel the level is exactly minLevel.
        int level = roster.minLevel + (roster.maxLevel > roster.minLevel ? random.nextInt(roster.maxLevel - roster.minLevel + 1) : 0);

        UUID invasionId = UUID.randomUUID();
        long now = TestTimerClock.now();
        // The 60L literal keeps the product in long arithmetic, e.g. 30 minutes becomes 1,800,000
        // ms.
        long durationMs = config.invasionDurationMinutes * 60L * 1000L;
        boolean shadowShiny = rollsShadowShiny(config);

        RocketInvasionRecord invasion = RocketInvasionRecord.create(
            invasionId, pokestopId, pokestop.dimensionKey(), pokestop.x(), pokestop.y(), pokestop.z(),
            leaderType, encounter.title(), dialogue, shadowSpecies, shadowShiny, spSpecies, level,
            now, durationMs
        );

        // The invasion record is stored before the stop is re-saved with its invasion id, so the
        // reservation points at an existing record. No trainer sync happens here; serverTick's
        // 40-call sweep calls syncStop for it later.
        data.putRocketInvasion(invasion);
        data.putPokestop(pokestop.withReservedForRocket(invasionId, now));
        applyPhysicalCorruption(server, pokestop);

        auditService.record(server, "rocket.invasion_started", null, "pokestop=" + pokestopId + " invasion=" + invasionId + " leader=" + leaderType + " shadow=" + shadowSpecies + " shiny=" + shadowShiny);
        return invasion;
    }

    /**
     * Starts an invasion with a chosen leader, grunt faction and shiny flag, replacing any
     * invasion already at the stop. Unlike startInvasion it also allows non-grunt leaders and
     * syncs the trainer immediately.
     */
    public RocketInvasionRecord startTestInvasion(MinecraftServer server, UUID stopId, RocketLeaderType requestedLeader, String requestedFaction, boolean requestedShiny) {
        OdysseySavedData data = OdysseySavedData.get(server);
        OdysseyPokestopRecord stop = pokestopService.find(server, stopId).orElseThrow(() -> new IllegalArgumentException("No existe la Poképarada " + stopId));
        // Clearing first removes the old trainer, reservation and dark block before the new record
        // takes the stop.
        if (data.findRocketInvasion(stopId).isPresent()) clearInvasion(server, stopId);

        var rocket = configService.config().rocket;
        RocketLeaderType leader = requestedLeader == null ? RocketLeaderType.GRUNT : requestedLeader;
        RocketRosterEntry roster = rocket.getRoster(leader);
        List<String> roster64;
        String title;
        String dialogue;
        String shadow;
        if (leader == RocketLeaderType.GRUNT) {
            // An unknown faction throws here, after any previous invasion at the stop has already
            // been cleared, so the stop is left with no invasion.
            var encounter = RocketConfig.currentGruntEncounter(requestedFaction)
                    .orElseThrow(() -> new IllegalArgumentException("Tipo Rocket desconocido: " + requestedFaction));
            roster64 = encounter.partySpecies();
            title = encounter.title();
            dialogue = encounter.dialogue();
            // For test invasions the rescue species is always the first party entry, not a random
            // pick.
            shadow = roster64.get(0);
            lastGruntEncounterTitle = title;
        } else {
            roster64 = roster.chooseLineup(random);
            title = roster.title;
            dialogue = roster.dialogues.get(random.nextInt(roster.dialogues.size()));
            shadow = roster64.get(0);
        }
        // Same level formula as startInvasion: minLevel plus a roll over the inclusive range, or
        // exactly minLevel when the range is empty.
        int level = roster.minLevel + (roster.maxLevel > roster.minLevel ? random.nextInt(roster.maxLevel - roster.minLevel + 1) : 0);
        long now = TestTimerClock.now();
        // 60000L per minute equals the 60L * 1000L used in the other creation paths.
        RocketInvasionRecord invasion = RocketInvasionRecord.create(UUID.randomUUID(), stopId, stop.dimensionKey(), stop.x(), stop.y(), stop.z(), leader, title, dialogue, shadow, requestedShiny, roster64, level, now, rocket.invasionDurationMinutes * 60000L);
        data.putRocketInvasion(invasion);
        data.putPokestop(stop.withReservedForRocket(invasion.invasionId(), now));
        applyPhysicalCorruption(server, stop);
        class_3218 dimension = findLevel(server, stop.dimensionKey());
        // Syncing right away makes the test trainer appear without waiting for the next serverTick
        // sweep.
        if (dimension != null) RocketTrainerService.syncStop(dimension, invasion);
        auditService.record(server, "rocket.test_invasion_started", null, "pokestop=" + stopId + " leader=" + leader + " type=" + requestedFaction + " shiny=" + requestedShiny);
        return invasion;
    }

    @Override
    public Optional<RocketInvasionRecord> locateLeader(MinecraftServer server, class_3222 player) {
        if (server == null || player == null) {
            return Optional.empty();
        }

        // 1. Verificar si ya hay una invasión de Líder Rocket activa en la dimensión del jugador
        String currentDim = player.method_37908().method_27983().method_29177().toString();
        for (RocketInvasionRecord existing : getActiveInvasions(server)) {
            if (existing.dimensionKey().equals(currentDim) &&
                (existing.leaderType() == RocketLeaderType.CLIFF ||
                 existing.leaderType() == RocketLeaderType.SIERRA ||
                 existing.leaderType() == RocketLeaderType.ARLO)) {
                return Optional.of(existing);
            }
        }

        // 2. Buscar la Poképarada libre más cercana en la misma dimensión
        OdysseyPokestopRecord closest = null;
        // Starting at MAX_VALUE lets the first eligible stop always become the current closest.
        double minDistanceSq = Double.MAX_VALUE;

        for (OdysseyPokestopRecord stop : pokestopService.all(server)) {
            if (currentDim.equals(stop.dimensionKey()) && stop.rocketInvasionRef() == null && stop.state() == PokestopState.ACTIVE) {
                double dx = stop.x() - player.method_23317();
                double dz = stop.z() - player.method_23321();
                // Only horizontal squared distance counts, so height is ignored; e.g. dx 3 and dz
                // 4 give 25.
                double distSq = dx * dx + dz * dz;
                if (distSq < minDistanceSq) {
                    minDistanceSq = distSq;
                    closest = stop;
                }
            }
        }

        // No free, active stop in this dimension means no leader can be placed.
        if (closest == null) {
            return Optional.empty();
        }

        // 3. Seleccionar un Líder de Rocket aleatoriamente
        RocketLeaderType[] leaders = { RocketLeaderType.CLIFF, RocketLeaderType.SIERRA, RocketLeaderType.ARLO };
        // Each of the three leaders is equally likely.
        RocketLeaderType selectedLeader = leaders[random.nextInt(leaders.length)];

        // 4. Obtener detalles del líder de configuración
        var config = configService.config().rocket;
        var roster = config.getRoster(selectedLeader);
        List<String> spSpecies = roster.chooseLineup(random);
        // The rescue species is the first or last lineup member with equal odds.
        String shadowSpecies = spSpecies.get(random.nextBoolean() ? 0 : spSpecies.size() - 1);
        String dialogue = roster.dialogues.get(random.nextInt(roster.dialogues.size()));
        // Math.max(1, ...) keeps the nextInt bound positive, so a roster with maxLevel at or below
        // minLevel yields minLevel.
        int level = roster.minLevel + random.nextInt(Math.max(1, roster.maxLevel - roster.minLevel + 1));

        // 5. Crear registro de invasión
        UUID invasionId = UUID.randomUUID();
        long now = TestTimerClock.now();
        long durationMs = config.invasionDurationMinutes * 60L * 1000L;
        boolean shadowShiny = rollsShadowShiny(config);

        RocketInvasionRecord invasion = RocketInvasionRecord.create(
            invasionId, closest.pokestopId(), closest.dimensionKey(), closest.x(), closest.y(), closest.z(),
            selectedLeader, roster.title, dialogue, shadowSpecies, shadowShiny, spSpecies, level,
            now, durationMs
        );

        // 6. Guardar invasión y reservar Poképarada
        OdysseySavedData data = OdysseySavedData.get(server);
        data.putRocketInvasion(invasion);
        data.putPokestop(closest.withReservedForRocket(invasionId, now));
        applyPhysicalCorruption(server, closest);

        // 7. Sincronizar el entrenador Rocket de la Poképarada
        class_3218 dim = findLevel(server, closest.dimensionKey());
        if (dim != null) {
            RocketTrainerService.syncStop(dim, invasion);
        }

        // 8. Recompensar al jugador por usar el Radar Rocket (20 PKC y 3 Poké Balls)
        CoinEarnings.earn(server, player.method_5667(), 20);
        class_1792 pokeBallItem = class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", "pokeball"));
        // A null or class_1802.field_8162 result counts as missing, so the cobblemon:poke_ball id
        // is tried next; if both miss, no balls are given.
        if (pokeBallItem == null || pokeBallItem == class_1802.field_8162) {
            pokeBallItem = class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", "poke_ball"));
        }
        if (pokeBallItem != null && pokeBallItem != class_1802.field_8162) {
            player.method_31548().method_7398(new class_1799(pokeBallItem, 3));
        }
        player.method_7353(class_2561.method_43470("§d[Rocket Radar] §fSeñal localizada. El líder dejó una pequeña provisión."), false);

        auditService.record(server, "rocket.leader_located", player.method_5667(), "leader=" + selectedLeader + " pokestop=" + closest.pokestopId());
        return Optional.of(invasion);
    }

    @Override
    public boolean clearInvasion(MinecraftServer server, UUID pokestopId) {
        OdysseySavedData data = OdysseySavedData.get(server);
        var invOpt = data.findRocketInvasion(pokestopId);
        if (invOpt.isEmpty()) {
            return false;
        }
        data.removeRocketInvasion(pokestopId);

        // Retirar el entrenador Rocket de la Poképarada en su dimensión
        RocketInvasionRecord invasion = invOpt.get();
        class_3218 dim = findLevel(server, invasion.dimensionKey());
        // The trainer is removed only if findLevel returned the world whose key matches, not the
        // overworld fallback for an unknown key.
        if (dim != null && dim.method_27983().method_29177().toString().equals(invasion.dimensionKey())) {
            RocketTrainerService.removeStop(dim, invasion);
        }

        // Despejar reserva en la Poképarada y devolver la corrupción
        Optional<OdysseyPokestopRecord> pokestopOpt = pokestopService.find(server, pokestopId);
        // If the stop no longer exists, the record is still removed and the clear is still
        // audited, but no block is reverted.
        if (pokestopOpt.isPresent()) {
            OdysseyPokestopRecord pokestop = pokestopOpt.get();
            data.putPokestop(pokestop.withRocketReservationReleased(TestTimerClock.now()));
            revertPhysicalCorruption(server, pokestop);
        }

        auditService.record(server, "rocket.invasion_cleared", null, "pokestop=" + pokestopId);
        return true;
    }

    @Override
    public void clearAllInvasions(MinecraftServer server) {
        OdysseySavedData data = OdysseySavedData.get(server);
        // The copy is needed because clearInvasion removes entries from the collection being
        // iterated.
        for (RocketInvasionRecord inv : new ArrayList<>(data.allRocketInvasions())) {
            clearInvasion(server, inv.pokestopId());
        }
    }

    /**
     * Maps player id to the stop they are battling; startRocketBattle refuses a second battle
     * while the player is a key here.
     */
    public static final Map<UUID, UUID> ACTIVE_ROCKET_BATTLES = new ConcurrentHashMap<>();
    /**
     * Maps player id to the live session; written by startRocketBattle and iterated and pruned by
     * tickRocketSessions.
     */
    private static final Map<UUID, RocketSession> ROCKET_SESSIONS = new HashMap<>();
    /**
     * Tagged temporary NPCs reported by trackLoadedNpc; the list is emptied on every
     * tickRocketSessions call.
     */
    private static final List<NPCEntity> LOADED_TEMP_NPCS = new ArrayList<>();

    /**
     * Keeps the stop, temporary NPC and battle together so the end-of-battle cleanup can find all
     * three from the player's id.
     */
    private record RocketSession(UUID stop, NPCEntity npc, PokemonBattle battle) {}

    @Override
    public void startRocketBattle(MinecraftServer server, class_3222 player, UUID pokestopId) {
        var invasionOpt = getInvasionForPokestop(server, pokestopId);
        if (invasionOpt.isEmpty()) {
            player.method_43496(class_2561.method_43470("§cNo hay invasión activa en esta Pokeparada."));
            return;
        }
        var invasion = invasionOpt.get();
        if (invasion.hasDefeated(player.method_5667())) {
            player.method_43496(class_2561.method_43470("§cYa has derrotado a los invasores de esta Pokeparada."));
            return;
        }

        // Giovanni needs a Super Rocket Radar, other leaders a Rocket Radar, and grunts need
        // neither; only presence is checked here, and resolveBattleVictory consumes one.
        if (invasion.leaderType() == RocketLeaderType.GIOVANNI) {
            boolean hasSuperRadar = false;
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 stack = player.method_31548().method_5438(i);
                if (stack.method_7909() == OdysseyItems.SUPER_ROCKET_RADAR) {
                    hasSuperRadar = true;
                    break;
                }
            }
            if (!hasSuperRadar) {
                player.method_43496(class_2561.method_43470("§cNecesitas un Super Radar Rocket para enfrentarte a Giovanni."));
                return;
            }
        } else if (invasion.leaderType() != RocketLeaderType.GRUNT) {
            boolean hasRadar = false;
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 stack = player.method_31548().method_5438(i);
                if (stack.method_7909() == OdysseyItems.ROCKET_RADAR) {
                    hasRadar = true;
                    break;
                }
            }
            if (!hasRadar) {
                player.method_43496(class_2561.method_43470("§cNecesitas un Radar Rocket para enfrentarte a este líder."));
                return;
            }
        }

        class_3218 world = findLevel(server, invasion.dimensionKey());
        // The world is compared by reference, so a player in any other dimension is turned away.
        if (world == null || player.method_37908() != world) {
            player.method_43496(class_2561.method_43470("§cAcércate a la Poképarada invadida para combatir."));
            return;
        }

        if (ACTIVE_ROCKET_BATTLES.containsKey(player.method_5667()) || isStopBattling(pokestopId)) {
            player.method_43496(class_2561.method_43470("§eYa hay un combate activo con este entrenador."));
            return;
        }

        class_2338 bPos = class_2338.method_49637(invasion.x(), invasion.y(), invasion.z());
        double distSq = player.method_5649(invasion.x(), invasion.y(), invasion.z());
        // Squared distance against 144 avoids a square root; e.g. a player 10 blocks away gives
        // 100 and passes.
        if (distSq > 12.0 * 12.0) {
            player.method_43496(class_2561.method_43470("§cAcércate a la Poképarada para combatir."));
            return;
        }

        // Retirar primero los NPCs rocket_grunt libres alrededor de la Poképarada
        List<NPCEntity> npcsInPlace = world.method_8390(
            NPCEntity.class,
            new class_238(bPos).method_1014(12.0),
            npc -> !npc.isInBattle()
        );
        for (var npc : npcsInPlace) {
            if (npc.getNpc().getId().equals(class_2960.method_60655("cobblemon", "rocket_grunt"))) {
                npc.method_31472();
            }
        }

        // Syncing before the query means the anchored trainer exists even if it was never spawned
        // or was removed by an earlier battle.
        RocketTrainerService.syncStop(world, invasion);

        // Only trainers anchored to this stop's "stop:" + id key are candidates; the first one
        // found is used.
        List<RocketTrainerEntity> trainers = world.method_8390(
            RocketTrainerEntity.class,
            new class_238(bPos).method_1014(12.0),
            t -> t.anchor().equals("stop:" + pokestopId)
        );
        if (trainers.isEmpty()) {
            player.method_43496(class_2561.method_43470("§cEl entrenador no está disponible junto a la Poképarada."));
            return;
        }
        RocketTrainerEntity trainerEntity = trainers.get(0);

        // Created outside the try so every failure path can still call method_31472 on it.
        NPCEntity npcEntity = new NPCEntity(world);
        try {
            // Cliff and Sierra reuse the rocket_arlo class, and any other name, including grunts,
            // falls back to rocket_proton.
            String classId = switch(trainerEntity.trainer()) {
                case "petrel" -> "rocket_petrel";
                case "arlo", "cliff", "sierra" -> "rocket_arlo";
                case "giovanni" -> "rocket_giovanni";
                default -> "rocket_proton";
            };
            NPCClass npcClass = NPCClasses.INSTANCE.getByName(classId);
            if (npcClass == null) {
                throw new IllegalStateException("Missing NPC class: " + classId);
            }
            npcEntity.setNpc(npcClass);

            npcEntity.initialize(1);
            npcEntity.setForcedResourceIdentifier(class_2960.method_60655("cobble_go_odyssey", classId));
            npcEntity.method_5665(trainerEntity.method_5477().method_27661());
            npcEntity.method_5977(true);
            npcEntity.setMovable(false);
            npcEntity.method_5684(true);
            // This tag is what trackLoadedNpc looks for, which lets tickRocketSessions catch
            // tagged NPCs that are no longer in a session.
            npcEntity.method_5780("odyssey_rocket_battle_temporary");
            npcEntity.method_5808(trainerEntity.method_23317(), trainerEntity.method_23318(), trainerEntity.method_23321(), trainerEntity.method_36454(), 0.0F);
            npcEntity.method_5847(trainerEntity.method_36454());
            npcEntity.field_6283 = trainerEntity.method_36454();

            // Uses the invasion's stored species when it has at least 3 entries, otherwise a
            // random roster lineup. Throws below if no party could be built.
            prepareNpcParty(npcEntity, invasion, server.method_30611());
            if (npcEntity.getParty() == null) {
                throw new IllegalStateException("Rocket party unavailable");
            }
            if (invasion.leaderType() == RocketLeaderType.GRUNT) {
                // Grunt teams are scaled down to the player. Each Pokémon's ceiling is the lower
                // of its own level and the highest level among the player's Pokémon with health
                // above 0 (at least 1). The floor is 85% of that ceiling, rounded down. E.g. a
                // level 40 grunt Pokémon against a best level of 30 gives a ceiling of 30, a floor
                // of 25 and a final level of 25 to 30.
                PlayerPartyStore playerParty = Cobblemon.INSTANCE.getStorage().getParty(player);
                int maxPlayerLevel = 1;
                for (Pokemon playerPoke : playerParty) {
                    if (playerPoke.getCurrentHealth() > 0) maxPlayerLevel = Math.max(maxPlayerLevel, playerPoke.getLevel());
                }
                for (Pokemon rocketPoke : npcEntity.getParty()) {
                    int ceiling = Math.min(rocketPoke.getLevel(), maxPlayerLevel);
                    int floor = Math.max(1, (int)Math.floor(ceiling * 0.85));
                    rocketPoke.setLevel(floor + random.nextInt(ceiling - floor + 1));
                    // The moveset and health are reset after the level change so they match the
                    // new level.
                    rocketPoke.initializeMovesetFromDefault();
                    rocketPoke.heal();
                }
                npcEntity.setSkill(1);
            }
            if (!world.method_8649(npcEntity)) {
                throw new IllegalStateException("NPC spawn rejected");
            }

            // A Gen 9 singles battle between the player and the NPC. Any result other than
            // SuccessfulBattleStart is treated as a failure.
            Object result = BattleBuilder.INSTANCE.pvn(
                player,
                npcEntity,
                null,
                BattleFormat.Companion.getGEN_9_SINGLES(),
                false,
                false
            );

            if (result instanceof SuccessfulBattleStart success) {
                // Both maps are filled only after a successful start; tickRocketSessions later
                // clears them and calls syncStop to restore the stop's trainer.
                ACTIVE_ROCKET_BATTLES.put(player.method_5667(), pokestopId);
                ROCKET_SESSIONS.put(player.method_5667(), new RocketSession(pokestopId, npcEntity, success.getBattle()));
                trainerEntity.method_31472();
                player.method_7346();
                return;
            }
            // A rejected start leaves the maps untouched and calls method_31472 on the temporary
            // NPC.
            npcEntity.method_31472();
            player.method_43496(class_2561.method_43470("§cNo se pudo iniciar: revisa que tengas Pokémon capaces de combatir."));
        } catch (Exception e) {
            npcEntity.method_31472();
            RenmeRix.LOGGER.error("Error iniciando combate Rocket {}", pokestopId, e);
            player.method_43496(class_2561.method_43470("§cNo se pudo iniciar el combate Rocket."));
        }
    }

    public static void trackLoadedNpc(class_1297 entity) {
        // Matches the tag set by method_5780 in startRocketBattle.
        if (entity instanceof NPCEntity npc && npc.method_5752().contains("odyssey_rocket_battle_temporary")) {
            LOADED_TEMP_NPCS.add(npc);
        }
    }

    public static int winActiveRocketBattle(class_3222 player) {
        // A balloon battle win takes precedence; otherwise the caller needs method_5687(2) to pass
        // and must have an unfinished session.
        if (RocketBalloonBattleService.winForTesting(player) == 1) return 1;
        if (!player.method_5687(2)) return 0;
        RocketSession session = ROCKET_SESSIONS.get(player.method_5667());
        if (session == null || session.battle().getEnded()) {
            player.method_43496(class_2561.method_43470("§cNo tienes una pelea Rocket activa. Pulsa Combatir primero."));
            return 0;
        }
        BattleActor actor = session.battle().getActor(player);
        if (actor == null) return 0;
        // Sends a Showdown forcewin for the player's side, so rewards arrive through the normal
        // battle end rather than from here.
        session.battle().writeShowdownAction(new String[] {">forcewin " + actor.getShowdownId()});
        player.method_43496(class_2561.method_43470("§aVictoria de prueba solicitada. Espera el cierre y el premio Rocket."));
        RenmeRix.LOGGER.info("Admin Rocket win: player={} stop={} battle={}", player.method_5667(), session.stop(), session.battle().getBattleId());
        return 1;
    }

    public static boolean isStopBattling(UUID pokestopId) {
        // Scans every session, so one stop can hold only one battle at a time across all players.
        return ROCKET_SESSIONS.values().stream().anyMatch(session -> session.stop().equals(pokestopId));
    }

    public static void tickRocketSessions(MinecraftServer server) {
        // Tagged NPCs not owned by any session are passed to method_31472, then the list is
        // emptied.
        for (NPCEntity npc : LOADED_TEMP_NPCS) {
            if (ROCKET_SESSIONS.values().stream().noneMatch(s -> s.npc() == npc)) {
                npc.method_31472();
            }
        }
        LOADED_TEMP_NPCS.clear();

        Iterator<Map.Entry<UUID, RocketSession>> iterator = ROCKET_SESSIONS.entrySet().iterator();
        // For each session: if method_14602 returns null for the player's id and the battle is
        // still running, the battle is ended. Once a battle has ended, the NPC, both map entries
        // and the session are dropped. The iterator's remove avoids modifying the map while
        // looping over it.
        while (iterator.hasNext()) {
            var entry = iterator.next();
            RocketSession session = entry.getValue();
            if (server.method_3760().method_14602(entry.getKey()) == null && !session.battle().getEnded()) session.battle().end();
            if (session.battle().getEnded()) {
                session.npc().method_31472();
                ACTIVE_ROCKET_BATTLES.remove(entry.getKey());
                iterator.remove();

                // Sincronizar el estado del trainer del Rocket cuando el combate ha terminado
                RenmeRix.rocket().getInvasionForPokestop(server, session.stop()).ifPresent(invasion -> {
                    class_1937 npcWorld = session.npc().method_37908();
                    if (npcWorld instanceof class_3218 sw) {
                        RocketTrainerService.syncStop(sw, invasion);
                    }
                });
            }
        }
    }

    private static void returnFromRocketArenaOnly(class_3222 player) {
        // Moves the player only when they are in the Max Battle arena dimension; players anywhere
        // else are left where they are.
        if (player != null && player.method_37908().method_27983().equals(MaxBattleArenaManager.ARENA_DIMENSION_KEY)) {
            MaxBattleArenaManager.returnPlayer(player);
        }
    }

    static void prepareNpcParty(NPCEntity npc, RocketInvasionRecord invasion, class_7225.class_7874 registries) {
        // Uses the enum name, e.g. "GRUNT", which the lower-casing switch below maps back to the
        // same type.
        if (npc != null) prepareNpcParty(npc, invasion.leaderType().name(), invasion.partySpecies(), registries);
    }

    static void prepareNpcParty(NPCEntity npc, String leaderKey, class_7225.class_7874 registries) {
        // Passing an empty list always leads to a random roster lineup.
        prepareNpcParty(npc, leaderKey, List.of(), registries);
    }

    private static void prepareNpcParty(NPCEntity npc, String leaderKey, List<String> requestedParty, class_7225.class_7874 registries) {
        if (npc == null) return;
        RocketLeaderType type;
        // Keys match case-insensitively, with or without the rocket_ prefix; any unknown key
        // becomes GRUNT.
        switch (leaderKey.toLowerCase(Locale.ROOT)) {
            case "rocket_arlo", "arlo" -> type = RocketLeaderType.ARLO;
            case "rocket_cliff", "cliff" -> type = RocketLeaderType.CLIFF;
            case "rocket_sierra", "sierra" -> type = RocketLeaderType.SIERRA;
            case "rocket_giovanni", "giovanni" -> type = RocketLeaderType.GIOVANNI;
            case "rocket_proton", "proton" -> type = RocketLeaderType.PROTON;
            case "rocket_petrel", "petrel" -> type = RocketLeaderType.PETREL;
            case "rocket_jessie", "jessie" -> type = RocketLeaderType.JESSIE;
            default -> type = RocketLeaderType.GRUNT;
        }
        RocketRosterEntry roster = RenmeRix.configService().config().rocket.getRoster(type);
        // With no usable roster the NPC's party is left untouched, which startRocketBattle detects
        // through its getParty null check.
        if (roster == null || roster.speciesPool == null || roster.speciesPool.isEmpty()) return;
        try {
            NPCPartyStore store = new NPCPartyStore(npc);
            // A requested party is used only if it has at least 3 species.
            List<String> team = requestedParty != null && requestedParty.size() >= 3 ? requestedParty : roster.chooseLineup(new Random());
            for (String speciesStr : team) {
                // Each member gets its own independent level roll in the roster's range.
                int level = roster.minLevel + new Random().nextInt(Math.max(1, roster.maxLevel - roster.minLevel + 1));
                Pokemon pokemon = createShadowPokemon(speciesStr, level);
                pokemon.initializeMovesetFromDefault();
                pokemon.heal();
                store.add(pokemon);
            }
            npc.setParty(store);
        } catch (Throwable t) {
            RenmeRix.LOGGER.warn("No se pudo preparar el equipo Rocket de {}: {}", leaderKey, t.getMessage());
        }
    }

    private static Pokemon createShadowPokemon(String speciesStr, int level) {
        return createShadowPokemon(speciesStr, level, false);
    }

    private static Pokemon createShadowPokemon(String speciesStr, int level, boolean shiny) {
        // Splits at the first "@": the part before is the species and any non-blank part after
        // becomes one aspect, e.g. "meowth@alolan" gives species meowth and aspect alolan.
        String[] parts = speciesStr.split("@", 2);
        PokemonProperties props = new PokemonProperties();
        props.setSpecies(parts[0]);
        props.setLevel(level);
        if (parts.length == 2 && !parts[1].isBlank()) {
            props.setAspects(Set.of(parts[1]));
        }
        Pokemon pokemon = props.create();
        // Copies into a HashSet because the aspects were set from an immutable Set.of and more are
        // added below.
        Set<String> aspects = new HashSet<>(props.getAspects());
        if (shiny) {
            aspects.add("shiny");
        }
        // "shadow" is always forced, and "shiny" only when requested.
        aspects.add("shadow");
        pokemon.setForcedAspects(aspects);
        return pokemon;
    }

    @Override
    public RocketBattleResult resolveBattleVictory(MinecraftServer server, class_3222 player, UUID pokestopId) {
        Optional<RocketInvasionRecord> invasionOpt = getInvasionForPokestop(server, pokestopId);
        if (invasionOpt.isEmpty()) {
            returnFromRocketArenaOnly(player);
            return RocketBattleResult.failure("No hay invasión activa.");
        }
        RocketInvasionRecord invasion = invasionOpt.get();
        if (invasion.hasDefeated(player.method_5667())) {
            returnFromRocketArenaOnly(player);
            return RocketBattleResult.failure("Ya derrotaste a este invasor.");
        }

        var config = configService.config().rocket;
        var roster = config.getRoster(invasion.leaderType());
        // Marcar derrota
        OdysseySavedData data = OdysseySavedData.get(server);
        data.putRocketInvasion(invasion.withPlayerDefeated(player.method_5667()));

        ResearchService.record(server, player.method_5667(), "rocket_win");

        // Consumes the same radar that startRocketBattle required; grunt wins consume nothing.
        if (invasion.leaderType() == RocketLeaderType.GIOVANNI) {
            consumeOne(player, OdysseyItems.SUPER_ROCKET_RADAR);
        } else if (invasion.leaderType() != RocketLeaderType.GRUNT) {
            consumeOne(player, OdysseyItems.ROCKET_RADAR);
        }

        int pokecoins = roster.pokecoinsReward;
        int premierBalls = roster.premierBallsReward;

        try {
            TeamId team = RenmeRix.teams().currentTeam(server, player.method_5667());
            if (team == TeamId.INSTINCT) {
                // The int cast truncates, e.g. 25 coins becomes 37 and 100 becomes 150.
                pokecoins = (int) (pokecoins * 1.5);
                player.method_7353(class_2561.method_43470("§e[Instinto] §fBono de Equipo: +50% Pokemonedas!"), false);
            } else if (team == TeamId.VALOR) {
                premierBalls += 3;
                player.method_7353(class_2561.method_43470("§c[Valor] §fBono de Equipo: +3 Honor Balls extra!"), false);
            } else if (team == TeamId.MYSTIC) {
                class_1792 rareCandy = class_7923.field_41178.method_10223(class_2960.method_12829("cobblemon:rare_candy"));
                if (rareCandy != null && rareCandy != class_1802.field_8162) {
                    player.method_31548().method_7398(new class_1799(rareCandy, 1));
                    player.method_7353(class_2561.method_43470("§9[Sabiduría] §fBono de Equipo: +1 Caramelo Raro por derrotar al invasor!"), false);
                }
            }
        } catch (Exception e) {
            // Los errores del bono de equipo se ignoran
        }

        CoinEarnings.earn(server, player.method_5667(), pokecoins);

        class_1792 premierBallItem = class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", "premier_ball"));
        // Zero or negative counts skip the stack.
        if (premierBallItem != null && premierBalls > 0) {
            player.method_31548().method_7398(new class_1799(premierBallItem, premierBalls));
        }

        // Dar Componente Misterioso al jugador si el roster lo indica.
        boolean droppedMysteryComponent = false;
        if (roster.dropMysteryComponent) {
            class_1799 mysteryStack = new class_1799(OdysseyItems.MYSTERY_COMPONENT);
            // When method_7394 returns false the stack is passed to method_7328 instead; either
            // way the flag below is set.
            if (!player.method_31548().method_7394(mysteryStack)) {
                player.method_7328(mysteryStack, false);
            }
            droppedMysteryComponent = true;
        }

        // Los lugartenientes sueltan un Componente Misterioso Avanzado.
        if (invasion.leaderType() == RocketLeaderType.CLIFF
                || invasion.leaderType() == RocketLeaderType.SIERRA
                || invasion.leaderType() == RocketLeaderType.ARLO) {
            class_1799 superMysteryStack = new class_1799(OdysseyItems.SUPER_MYSTERY_COMPONENT);
            if (!player.method_31548().method_7394(superMysteryStack)) {
                player.method_7328(superMysteryStack, false);
            }
            player.method_7353(class_2561.method_43470("§d[Recompensa] §f¡Has obtenido un §5Componente Misterioso Avanzado§f!"), false);
        }

        // The message and the returned result both use the roster's base amounts, not the
        // team-adjusted ones.
        player.method_7353(OdysseyMessages.rocketVictoryRewards(roster.pokecoinsReward, roster.premierBallsReward), false);

        returnFromRocketArenaOnly(player);
        // Sends the encounter data to the client with the final flag set to true, after the player
        // has been returned from the arena.
        ServerPlayNetworking.send(player, new OpenRocketEncounterPayload(
                pokestopId.toString(),
                invasion.leaderType().name(),
                invasion.leaderName(),
                invasion.dialogue(),
                invasion.shadowSpecies(),
                invasion.pokemonLevel(),
                invasion.shadowShiny(),
                true));
        return RocketBattleResult.success(pokestopId, invasion.leaderType(), invasion.shadowSpecies(), invasion.pokemonLevel(), roster.pokecoinsReward, roster.premierBallsReward, droppedMysteryComponent);
    }

    @Override
    public boolean rescueShadowPokemon(MinecraftServer server, class_3222 player, UUID pokestopId) {
        Optional<RocketInvasionRecord> invasionOpt = getInvasionForPokestop(server, pokestopId);
        if (invasionOpt.isEmpty() || player == null) {
            return false;
        }
        RocketInvasionRecord invasion = invasionOpt.get();
        if (!invasion.hasDefeated(player.method_5667())) {
            player.method_43496(class_2561.method_43470("§cPrimero debes vencer al Team GO Rocket."));
            return false;
        }
        try {
            Pokemon pokemon = createShadowPokemon(invasion.shadowSpecies(), invasion.pokemonLevel(), invasion.shadowShiny());
            pokemon.initializeMovesetFromDefault();
            pokemon.heal();
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            // Nothing is cleared when party.add returns false, so the player can retry after
            // making space.
            if (!party.add(pokemon)) {
                player.method_43496(class_2561.method_43470("§cNo hay espacio en tu party ni en la PC para rescatarlo."));
                return false;
            }
            // Rescate completado; se limpia la invasión.
            clearInvasion(server, pokestopId);
            String shinyTag = invasion.shadowShiny() ? " §6★ SHINY" : "";
            player.method_43496(class_2561.method_43470("§5[Rescate Rocket] §f" + invasion.shadowSpecies() + shinyTag + " §ffue enviado a tu PC."));
            auditService.record(server, "rocket.shadow_rescued", player.method_5667(), "pokestop=" + pokestopId + " species=" + invasion.shadowSpecies() + " shiny=" + invasion.shadowShiny());
            ResearchService.record(server, player.method_5667(), "shadow_rescue");
            return true;
        } catch (Throwable t) {
            RenmeRix.LOGGER.warn("No se pudo rescatar recompensa Rocket: {}", t.getMessage());
            player.method_43496(class_2561.method_43470("§cNo se pudo entregar el Pokémon. Inténtalo otra vez."));
            return false;
        }
    }

    private boolean rollsShadowShiny(RocketConfig config) {
        // A null config, NaN, an infinite chance or a chance of 0 or below never rolls shiny;
        // higher values are capped at 1, so e.g. 0.05 gives about a 5% chance.
        double chance = config == null ? 0D : config.shadowShinyChance;
        return Double.isFinite(chance) && chance > 0D && random.nextDouble() < Math.min(1D, chance);
    }

    private static void consumeOne(class_3222 player, class_1792 item) {
        // Takes 1 from the first slot holding the item; if no slot has it, nothing happens.
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_7909() == item) { stack.method_7934(1); return; }
        }
    }

    @Override
    public boolean purifyPokestop(MinecraftServer server, class_3222 player, UUID pokestopId) {
        Optional<RocketInvasionRecord> invasionOpt = getInvasionForPokestop(server, pokestopId);
        if (invasionOpt.isEmpty()) {
            return false;
        }
        RocketInvasionRecord invasion = invasionOpt.get();
        if (!invasion.hasDefeated(player.method_5667())) {
            player.method_7353(OdysseyMessages.rocketPurifyBlocked(), true);
            return false;
        }

        clearInvasion(server, pokestopId);

        // Conceder 50 PKC (Pokémonedas) por purificar la Poképarada
        CoinEarnings.earn(server, player.method_5667(), 50);

        // Efectos de sonido y partículas de purificación
        class_3218 world = player.method_51469();
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_26980, class_3419.field_15248, 1.0f, 1.5f);
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14709, class_3419.field_15248, 0.9f, 1.4f);
        world.method_14199(class_2398.field_11220, invasion.x(), invasion.y() + 1.2, invasion.z(), 50, 0.8, 1.0, 0.8, 0.4);
        world.method_14199(class_2398.field_11211, invasion.x(), invasion.y() + 1.5, invasion.z(), 30, 0.6, 0.6, 0.6, 0.2);

        player.method_7353(OdysseyMessages.rocketPurifySuccess(50), false);
        auditService.record(server, "rocket.pokestop_purified", player.method_5667(), "pokestop=" + pokestopId);
        return true;
    }

    @Override
    public void serverTick(MinecraftServer server) {
        // The expiry and sync sweep runs every 40th call; each expired record is cleared and each
        // live one has its trainer synced.
        lastCheckTick++;
        if (lastCheckTick % 40L == 0L) {
            long nowTest = TestTimerClock.now();
            OdysseySavedData data = OdysseySavedData.get(server);
            // Iterates over a copy because clearInvasion removes records during the loop.
            for (var invasion : new ArrayList<>(data.allRocketInvasions())) {
                if (invasion.isExpired(nowTest)) clearInvasion(server, invasion.pokestopId());
                else {
                    class_3218 world = findLevel(server, invasion.dimensionKey());
                    if (world != null && world.method_27983().method_29177().toString().equals(invasion.dimensionKey())) RocketTrainerService.syncStop(world, invasion);
                }
            }

            // Generación de invasiones y globos Rocket
            FeatureFlags flags = featureFlagsSupplier.get();
            if (flags.rocketEnabled()) {
                var config = configService.config().rocket;
                if (config.enabled) {
                    // Seconds become ticks with a 20-tick minimum. This check is nested inside the
                    // 40-call check, so spawning runs only on multiples of both numbers: 30 s
                    // gives 600 and runs every 600 calls, while 15 s gives 300 and also runs only
                    // every 600.
                    long intervalTicks = Math.max(20L, config.checkIntervalSeconds * 20L);
                    if (lastCheckTick % intervalTicks == 0L) {
                        int activeCount = getActiveInvasions(server).size();
                        // Free slots are the configured maximum minus current live invasions,
                        // never negative.
                        int remainingSlots = Math.max(0, config.maxConcurrentInvasions - activeCount);
                        if (remainingSlots > 0) {
                            // Candidates are active stops with no reservation, shuffled so no stop
                            // is favoured by list order.
                            List<OdysseyPokestopRecord> all = new ArrayList<>(pokestopService.all(server).stream().filter(s -> s.state() == PokestopState.ACTIVE && s.rocketInvasionRef() == null).toList());
                            Collections.shuffle(all, random);
                            for (OdysseyPokestopRecord stop : all) {
                                if (remainingSlots <= 0) break;
                                var invasionCheck = data.findRocketInvasion(stop.pokestopId());
                                if (invasionCheck.isEmpty()) {
                                    // Each candidate gets an independent roll until the free slots
                                    // are used up.
                                    if (random.nextDouble() < config.invasionChance) {
                                        startInvasion(server, stop.pokestopId(), null);
                                        remainingSlots--;
                                    }
                                }
                            }
                        }

                        // Globos Rocket cerca de los jugadores del Overworld
                        for (class_3222 player : server.method_3760().method_14571()) {
                            if (player.method_37908().method_27983() == class_1937.field_25179) {
                                boolean balloonNearby = false;
                                for (RocketBalloonEntity b : player.method_51469().method_18023(
                                        OdysseyEntities.ROCKET_BALLOON, player.method_5829().method_1014(64.0),
                                        eb -> true)) {
                                    balloonNearby = true; break;
                                }
                                if (!balloonNearby && random.nextDouble() < 0.25) {
                                    RocketBalloonEntity.spawnForPlayer(player, null);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void applyPhysicalCorruption(MinecraftServer server, OdysseyPokestopRecord stop) {
        // findLevel falls back to the overworld, so the null return is only a guard.
        class_3218 world = findLevel(server, stop.dimensionKey());
        if (world == null) return;

        class_2338 pos = class_2338.method_49637(stop.x(), stop.y(), stop.z());

        // 1. Transformar el bloque de Poképarada en su versión oscura si existe
        class_2248 blackStop = class_7923.field_41175.method_10223(class_2960.method_60655("cobblemon_pokestops", "pokestop_black"));
        // The block is swapped only when pokestop_black is registered, is not
        // class_2246.field_10124, and the current block is the normal pokestop. The sound and
        // particles below play regardless.
        if (blackStop != null && blackStop != class_2246.field_10124 && world.method_8320(pos).method_27852(
                class_7923.field_41175.method_10223(class_2960.method_60655("cobblemon_pokestops", "pokestop")))) {
            world.method_8652(pos, blackStop.method_9564(), 3);
        }

        // 2. Sonido y partículas de corrupción
        world.method_43128(null, stop.x(), stop.y() + 1.0, stop.z(),
                class_3417.field_14792, class_3419.field_15245, 0.7f, 0.8f);

        world.method_14199(class_2398.field_11233, stop.x(), stop.y() + 1.5, stop.z(),
                35, 0.5, 0.8, 0.5, 0.05);
        world.method_14199(class_2398.field_11214, stop.x(), stop.y() + 1.2, stop.z(),
                40, 0.6, 0.8, 0.6, 0.1);
    }

    private void revertPhysicalCorruption(MinecraftServer server, OdysseyPokestopRecord stop) {
        // Mirrors applyPhysicalCorruption: swaps the block back only if the current block is
        // pokestop_black, and always plays the sound and particles.
        class_3218 world = findLevel(server, stop.dimensionKey());
        if (world == null) return;

        class_2338 pos = class_2338.method_49637(stop.x(), stop.y(), stop.z());

        // 1. Restaurar el bloque oscuro de Poképarada a su forma normal
        class_2248 pokestopBase = class_7923.field_41175.method_10223(class_2960.method_60655("cobblemon_pokestops", "pokestop"));
        if (pokestopBase != null && world.method_8320(pos).method_27852(
                class_7923.field_41175.method_10223(class_2960.method_60655("cobblemon_pokestops", "pokestop_black")))) {
            world.method_8652(pos, pokestopBase.method_9564(), 3);
        }

        // 2. Sonido de vuelta a la normalidad
        world.method_43128(null, stop.x(), stop.y() + 1.0, stop.z(),
                class_3417.field_14931, class_3419.field_15245, 0.7f, 1.2f);

        // Partículas de restauración
        world.method_14199(class_2398.field_11220, stop.x(), stop.y() + 1.2, stop.z(),
                30, 0.5, 0.6, 0.5, 0.2);
    }

    // Devuelve el mundo con esa clave de dimensión, o el Overworld si no existe
    private class_3218 findLevel(MinecraftServer server, String dimension) {
        // Matches the dimension key string against each loaded world.
        for (class_3218 w : server.method_3738()) {
            if (w.method_27983().method_29177().toString().equals(dimension)) return w;
        }
        return server.method_30002();
    }
}

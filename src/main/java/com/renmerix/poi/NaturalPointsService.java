/*
 * Creates a free gym and a nearby pokéstop for village and Kanto-gym structures as their chunks
 * load, and every 1200 server ticks removes or adds temporary Power Spots around approved gyms and
 * pokéstops. A chunk load schedules placeForStructure after a delay. That method calls retry to
 * reschedule itself until it finds a gym spot or runs out of attempts, then records the structure
 * key in NaturalPointsData.processed. The in-memory PENDING set and the persisted processed set
 * together keep one structure from being scheduled twice. findSpot and fits do the ground search,
 * and new points become PoiRecords owned by NATURE and registered with the gym and pokéstop
 * services.
 */
package com.renmerix.poi;

import com.renmerix.catalog.OdysseyBlocks;
import com.renmerix.catalog.StructureCells;
import com.renmerix.core.RenmeRix;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.gym.GymMutationResult;
import com.renmerix.gym.OdysseyGymBlockEntity;
import com.renmerix.pokestop.OdysseyPokestopBlockEntity;
import com.renmerix.pokestop.PokestopMutationResult;
import com.renmerix.powerspot.MaxBattleArenaManager;
import com.renmerix.powerspot.OdysseyPowerSpotBlockEntity;
import com.renmerix.powerspot.PowerSpotConfig;
import com.renmerix.team.TeamId;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3449;
import net.minecraft.class_3738;
import net.minecraft.class_5819;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Puntos naturales: al generarse una aldea se crea un gimnasio libre y una
 * poképarada cerca; cada gimnasio de Kanto recibe los suyos con el nombre de
 * su ciudad; y periódicamente pueden aparecer Power Spots temporales alrededor
 * de gimnasios y poképaradas aprobados.
 * Solo Overworld.
 */
public final class NaturalPointsService {
    /** Dueño del sistema para los puntos sin mano humana detrás. */
    static final UUID NATURE = UUID.nameUUIDFromBytes(
            "cobble_go_odyssey:naturaleza".getBytes(StandardCharsets.UTF_8));

    /** Gimnasios de Kanto por ruta de la estructura → nombre de su ciudad. */
    private static final Map<String, String> KANTO_GYMS = Map.ofEntries(
            Map.entry("brock", "Ciudad Plateada"),
            Map.entry("misty", "Ciudad Celeste"),
            Map.entry("ltsurge", "Ciudad Carmín"),
            Map.entry("erika", "Ciudad Azulona"),
            Map.entry("koga", "Ciudad Fucsia"),
            Map.entry("sabrina", "Ciudad Azafrán"),
            Map.entry("blaine", "Isla Canela"),
            Map.entry("giovanni", "Ciudad Verde"),
            Map.entry("kanto_league", "Meseta Añil"));

    /** Estructuras con colocación en curso (evita duplicar en carreras). */
    private static final Set<String> PENDING = ConcurrentHashMap.newKeySet();

    /**
     * Only static members exist, so instances are never needed.
     */
    private NaturalPointsService() {
    }

    /**
     * Each call adds both hooks again, so calling it twice would run every handler twice.
     */
    public static void register() {
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk) -> {
            // Chunks from any dimension other than class_1937.field_25179 are ignored.
            if (level.method_27983() == class_1937.field_25179) {
                onChunkLoad(level, chunk);
            }
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs only when method_3780 is a multiple of 1200, so 2400 runs and 2401 does not;
            // tickTemporarySpots divides the same counter by 1200 to count minutes.
            if (server.method_3780() % 1200 == 0) {
                class_3218 overworld = server.method_30002();
                // Any Throwable is caught and only its message is logged, so a failure stays
                // inside the hook and the next multiple of 1200 tries again.
                try {
                    tickTemporarySpots(overworld);
                } catch (Throwable t) {
                    RenmeRix.LOGGER.warn("Power Spots temporales: {}", t.getMessage());
                }
            }
        });
    }

    private static void onChunkLoad(class_3218 level, class_2818 chunk) {
        Map<class_3195, class_3449> starts = chunk.method_12016();
        // Chunks without structure starts have no work.
        if (starts.isEmpty()) {
            return;
        }
        // The registry turns each structure into the id that kindOf and the key need.
        class_2378<class_3195> registry = level.method_30349().method_30530(class_7924.field_41246);
        for (Map.Entry<class_3195, class_3449> entry : starts.entrySet()) {
            class_2960 id = registry.method_10221(entry.getKey());
            class_3449 start = entry.getValue();
            // Skips starts whose id cannot be resolved, null starts and starts for which
            // method_16657 is false.
            if (id == null || start == null || !start.method_16657()) {
                continue;
            }
            String kind = kindOf(id);
            if (kind == null) {
                continue;
            }
            // The key is the id's string form, "@" and the chunk's two coordinates, so reloading
            // the same chunk always yields the same key for the same start.
            String key = id + "@" + chunk.method_12004().field_9181 + "," + chunk.method_12004().field_9180;
            NaturalPointsData data = NaturalPointsData.get(level);
            // processed is persisted and PENDING lives in memory; add returns false when the key
            // is already queued, so a second load before placement finishes is skipped.
            if (data.processed.contains(key) || !PENDING.add(key)) {
                continue;
            }
            // The box is read now because the scheduled lambda runs later and needs it.
            class_3341 box = start.method_14969();
            MinecraftServer server = level.method_8503();
            // Placement runs 100 counts later, and the key stays in PENDING until
            // placeForStructure succeeds or retry gives up.
            server.method_18858(new class_3738(server.method_3780() + 100,
                    () -> placeForStructure(level, key, kind, id, box, 0)));
        }
    }

    /** Tipo de punto según la estructura: aldeas o gimnasios de Kanto. */
    private static String kindOf(class_2960 id) {
        // A village needs namespace "bca" and a path starting with "village/" that does not
        // contain "witch"; a Kanto gym needs namespace "cobbleverse" and a path that is a
        // KANTO_GYMS key.
        if (id.method_12836().equals("bca") && id.method_12832().startsWith("village/")
                && !id.method_12832().contains("witch")) {
            return "village";
        }
        if (id.method_12836().equals("cobbleverse") && KANTO_GYMS.containsKey(id.method_12832())) {
            return "kanto";
        }
        return null;
    }

    /** Coloca el gimnasio (y la poképarada si hay hueco cerca). 20 reintentos. */
    private static void placeForStructure(class_3218 level, String key, String kind,
                                          class_2960 id, class_3341 box, int attempt) {
        NaturalPointsData data = NaturalPointsData.get(level);
        // Nothing is placed twice for a key once it is recorded as processed.
        if (data.processed.contains(key)) {
            return;
        }
        class_2338 center = box.method_22874();
        // An unloaded center counts as a failed attempt and goes through retry.
        if (!level.method_22340(center)) {
            retry(level, key, kind, id, box, attempt, "centro sin cargar");
            return;
        }
        class_2338 gymPos;
        String gymName;
        String stopName;
        if (kind.equals("village")) {
            gymName = "Gimnasio de la Aldea";
            stopName = "Poképarada de la Aldea";
            // Hueco al azar cerca del centro de la aldea.
            int reach = Math.max(12, Math.min(48, Math.max(box.method_35414(), box.method_14663()) / 2));
            // Reach is half the larger box span, clamped to 12..48: a span of 70 gives 35, 20
            // gives 12 and 120 gives 48; the footprint of 2 means a 5x5 area.
            gymPos = findSpot(level, center, 0, reach, 2, null, 0);
        } else {
            String city = KANTO_GYMS.get(id.method_12832());
            // The league gets its own gym name, while every other path uses its city; the pokéstop
            // always uses the city.
            gymName = id.method_12832().equals("kanto_league")
                    ? "Gimnasio de la Liga" : "Gimnasio de " + city;
            stopName = "Poképarada de " + city;
            // A las afueras del recinto.
            int edge = Math.max(box.method_35414(), box.method_14663()) / 2;
            // The ring starts 4 blocks past half the larger span, so a span of 30 gives edge 15
            // and a search between 19 and 39.
            gymPos = findSpot(level, center, edge + 4, edge + 24, 2, null, 0);
        }
        if (gymPos == null) {
            retry(level, key, kind, id, box, attempt, "sin hueco libre para el gimnasio");
            return;
        }
        // The key is recorded and saved, and PENDING is cleared before anything is built, so a gym
        // spot triggers at most one placement even if no pokéstop spot turns up.
        data.processed.add(key);
        data.method_80();
        PENDING.remove(key);
        // The gym is skipped when any GYM POI lies within 24 blocks, compared as squared distance
        // against 576.
        if (!pointNearby(level, gymPos, 24, PoiType.GYM)) {
            placeGym(level, gymPos, gymName);
        }
        // La poképarada a unos pasos del gimnasio.
        class_2338 stopAnchor = gymPos != null ? gymPos : center;
        // The pokéstop search uses a ring of 8 to 28 around the gym with a 3x3 footprint and
        // rejects spots closer than 8 to gymPos, meaning squared distance below 64.
        class_2338 stopPos = findSpot(level, stopAnchor, 8, 28, 1, gymPos, 8);
        // A pokéstop already within 12 blocks blocks a new one.
        if (stopPos != null && !pointNearby(level, stopPos, 12, PoiType.POKESTOP)) {
            placePokestop(level, stopPos, stopName);
        }
        RenmeRix.LOGGER.info("Puntos naturales en {} {}: gimnasio={} poképarada={}",
                id, center, gymPos, stopPos);
    }

    private static void retry(class_3218 level, String key, String kind, class_2960 id,
                              class_3341 box, int attempt, String reason) {
        // The first run has attempt 0, so up to 21 runs happen before giving up; clearing PENDING
        // lets a later load of the chunk schedule again, because processed was never set.
        if (attempt >= 20) {
            PENDING.remove(key);
            RenmeRix.LOGGER.info("Puntos naturales: se desiste en {} ({}) tras {} intentos; se probará al volver a cargarla.",
                    id, reason, attempt);
            return;
        }
        // Only the first deferral is logged, to avoid a log line every 300 counts.
        if (attempt == 0) {
            RenmeRix.LOGGER.info("Puntos naturales: {} en {} pendiente ({}).",
                    id, box.method_22874(), reason);
        }
        MinecraftServer server = level.method_8503();
        // Each retry waits 300 counts and carries the next attempt number.
        server.method_18858(new class_3738(server.method_3780() + 300,
                () -> placeForStructure(level, key, kind, id, box, attempt + 1)));
    }

    /** Cada minuto: borrar expirados sin ocupar y esconder uno nuevo si procede. */
    private static void tickTemporarySpots(class_3218 level) {
        PowerSpotConfig config = PowerSpotConfig.current();
        NaturalPointsData data = NaturalPointsData.get(level);
        // Expiry times come from the same wall clock, so spots keep expiring while the server is
        // stopped.
        long now = System.currentTimeMillis();
        Iterator<NaturalPointsData.TempSpot> it = data.tempSpots.iterator();
        while (it.hasNext()) {
            NaturalPointsData.TempSpot spot = it.next();
            // Spots that have not expired, or whose position is unloaded, stay listed so their
            // block can be removed on a later run.
            if (now < spot.expiresAt() || !level.method_22340(spot.pos())) {
                continue;
            }
            // Spots in use by an arena, or holding a stationed Pokémon, stay until a later run
            // finds them free.
            if (MaxBattleArenaManager.isSpotInUse(spot.pos())) {
                continue;
            }
            if (level.method_8321(spot.pos()) instanceof OdysseyPowerSpotBlockEntity be
                    && be.hasStationedPokemon()) {
                continue;
            }
            // The block is removed only if it is still the power spot block, but the record is
            // dropped either way.
            if (level.method_8320(spot.pos()).method_27852(OdysseyBlocks.ODYSSEY_POWER_SPOT)) {
                level.method_8650(spot.pos(), false);
            }
            it.remove();
            data.method_80();
        }
        // With naturalSpawnCheckMinutes 5, spawning is tried at counter 6000, 12000 and so on;
        // values below 1 become 1, which means every run and also avoids a modulo by zero.
        long minutes = level.method_8503().method_3780() / 1200;
        if (!config.naturalSpawnsEnabled
                || minutes % Math.max(1, config.naturalSpawnCheckMinutes) != 0) {
            return;
        }
        class_5819 random = level.method_8409();
        for (PoiRecord poi : OdysseySavedData.get(level.method_8503()).allPois()) {
            // Only active, approved gyms and pokéstops whose dimension key is the overworld string
            // can anchor a spot.
            if (!poi.active() || poi.nominationStatus() != NominationStatus.APPROVED
                    || !"minecraft:overworld".equals(poi.dimensionKey())
                    || (poi.poiType() != PoiType.GYM && poi.poiType() != PoiType.POKESTOP)) {
                continue;
            }
            class_2338 anchor = class_2338.method_49637(poi.x(), poi.y(), poi.z());
            // The anchor must be loaded, and method_18459 with 64.0 around it must return
            // non-null.
            if (!level.method_22340(anchor)
                    || level.method_18459(anchor.method_10263(), anchor.method_10264(), anchor.method_10260(), 64.0, false) == null) {
                continue;
            }
            // A squared distance below 1024 means within 32 blocks; expired spots still in the
            // list count toward the cap.
            long near = data.tempSpots.stream()
                    .filter(s -> s.pos().method_10262(anchor) < 1024.0).count();
            // With naturalSpawnChance 0.25, only rolls below 0.25 go on to place a spot.
            if (near >= config.naturalMaxPerPoint || random.method_43058() >= config.naturalSpawnChance) {
                continue;
            }
            class_2338 spot = findSpot(level, anchor, config.naturalMinDistance,
                    config.naturalMaxDistance, 2, null, 0);
            if (spot == null || !placePowerSpot(level, spot)) {
                continue;
            }
            // naturalDurationMinutes of 30 gives now + 1,800,000 ms; the L suffix keeps the
            // product in long arithmetic.
            data.tempSpots.add(new NaturalPointsData.TempSpot(
                    spot, now + config.naturalDurationMinutes * 60_000L));
            data.method_80();
        }
    }

    /** Hueco de suelo libre en un anillo al azar (radio min–max) alrededor del ancla. */
    private static class_2338 findSpot(class_3218 level, class_2338 anchor, int minRadius,
                                       int maxRadius, int footprint, class_2338 avoid, int avoidDistance) {
        class_5819 random = level.method_8409();
        // Up to 160 random tries; with no fitting spot the result is null.
        for (int tries = 0; tries < 160; tries++) {
            double angle = random.method_43058() * Math.PI * 2.0;
            // Distance is min plus a roll times the span, so 8..28 yields 8 to 28; when min equals
            // max the span becomes 1.
            double distance = minRadius + random.method_43058() * Math.max(1, maxRadius - minRadius);
            int x = anchor.method_10263() + (int) Math.round(Math.cos(angle) * distance);
            int z = anchor.method_10260() + (int) Math.round(Math.sin(angle) * distance);
            // A column whose x,z is not loaded is skipped before any height lookup.
            if (!level.method_22340(new class_2338(x, 0, z))) {
                continue;
            }
            // The candidate's y comes from method_8624 with class_2902.class_2903.field_13203 for
            // that column.
            int y = level.method_8624(class_2902.class_2903.field_13203, x, z);
            class_2338 pos = new class_2338(x, y, z);
            // An avoidDistance of 0 never rejects anything, because a squared distance is never
            // below 0.
            if (avoid != null && pos.method_10262(avoid) < avoidDistance * avoidDistance) {
                continue;
            }
            if (fits(level, pos, footprint)) {
                return pos;
            }
        }
        return null;
    }

    /** Suelo firme sin fluido en toda la huella y 5 bloques de aire encima. */
    private static boolean fits(class_3218 level, class_2338 pos, int footprint) {
        // Footprint f checks (2f+1)^2 columns, so 2 gives 25 and 1 gives 9; every column uses
        // pos's y, so uneven ground fails.
        for (int dx = -footprint; dx <= footprint; dx++) {
            for (int dz = -footprint; dz <= footprint; dz++) {
                class_2338 column = pos.method_10069(dx, 0, dz);
                if (!level.method_22340(column)) {
                    return false;
                }
                // The block under each column must pass method_26206 on its top face, hold no
                // fluid and fail StructureCells.supported.
                class_2338 ground = column.method_10074();
                class_2680 floor = level.method_8320(ground);
                if (!floor.method_26206(level, ground, class_2350.field_11036)
                        || !floor.method_26227().method_15769()
                        || StructureCells.supported(floor)) {
                    return false;
                }
                // The five blocks from pos upward must all pass method_26215; an unloaded column
                // or the first failure returns false.
                for (int dy = 0; dy < 5; dy++) {
                    class_2680 above = level.method_8320(column.method_10086(dy));
                    if (!above.method_26215()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Scans every stored POI of the given type in the overworld, whatever its status or active
     * flag, and compares squared distance with radius squared as a double.
     */
    private static boolean pointNearby(class_3218 level, class_2338 pos, int radius, PoiType type) {
        for (PoiRecord poi : OdysseySavedData.get(level.method_8503()).allPois()) {
            if (poi.poiType() == type && "minecraft:overworld".equals(poi.dimensionKey())
                    && pos.method_10268(poi.x(), poi.y(), poi.z())
                    < radius * (double) radius) {
                return true;
            }
        }
        return false;
    }

    private static PoiRecord poi(class_3218 level, class_2338 pos, String name, String description,
                                 PoiType type, double radius) {
        // Builds an approved, active record centered on the block (+0.5 on each axis), using
        // NATURE and one shared timestamp in several fields, and stores it before returning it.
        long now = System.currentTimeMillis();
        PoiRecord poi = new PoiRecord(UUID.randomUUID(), 1, name, description, "LANDMARK",
                level.method_27983().method_29177().toString(), pos.method_10263() + 0.5, pos.method_10264() + 0.5,
                pos.method_10260() + 0.5, radius, NATURE, now, now, NominationStatus.APPROVED, NATURE,
                "apareció con la estructura", now, type, true, 1);
        OdysseySavedData.get(level.method_8503()).putPoi(poi);
        return poi;
    }

    private static void placeGym(class_3218 level, class_2338 pos, String name) {
        class_2248 block = OdysseyBlocks.ODYSSEY_GYM_MARKER;
        // StructureCells.ensure runs after the block is set at the same position.
        level.method_8652(pos, block.method_9564(), 3);
        StructureCells.ensure(level, pos);
        // The block entity's team, defenders, owner and name are reset only if the entity at pos
        // is an OdysseyGymBlockEntity.
        if (level.method_8321(pos) instanceof OdysseyGymBlockEntity gym) {
            // Gimnasio LIBRE al nacer: cualquiera lo conquista.
            gym.setTeam(TeamId.NONE);
            gym.setDefendersCount(0);
            gym.setOwnerUuid(null);
            gym.setOwnerName("");
            gym.setGymName(name);
        }
        PoiRecord poi = poi(level, pos, name,
                "Gimnasio libre: cualquier equipo puede reclamarlo.", PoiType.GYM, 24);
        // A failed registration is only logged; the block and the stored POI remain.
        GymMutationResult result = RenmeRix.gyms().createFromPoi(level.method_8503(), poi.poiId());
        if (!result.success()) {
            RenmeRix.LOGGER.warn("No se pudo registrar el gimnasio natural en {}: {}", pos, result.reason());
        }
    }

    private static void placePokestop(class_3218 level, class_2338 pos, String name) {
        level.method_8652(pos, OdysseyBlocks.ODYSSEY_POKESTOP_MARKER.method_9564(), 3);
        StructureCells.ensure(level, pos);
        PoiRecord poi = poi(level, pos, name,
                "Poképarada de Cobble GO Odyssey", PoiType.POKESTOP, 16);
        PokestopMutationResult result = RenmeRix.pokestops()
                .createFromPoi(level.method_8503(), poi.poiId(), NATURE);
        // The block entity gets the pokéstop id and POI text only when registration succeeded.
        if (result.success() && level.method_8321(pos) instanceof OdysseyPokestopBlockEntity stop) {
            stop.setPokestopId(result.pokestopId());
            stop.setName(poi.name());
            stop.setDescription(poi.description());
            stop.setCategory(poi.category());
        }
    }

    private static boolean placePowerSpot(class_3218 level, class_2338 pos) {
        // When setting the block fails, the caller adds no TempSpot.
        if (!level.method_8652(pos, OdysseyBlocks.ODYSSEY_POWER_SPOT.method_9564(), 3)) {
            return false;
        }
        StructureCells.ensure(level, pos);
        if (level.method_8321(pos) instanceof OdysseyPowerSpotBlockEntity spot) {
            // Each new spot calls rotateRandomBoss on its block entity when it has one.
            spot.rotateRandomBoss();
        }
        return true;
    }
}

/*
 * Keeps one gym record per approved GYM point of interest and moves it through its lifecycle:
 * creation, claim, challenge, battle resolution, disable, enable and repair. Each mutating method
 * loads the server's saved data, looks up the gym and asks GymTransitions whether its current
 * state allows the step. If allowed, it writes back the record returned by a GymRecord with-method
 * through putGym. Every failure returns GymMutationResult.failure with a reason before any putGym,
 * so the stored record stays as it was. createFromPoi and repair share validatePoiForGym, so a POI
 * is rechecked later by the same rules that admitted it.
 */
package com.renmerix.gym;

import com.renmerix.core.api.ConfigService;
import com.renmerix.core.api.PoiRegistryService;
import com.renmerix.core.api.TerritorialGymService;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.poi.NominationStatus;
import com.renmerix.poi.PoiRecord;
import com.renmerix.poi.PoiType;
import com.renmerix.team.TeamId;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Implementación persistente de {@link TerritorialGymService}. Consulta
 * {@link GymTransitions} para decidir qué transiciones están permitidas y
 * guarda el desenlace en {@link OdysseySavedData}.
 */
public final class PersistentGymService implements TerritorialGymService {

    /**
     * Source of POI records, consulted only through validatePoiForGym.
     */
    private final PoiRegistryService poiRegistryService;
    /**
     * Queried on each claim and each won battle instead of caching the values in fields.
     */
    private final ConfigService configService;

    public PersistentGymService(PoiRegistryService poiRegistryService, ConfigService configService) {
        this.poiRegistryService = poiRegistryService;
        this.configService = configService;
    }

    @Override
    public GymMutationResult createFromPoi(MinecraftServer server, UUID poiId) {
        // 1. El POI debe existir, estar APPROVED y ser de tipo GYM.
        java.util.Optional<String> validationError = validatePoiForGym(server, poiId);
        // The first failing check wins: a missing POI is reported before status, and status before
        // type; the gym id is null because no gym exists yet.
        if (validationError.isPresent()) {
            return GymMutationResult.failure(null, validationError.get());
        }

        // 2. Un POI = un único GymRecord.
        OdysseySavedData data = OdysseySavedData.get(server);
        // Checked before an id is generated, so repeating the call for the same POI fails instead
        // of storing a second record for it.
        if (data.findGymByPoi(poiId).isPresent()) {
            return GymMutationResult.failure(null, "ese POI ya tiene un GymRecord");
        }

        // 3. Crear un gimnasio vacío.
        UUID gymId = UUID.randomUUID();
        // The current wall-clock time in epoch milliseconds is passed as the creation timestamp.
        GymRecord gym = GymRecord.createEmpty(gymId, poiId, System.currentTimeMillis());
        data.putGym(gym);
        // The success result carries the freshly generated gym id, which is how the caller learns
        // it.
        return GymMutationResult.success(gymId);
    }

    /** Vacío si el POI existe, está APPROVED y es de tipo GYM; si no, el motivo. */
    private java.util.Optional<String> validatePoiForGym(MinecraftServer server, UUID poiId) {
        java.util.Optional<PoiRecord> poi = poiRegistryService.find(server, poiId);
        if (poi.isEmpty()) {
            return java.util.Optional.of("no existe ningún POI con ese id");
        }
        PoiRecord record = poi.get();
        // Status is tested before type, so a non-APPROVED POI of any type reports its status, not
        // its type.
        if (record.nominationStatus() != NominationStatus.APPROVED) {
            return java.util.Optional.of("el POI debe estar APPROVED (está " + record.nominationStatus() + ")");
        }
        if (record.poiType() != PoiType.GYM) {
            return java.util.Optional.of("el POI debe ser de tipo GYM (es " + record.poiType() + ")");
        }
        return java.util.Optional.empty();
    }

    @Override
    public Optional<GymRecord> find(MinecraftServer server, UUID gymId) {
        // Read-only lookups go straight to saved data and involve no transition checks.
        return OdysseySavedData.get(server).findGym(gymId);
    }

    @Override
    public Optional<GymRecord> findByPoi(MinecraftServer server, UUID poiId) {
        return OdysseySavedData.get(server).findGymByPoi(poiId);
    }

    @Override
    public List<GymRecord> all(MinecraftServer server) {
        return OdysseySavedData.get(server).allGyms();
    }

    @Override
    public GymMutationResult claim(MinecraftServer server, UUID gymId, UUID playerUuid, TeamId playerTeam) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<GymRecord> existing = data.findGym(gymId);
        if (existing.isEmpty()) {
            return GymMutationResult.failure(gymId, "no existe ningún gimnasio con ese id");
        }
        GymRecord gym = existing.get();
        // Checks run in order: existence, state allowed by canClaim, then a real team, so a
        // teamless player on an unclaimable gym gets the state message.
        if (!GymTransitions.canClaim(gym.state())) {
            return GymMutationResult.failure(gymId, "no se puede reclamar desde el estado " + gym.state());
        }
        if (playerTeam == TeamId.NONE) {
            return GymMutationResult.failure(gymId, "el jugador no tiene equipo");
        }

        // El jugador se convierte en dueño con un Resolve inicial configurable.
        // No depende de una batalla.
        int initialResolve = configService.config().gym.initialDefenderResolve;
        // The whole record is replaced by withClaim, which receives the team, the player, the
        // configured initial Resolve and the claim time.
        data.putGym(gym.withClaim(playerTeam, playerUuid, initialResolve, System.currentTimeMillis()));
        return GymMutationResult.success(gymId);
    }

    @Override
    public GymMutationResult challenge(MinecraftServer server, UUID gymId, UUID challengerUuid, TeamId challengerTeam) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<GymRecord> existing = data.findGym(gymId);
        if (existing.isEmpty()) {
            return GymMutationResult.failure(gymId, "no existe ningún gimnasio con ese id");
        }
        GymRecord gym = existing.get();

        // Una sesión activa única por gimnasio.
        if (!GymTransitions.canChallenge(gym.state())) {
            return GymMutationResult.failure(gymId,
                    "no se puede desafiar desde el estado " + gym.state() + " (o ya hay una sesión en curso)");
        }
        if (challengerTeam == TeamId.NONE) {
            return GymMutationResult.failure(gymId, "el retador no tiene equipo");
        }
        // Compared against the stored owner team, so members of the owning team cannot open a
        // session against it.
        if (challengerTeam == gym.ownerTeam()) {
            return GymMutationResult.failure(gymId, "no puedes desafiar a tu propio equipo");
        }

        // The random session id is stored only in the record; the result carries just the gym id,
        // so resolveBattle callers must obtain activeSessionId from the stored gym.
        UUID sessionId = UUID.randomUUID();
        data.putGym(gym.withSessionStarted(sessionId, challengerUuid, System.currentTimeMillis()));
        return GymMutationResult.success(gymId);
    }

    @Override
    public GymMutationResult resolveBattle(MinecraftServer server, UUID gymId, UUID sessionId, BattleOutcome outcome) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<GymRecord> existing = data.findGym(gymId);
        if (existing.isEmpty()) {
            return GymMutationResult.failure(gymId, "no existe ningún gimnasio con ese id");
        }
        GymRecord gym = existing.get();

        // Idempotencia por sessionId: sin sesión activa que coincida, nada se
        // aplica —ni el stat-loss ni ningún cambio de dueño.
        if (!GymTransitions.canResolve(gym.state())) {
            return GymMutationResult.failure(gymId, "no hay ninguna sesión en curso que resolver");
        }
        // The argument's equals is used, so a record whose activeSessionId is null never matches.
        if (!sessionId.equals(gym.activeSessionId())) {
            return GymMutationResult.failure(gymId,
                    "sessionId no coincide con la sesión activa (" + gym.activeSessionId()
                            + ") — ya se resolvió o es incorrecto");
        }

        long now = System.currentTimeMillis();
        // Only WIN changes more than the session, passing the configured resolveLossPerDefeat to
        // withChallengerWon; LOSS, TIMEOUT and DISCONNECT all just end the session. As a switch
        // expression over the enum it must cover every constant, so adding an outcome forces a
        // choice here.
        GymRecord resolved = switch (outcome) {
            case WIN -> gym.withChallengerWon(configService.config().gym.resolveLossPerDefeat, now);
            case LOSS, TIMEOUT, DISCONNECT -> gym.withSessionEndedNoChange(now);
        };
        // The chosen record is written once, replacing the one that held the active session.
        data.putGym(resolved);
        return GymMutationResult.success(gymId);
    }

    @Override
    public GymMutationResult disable(MinecraftServer server, UUID gymId, String reason) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<GymRecord> existing = data.findGym(gymId);
        if (existing.isEmpty()) {
            return GymMutationResult.failure(gymId, "no existe ningún gimnasio con ese id");
        }
        GymRecord gym = existing.get();

        // Any state rejected by canDisable produces the already-disabled message; otherwise the
        // caller's reason is stored through withDisabled.
        if (!GymTransitions.canDisable(gym.state())) {
            return GymMutationResult.failure(gymId, "ya está deshabilitado");
        }
        data.putGym(gym.withDisabled(reason, System.currentTimeMillis()));
        return GymMutationResult.success(gymId);
    }

    @Override
    public GymMutationResult enable(MinecraftServer server, UUID gymId) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<GymRecord> existing = data.findGym(gymId);
        if (existing.isEmpty()) {
            return GymMutationResult.failure(gymId, "no existe ningún gimnasio con ese id");
        }
        GymRecord gym = existing.get();

        // Enabling checks only the state, not the linked POI; repair is the method that
        // revalidates it.
        if (!GymTransitions.canEnable(gym.state())) {
            return GymMutationResult.failure(gymId, "sólo se puede rehabilitar desde DISABLED");
        }
        data.putGym(gym.withEnabled(System.currentTimeMillis()));
        return GymMutationResult.success(gymId);
    }

    @Override
    public GymMutationResult repair(MinecraftServer server, UUID gymId) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<GymRecord> existing = data.findGym(gymId);
        if (existing.isEmpty()) {
            return GymMutationResult.failure(gymId, "no existe ningún gimnasio con ese id");
        }
        GymRecord gym = existing.get();

        // Re-valida el POI vinculado y, si dejó de ser válido, deja el gimnasio
        // DISABLED con un motivo explícito. Si el POI sigue válido no hay nada
        // que reparar y se informa en vez de fingir una reparación.
        java.util.Optional<String> problem = validatePoiForGym(server, gym.poiId());
        // A problem string means the POI is missing, not APPROVED or not GYM, by the same checks
        // used at creation.
        if (problem.isPresent()) {
            // Si ya estaba deshabilitado, no se re-etiqueta bajo un motivo
            // nuevo (sólo se informa el problema); si estaba habilitado, se
            // deshabilita ahora con la razón del fallo de POI.
            if (gym.state() == GymState.DISABLED) {
                // Reported as a failure so the existing disable reason is kept.
                return GymMutationResult.failure(gymId, "ya estaba DISABLED: " + problem.get());
            }
            // The stored reason is the POI problem with a prefix, e.g. "reparación automática: el
            // POI debe ser de tipo GYM (es …)"; success here means the gym was just disabled.
            data.putGym(gym.withDisabled("reparación automática: " + problem.get(), System.currentTimeMillis()));
            return GymMutationResult.success(gymId);
        }
        // A still-valid POI gives a failure result, so a success from repair always means a change
        // was written.
        return GymMutationResult.failure(gymId, "sin problemas detectados: el POI vinculado sigue APPROVED y GYM");
    }
}

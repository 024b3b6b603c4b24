/*
 * Runs the POI nomination and review lifecycle against the per-server OdysseySavedData. Each
 * operation fetches that data, looks up the current PoiRecord, checks the source state with
 * PoiTransitions and any config limit, and on success hands a new immutable copy to putPoi. Broken
 * rules come back as a failed PoiMutationResult with a human-readable reason, not as an exception.
 * A POI is nominated as SUBMITTED and moves once to APPROVED or REJECTED. It can be edited or
 * toggled only while APPROVED, and it can be archived from APPROVED or REJECTED.
 */
package com.renmerix.poi;

import com.renmerix.core.api.ConfigService;
import com.renmerix.core.api.PoiRegistryService;
import com.renmerix.data.OdysseySavedData;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Registro de POIs persistido en {@link OdysseySavedData}.
 *
 * <p>Esta clase decide qu\u00e9 transici\u00f3n de estado es v\u00e1lida y qu\u00e9 est\u00e1 permitido editar;
 * cada operaci\u00f3n devuelve un {@link PoiMutationResult} con el motivo del fallo, si lo hay.
 */
public final class PersistentPoiRegistryService implements PoiRegistryService {
    /**
     * Not copied at construction: nominate and changeArea call config() on every call, so they use
     * whatever PoiConfig the service returns at that moment.
     */
    private final ConfigService configService;

    public PersistentPoiRegistryService(ConfigService configService) {
        this.configService = configService;
    }

    // ---- lectura ----

    @Override
    public Optional<PoiRecord> find(MinecraftServer server, UUID poiId) {
        // Reads pass straight through to the saved data, with no state or config rules applied.
        return OdysseySavedData.get(server).findPoi(poiId);
    }

    @Override
    public List<PoiRecord> listByStatus(MinecraftServer server, NominationStatus status) {
        return OdysseySavedData.get(server).poisByStatus(status);
    }

    @Override
    public List<PoiRecord> listByRequester(MinecraftServer server, UUID requesterUuid) {
        return OdysseySavedData.get(server).poisByRequester(requesterUuid);
    }

    // ---- nominaci\u00f3n ----

    @Override
    public PoiMutationResult nominate(MinecraftServer server, String name, String description, String category,
                                      String dimensionKey, double x, double y, double z, UUID requesterUuid) {
        // The conflict scan and the final write both use this one data instance.
        OdysseySavedData data = OdysseySavedData.get(server);
        PoiConfig poiConfig = configService.config().poi;

        Optional<PoiRecord> conflict = PoiDuplicateChecker.findConflict(
                data.allPois(), dimensionKey, x, y, z, poiConfig.duplicateDistanceBlocks);
        if (conflict.isPresent()) {
            // No POI is created on conflict, so the result carries a null poiId, and the reason
            // names the conflicting POI and its id so the caller can show them.
            return PoiMutationResult.failure(null, "ya existe un POI a menos de "
                    + poiConfig.duplicateDistanceBlocks + " bloques ('" + conflict.get().name() + "', "
                    + conflict.get().poiId() + ")");
        }

        // The id is generated here, not by the caller, and is the one returned in the success
        // result.
        UUID poiId = UUID.randomUUID();
        long now = System.currentTimeMillis();
        // New POIs start with the configured default radius, as SUBMITTED, inactive and with type
        // NONE.
        PoiRecord record = PoiRecord.nominate(poiId, name, description, category, dimensionKey, x, y, z,
                poiConfig.defaultInteractionRadius, requesterUuid, now);
        data.putPoi(record);
        return PoiMutationResult.success(poiId);
    }

    // ---- revisi\u00f3n y edici\u00f3n ----

    @Override
    public PoiMutationResult approve(MinecraftServer server, UUID poiId, PoiType finalType,
                                     UUID reviewerUuid, String reason) {
        // Every mutating method below checks in the same order: unknown id, then source state,
        // then operation-specific checks, so the reason reports the first rule broken.
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<PoiRecord> existing = data.findPoi(poiId);
        if (existing.isEmpty()) {
            return PoiMutationResult.failure(poiId, "no existe ning\u00fan POI con ese id");
        }
        PoiRecord poi = existing.get();
        if (!PoiTransitions.canApprove(poi.nominationStatus())) {
            return PoiMutationResult.failure(poiId, "no se puede aprobar desde el estado "
                    + poi.nominationStatus() + " (s\u00f3lo desde SUBMITTED)");
        }
        // Approval is what sets the type, so NONE is refused here. This runs after the state
        // check, so a POI that is not SUBMITTED reports the state problem instead.
        if (finalType == PoiType.NONE) {
            return PoiMutationResult.failure(poiId, "aprobar requiere un tipo final: pokestop o gym");
        }
        // withDecision stores reviewer, reason and decision time, and it makes the POI active
        // because the new status is APPROVED.
        data.putPoi(poi.withDecision(NominationStatus.APPROVED, reviewerUuid, reason, finalType,
                System.currentTimeMillis()));
        return PoiMutationResult.success(poiId);
    }

    @Override
    public PoiMutationResult reject(MinecraftServer server, UUID poiId, UUID reviewerUuid, String reason) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<PoiRecord> existing = data.findPoi(poiId);
        if (existing.isEmpty()) {
            return PoiMutationResult.failure(poiId, "no existe ning\u00fan POI con ese id");
        }
        PoiRecord poi = existing.get();
        if (!PoiTransitions.canReject(poi.nominationStatus())) {
            return PoiMutationResult.failure(poiId, "no se puede rechazar desde el estado "
                    + poi.nominationStatus() + " (s\u00f3lo desde SUBMITTED)");
        }
        // Rejection resets the type to NONE, and withDecision leaves the POI inactive.
        data.putPoi(poi.withDecision(NominationStatus.REJECTED, reviewerUuid, reason, PoiType.NONE,
                System.currentTimeMillis()));
        return PoiMutationResult.success(poiId);
    }

    @Override
    public PoiMutationResult changeType(MinecraftServer server, UUID poiId, PoiType newType) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<PoiRecord> existing = data.findPoi(poiId);
        if (existing.isEmpty()) {
            return PoiMutationResult.failure(poiId, "no existe ning\u00fan POI con ese id");
        }
        PoiRecord poi = existing.get();
        // Type, anchor, radius and active-flag edits all share this gate, so SUBMITTED, REJECTED
        // and ARCHIVED POIs reject all of them.
        if (!PoiTransitions.canMutateApprovedFields(poi.nominationStatus())) {
            return PoiMutationResult.failure(poiId, "s\u00f3lo se puede cambiar el tipo de un POI APPROVED");
        }
        // Only the type changes; status, decision fields and the active flag carry over from the
        // current copy.
        data.putPoi(poi.withType(newType, System.currentTimeMillis()));
        return PoiMutationResult.success(poiId);
    }

    @Override
    public PoiMutationResult moveAnchor(MinecraftServer server, UUID poiId, String dimensionKey, double x, double y, double z) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<PoiRecord> existing = data.findPoi(poiId);
        if (existing.isEmpty()) {
            return PoiMutationResult.failure(poiId, "no existe ning\u00fan POI con ese id");
        }
        PoiRecord poi = existing.get();
        if (!PoiTransitions.canMutateApprovedFields(poi.nominationStatus())) {
            return PoiMutationResult.failure(poiId, "s\u00f3lo se puede mover el ancla de un POI APPROVED");
        }
        // Dimension and position are replaced together, so the anchor may move to another
        // dimension; the radius is kept.
        data.putPoi(poi.withAnchor(dimensionKey, x, y, z, System.currentTimeMillis()));
        return PoiMutationResult.success(poiId);
    }

    @Override
    public PoiMutationResult changeArea(MinecraftServer server, UUID poiId, double interactionRadius) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<PoiRecord> existing = data.findPoi(poiId);
        if (existing.isEmpty()) {
            return PoiMutationResult.failure(poiId, "no existe ning\u00fan POI con ese id");
        }
        PoiRecord poi = existing.get();
        if (!PoiTransitions.canMutateApprovedFields(poi.nominationStatus())) {
            return PoiMutationResult.failure(poiId, "s\u00f3lo se puede modificar el \u00e1rea de un POI APPROVED");
        }
        PoiConfig poiConfig = configService.config().poi;
        // Bounds are inclusive. With min 1.0 and max 32.0, both 1.0 and 32.0 pass, while 0.5 or
        // 32.5 fail and the reason shows the allowed range.
        if (interactionRadius < poiConfig.minInteractionRadius || interactionRadius > poiConfig.maxInteractionRadius) {
            return PoiMutationResult.failure(poiId, "radio fuera de rango permitido ["
                    + poiConfig.minInteractionRadius + ", " + poiConfig.maxInteractionRadius + "]");
        }
        data.putPoi(poi.withInteractionRadius(interactionRadius, System.currentTimeMillis()));
        return PoiMutationResult.success(poiId);
    }

    // ---- ciclo de vida ----

    @Override
    public PoiMutationResult disable(MinecraftServer server, UUID poiId, String reason) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<PoiRecord> existing = data.findPoi(poiId);
        if (existing.isEmpty()) {
            return PoiMutationResult.failure(poiId, "no existe ning\u00fan POI con ese id");
        }
        PoiRecord poi = existing.get();
        if (!PoiTransitions.canMutateApprovedFields(poi.nominationStatus())) {
            return PoiMutationResult.failure(poiId, "s\u00f3lo se puede desactivar un POI APPROVED");
        }
        // Disabling an inactive POI is a failure rather than a silent success, so no copy is
        // written and stateVersion is not bumped for a no-op; enable mirrors this.
        if (!poi.active()) {
            return PoiMutationResult.failure(poiId, "ya est\u00e1 desactivado");
        }
        data.putPoi(poi.withActive(false, System.currentTimeMillis()));
        return PoiMutationResult.success(poiId);
    }

    @Override
    public PoiMutationResult enable(MinecraftServer server, UUID poiId) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<PoiRecord> existing = data.findPoi(poiId);
        if (existing.isEmpty()) {
            return PoiMutationResult.failure(poiId, "no existe ning\u00fan POI con ese id");
        }
        PoiRecord poi = existing.get();
        if (!PoiTransitions.canMutateApprovedFields(poi.nominationStatus())) {
            return PoiMutationResult.failure(poiId, "s\u00f3lo se puede activar un POI APPROVED");
        }
        if (poi.active()) {
            return PoiMutationResult.failure(poiId, "ya est\u00e1 activado");
        }
        data.putPoi(poi.withActive(true, System.currentTimeMillis()));
        return PoiMutationResult.success(poiId);
    }

    @Override
    public PoiMutationResult archive(MinecraftServer server, UUID poiId) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<PoiRecord> existing = data.findPoi(poiId);
        if (existing.isEmpty()) {
            return PoiMutationResult.failure(poiId, "no existe ning\u00fan POI con ese id");
        }
        PoiRecord poi = existing.get();
        if (!PoiTransitions.canArchive(poi.nominationStatus())) {
            return PoiMutationResult.failure(poiId, "no se puede archivar desde el estado "
                    + poi.nominationStatus() + " (s\u00f3lo desde APPROVED o REJECTED)");
        }
        // withStatus keeps the active flag, so withActive(false) is chained to make archived POIs
        // inactive. Each of the two calls bumps, so archiving raises stateVersion by two, for
        // example from 3 to 5.
        data.putPoi(poi.withStatus(NominationStatus.ARCHIVED, System.currentTimeMillis())
                .withActive(false, System.currentTimeMillis()));
        return PoiMutationResult.success(poiId);
    }
}

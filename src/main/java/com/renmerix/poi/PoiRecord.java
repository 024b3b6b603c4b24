/*
 * Holds the persisted state of one POI as an immutable record. nominate builds the first SUBMITTED
 * copy. Each with-method first passes through bump, which sets updatedAt and adds one to
 * stateVersion, and then rebuilds the record with the chosen fields replaced. Only withDecision
 * sets reviewer, reason and decidedAt. The registry service chains these methods, and the codec
 * rebuilds records from stored tags.
 */
package com.renmerix.poi;

import java.util.UUID;

/**
 * Registro persistente de un Punto de Inter\u00e9s. Inmutable: toda mutaci\u00f3n produce una copia
 * nueva con {@code updatedAt} actualizado y {@code stateVersion} incrementado.
 */
public record PoiRecord(
        UUID poiId,
        int schemaVersion,
        String name,
        String description,
        String category,
        String dimensionKey,
        double x,
        double y,
        double z,
        double interactionRadius,
        UUID requesterUuid,
        long createdAt,
        long updatedAt,
        NominationStatus nominationStatus,
        UUID reviewerUuid,
        String decisionReason,
        long decidedAt,
        PoiType poiType,
        boolean active,
        int stateVersion
) {
    /**
     * New records are stamped with this version. The codec refuses stored records with a higher
     * one, and it rewrites every loaded record to this value.
     */
    public static final int CURRENT_SCHEMA_VERSION = 1;

    /**
     * Constructor para una nominaci\u00f3n reci\u00e9n hecha por un jugador: {@code SUBMITTED}, revisor/raz\u00f3n/fecha
     * de decisi\u00f3n vac\u00edos, {@code NONE}, inactivo, {@code stateVersion=1}.
     */
    public static PoiRecord nominate(UUID poiId, String name, String description, String category,
                                      String dimensionKey, double x, double y, double z,
                                      double interactionRadius, UUID requesterUuid, long nowMillis) {
        // Reviewer and reason start null, decidedAt 0, type NONE, active false and stateVersion 1.
        // createdAt and updatedAt both get nowMillis.
        return new PoiRecord(poiId, CURRENT_SCHEMA_VERSION, name, description, category, dimensionKey,
                x, y, z, interactionRadius, requesterUuid, nowMillis, nowMillis,
                NominationStatus.SUBMITTED, null, null, 0L, PoiType.NONE, false, 1);
    }

    /** Una decisi\u00f3n de aprobaci\u00f3n deja el POI activo; cualquier otra lo deja inactivo. */
    public PoiRecord withDecision(NominationStatus newStatus, UUID reviewerUuid, String reason,
                                   PoiType newType, long nowMillis) {
        // Bumping first lets the constructor below copy the incremented stateVersion, so a record
        // at version 1 comes back at 2.
        PoiRecord bumped = bump(nowMillis);
        // The active flag is derived from the status: APPROVED gives true and REJECTED gives
        // false. updatedAt and decidedAt both get nowMillis.
        return new PoiRecord(bumped.poiId, bumped.schemaVersion, bumped.name, bumped.description, bumped.category,
                bumped.dimensionKey, bumped.x, bumped.y, bumped.z, bumped.interactionRadius, bumped.requesterUuid,
                bumped.createdAt, nowMillis, newStatus, reviewerUuid, reason, nowMillis, newType,
                newStatus == NominationStatus.APPROVED, bumped.stateVersion);
    }

    /**
     * Status, decision fields and the active flag are copied unchanged; only the type is replaced.
     */
    public PoiRecord withType(PoiType newType, long nowMillis) {
        PoiRecord bumped = bump(nowMillis);
        return new PoiRecord(bumped.poiId, bumped.schemaVersion, bumped.name, bumped.description, bumped.category,
                bumped.dimensionKey, bumped.x, bumped.y, bumped.z, bumped.interactionRadius, bumped.requesterUuid,
                bumped.createdAt, nowMillis, bumped.nominationStatus, bumped.reviewerUuid, bumped.decisionReason,
                bumped.decidedAt, newType, bumped.active, bumped.stateVersion);
    }

    /**
     * Dimension and all three coordinates are replaced together; the radius and everything else
     * carry over.
     */
    public PoiRecord withAnchor(String newDimensionKey, double newX, double newY, double newZ, long nowMillis) {
        PoiRecord bumped = bump(nowMillis);
        return new PoiRecord(bumped.poiId, bumped.schemaVersion, bumped.name, bumped.description, bumped.category,
                newDimensionKey, newX, newY, newZ, bumped.interactionRadius, bumped.requesterUuid,
                bumped.createdAt, nowMillis, bumped.nominationStatus, bumped.reviewerUuid, bumped.decisionReason,
                bumped.decidedAt, bumped.poiType, bumped.active, bumped.stateVersion);
    }

    public PoiRecord withInteractionRadius(double newRadius, long nowMillis) {
        PoiRecord bumped = bump(nowMillis);
        return new PoiRecord(bumped.poiId, bumped.schemaVersion, bumped.name, bumped.description, bumped.category,
                bumped.dimensionKey, bumped.x, bumped.y, bumped.z, newRadius, bumped.requesterUuid,
                bumped.createdAt, nowMillis, bumped.nominationStatus, bumped.reviewerUuid, bumped.decisionReason,
                bumped.decidedAt, bumped.poiType, bumped.active, bumped.stateVersion);
    }

    /**
     * Like every with-method, this bumps stateVersion even when newActive equals the current flag.
     */
    public PoiRecord withActive(boolean newActive, long nowMillis) {
        PoiRecord bumped = bump(nowMillis);
        return new PoiRecord(bumped.poiId, bumped.schemaVersion, bumped.name, bumped.description, bumped.category,
                bumped.dimensionKey, bumped.x, bumped.y, bumped.z, bumped.interactionRadius, bumped.requesterUuid,
                bumped.createdAt, nowMillis, bumped.nominationStatus, bumped.reviewerUuid, bumped.decisionReason,
                bumped.decidedAt, bumped.poiType, newActive, bumped.stateVersion);
    }

    /**
     * The active flag is left as it is, which is why archive chains withActive(false) after this
     * call.
     */
    public PoiRecord withStatus(NominationStatus newStatus, long nowMillis) {
        PoiRecord bumped = bump(nowMillis);
        return new PoiRecord(bumped.poiId, bumped.schemaVersion, bumped.name, bumped.description, bumped.category,
                bumped.dimensionKey, bumped.x, bumped.y, bumped.z, bumped.interactionRadius, bumped.requesterUuid,
                bumped.createdAt, nowMillis, newStatus, bumped.reviewerUuid, bumped.decisionReason,
                bumped.decidedAt, bumped.poiType, bumped.active, bumped.stateVersion);
    }

    /** Copia con {@code updatedAt} = {@code nowMillis} y {@code stateVersion} incrementado en uno. */
    private PoiRecord bump(long nowMillis) {
        // All with-methods rely on this method, so each call on them raises stateVersion by
        // exactly one.
        return new PoiRecord(poiId, schemaVersion, name, description, category, dimensionKey, x, y, z,
                interactionRadius, requesterUuid, createdAt, nowMillis, nominationStatus, reviewerUuid,
                decisionReason, decidedAt, poiType, active, stateVersion + 1);
    }

}

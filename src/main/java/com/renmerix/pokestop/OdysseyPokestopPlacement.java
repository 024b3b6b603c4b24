/*
 * Holds an immutable snapshot of a player's marker placement and its review outcome. create starts
 * it as PENDING with stateVersion 1, decidedAt 0 and no links, reviewer or reason. Both
 * transitions go through bump, which stamps decidedAt and increments stateVersion. They then
 * overwrite the status, link, reviewer and reason fields on the bumped copy, so each call returns
 * a new instance and leaves the receiver untouched.
 */
package com.renmerix.pokestop;

import java.util.UUID;

/**
 * Registro inmutable de un marcador de Poképarada colocado por un jugador con el bloque de
 * Marcador de Poképarada. Queda pendiente de revisión (aprobar/rechazar) y se vincula a una
 * Poképarada mediante un POI.
 *
 * @param schemaVersion     siempre CURRENT_SCHEMA_VERSION al crear.
 * @param decidedAt         epoch-millis del último cambio de estado.
 * @param stateVersion      incrementado por cada transición de estado.
 */
public record OdysseyPokestopPlacement(
        UUID placementId,
        int schemaVersion,
        String dimensionKey,
        int x,
        int y,
        int z,
        UUID placerUuid,
        PlacementStatus status,
        UUID linkedPoiId,
        UUID linkedPokestopId,
        UUID reviewerUuid,
        String decisionReason,
        long createdAt,
        long decidedAt,
        int stateVersion) {
    /** Versión actual del esquema. */
    public static final int CURRENT_SCHEMA_VERSION = 1;

    /**
     * A decidedAt of 0 together with a null reviewer marks a request that has not been decided
     * yet.
     */
    public static OdysseyPokestopPlacement create(
            UUID placementId,
            String dimensionKey,
            int x,
            int y,
            int z,
            UUID placerUuid,
            long nowMillis) {
        return new OdysseyPokestopPlacement(
                placementId,
                CURRENT_SCHEMA_VERSION,
                dimensionKey,
                x,
                y,
                z,
                placerUuid,
                PlacementStatus.PENDING,
                null,
                null,
                null,
                null,
                nowMillis,
                0L,
                1);
    }

    /**
     * Copies every field unchanged except decidedAt, which becomes nowMillis, and stateVersion,
     * which goes up by one (for example from 1 to 2).
     */
    private OdysseyPokestopPlacement bump(long nowMillis) {
        return new OdysseyPokestopPlacement(
                placementId,
                schemaVersion,
                dimensionKey,
                x,
                y,
                z,
                placerUuid,
                status,
                linkedPoiId,
                linkedPokestopId,
                reviewerUuid,
                decisionReason,
                createdAt,
                nowMillis,
                stateVersion + 1);
    }

    /**
     * Links the POI and pokestop and clears any earlier reason. The current status is not checked,
     * so approving a rejected placement works and bumps the version again.
     */
    public OdysseyPokestopPlacement withApproved(UUID poiId, UUID pokestopId, UUID reviewerUuid, long nowMillis) {
        OdysseyPokestopPlacement bumped = bump(nowMillis);
        return new OdysseyPokestopPlacement(
                bumped.placementId,
                bumped.schemaVersion,
                bumped.dimensionKey,
                bumped.x,
                bumped.y,
                bumped.z,
                bumped.placerUuid,
                PlacementStatus.APPROVED,
                poiId,
                pokestopId,
                reviewerUuid,
                null,
                bumped.createdAt,
                bumped.decidedAt,
                bumped.stateVersion);
    }

    /**
     * Clears both links and stores the reason. Calling it after an approval drops those links, and
     * stateVersion reaches 3 from a fresh placement.
     */
    public OdysseyPokestopPlacement withRejected(UUID reviewerUuid, String reason, long nowMillis) {
        OdysseyPokestopPlacement bumped = bump(nowMillis);
        return new OdysseyPokestopPlacement(
                bumped.placementId,
                bumped.schemaVersion,
                bumped.dimensionKey,
                bumped.x,
                bumped.y,
                bumped.z,
                bumped.placerUuid,
                PlacementStatus.REJECTED,
                null,
                null,
                reviewerUuid,
                reason,
                bumped.createdAt,
                bumped.decidedAt,
                bumped.stateVersion);
    }
}

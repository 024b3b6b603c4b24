/*
 * Outcome of a placement-marker change; success always carries reason "ok", and failure carries
 * the given reason with whatever id the caller passes.
 */
package com.renmerix.pokestop;

import java.util.UUID;

public record PlacementMutationResult(boolean success, UUID placementId, String reason) {
    public static PlacementMutationResult success(UUID placementId) {
        return new PlacementMutationResult(true, placementId, "ok");
    }

    public static PlacementMutationResult failure(UUID placementId, String reason) {
        return new PlacementMutationResult(false, placementId, reason);
    }
}

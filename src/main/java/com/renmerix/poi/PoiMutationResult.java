package com.renmerix.poi;

import java.util.UUID;

/**
 * Resultado de una mutaci\u00f3n sobre un POI (nominar, aprobar, rechazar, editar, etc.), con una reason
 * legible por humanos que se puede mostrar tal cual.
 */
public record PoiMutationResult(boolean success, UUID poiId, String reason) {
    /**
     * Success always carries the reason "ok".
     */
    public static PoiMutationResult success(UUID poiId) {
        return new PoiMutationResult(true, poiId, "ok");
    }

    /**
     * poiId may be null, as when a nomination is refused before an id exists.
     */
    public static PoiMutationResult failure(UUID poiId, String reason) {
        return new PoiMutationResult(false, poiId, reason);
    }
}

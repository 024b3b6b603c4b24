/*
 * Lists the three outcomes of a placement request and turns free text into one of them by
 * comparing each constant's name with the trimmed input, ignoring case.
 */
package com.renmerix.pokestop;

import java.util.Optional;

/**
 * Estado de la solicitud de colocación de una Poképarada: pendiente hasta que el staff la
 * aprueba o la rechaza.
 */
public enum PlacementStatus {
    PENDING,
    APPROVED,
    REJECTED;

    /**
     * Trims and ignores case; null or an unknown name gives empty.
     */
    public static Optional<PlacementStatus> parse(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        for (PlacementStatus value : values()) {
            // The input is trimmed inside the loop, so " pending " also gives PENDING.
            if (value.name().equalsIgnoreCase(raw.trim())) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }
}

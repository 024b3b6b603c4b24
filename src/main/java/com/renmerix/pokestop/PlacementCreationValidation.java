package com.renmerix.pokestop;

import java.util.Optional;

/**
 * Validación pura de creación de un marcador de colocación: no se permite colocarlo
 * demasiado cerca de una Poképarada Odyssey o de una solicitud pendiente.
 */
public final class PlacementCreationValidation {
    private PlacementCreationValidation() {
    }

    /** {@code tooCloseToExisting}: el cálculo de distancia lo resuelve el caller. */
    public static Optional<String> validate(boolean tooCloseToExisting) {
        // This is the only rule here; an empty result means the placement may be created.
        if (tooCloseToExisting) {
            return Optional.of("ya hay una Poképarada Odyssey (o una solicitud pendiente) demasiado cerca de esta posición");
        }
        return Optional.empty();
    }
}

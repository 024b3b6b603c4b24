package com.renmerix.pokestop;

import java.util.Optional;

/**
 * Validación pura (sin Minecraft) de un intento de giro de Poképarada. El caller resuelve
 * todos los booleanos y el {@link PokestopState} efectivo (ya pasado por
 * {@link PokestopTransitions#effectiveState}); este método sólo encadena las razones de
 * rechazo en este orden: existencia → feature flag → dimensión → radio → estado vigente.
 */
public final class PokestopSpinValidation {
    private PokestopSpinValidation() {
    }

    /**
     * Only the first failing reason is returned. Existence comes before the flag, so an unknown id
     * is reported as missing even while spins are switched off.
     */
    public static Optional<String> validate(boolean flagEnabled, boolean pokestopExists, boolean sameDimension, boolean withinRange, PokestopState effectiveState) {
        if (!pokestopExists) {
            return Optional.of("no existe ninguna Poképarada Odyssey con ese id");
        }
        if (!flagEnabled) {
            return Optional.of("las Poképaradas Odyssey todavía no están activadas para jugadores");
        }
        if (!sameDimension) {
            return Optional.of("no estás en la dimensión de esta Poképarada");
        }
        if (!withinRange) {
            return Optional.of("estás demasiado lejos de la Poképarada");
        }
        if (!PokestopTransitions.canSpin(effectiveState)) {
            return Optional.of("esta Poképarada no está disponible ahora mismo (estado " + effectiveState + ")");
        }
        return Optional.empty();
    }
}

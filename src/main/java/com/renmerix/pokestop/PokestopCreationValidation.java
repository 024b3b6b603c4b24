package com.renmerix.pokestop;

import java.util.Optional;

/**
 * Validación pura de creación de una {@link OdysseyPokestopRecord} en
 * {@link com.renmerix.core.api.PokestopService#createFromPoi}. Regla central:
 * nunca duplicar una Poképarada Odyssey para un mismo {@code poiId}, y nunca crear una
 * desde un POI que no esté APPROVED y de tipo {@code POKESTOP}.
 */
public final class PokestopCreationValidation {
    private PokestopCreationValidation() {
    }

    /**
     * The first failing check wins, so a missing POI reports only that; callers pass false for the
     * later flags when the POI is absent. The duplicate check runs last.
     */
    public static Optional<String> validate(boolean poiExists, boolean poiApproved, boolean poiIsPokestopType, boolean alreadyHasPokestop) {
        if (!poiExists) {
            return Optional.of("no existe ningún POI con ese id");
        }
        if (!poiApproved) {
            return Optional.of("el POI debe estar APPROVED para convertirse en Poképarada Odyssey");
        }
        if (!poiIsPokestopType) {
            return Optional.of("el POI debe ser de tipo POKESTOP para convertirse en Poképarada Odyssey");
        }
        if (alreadyHasPokestop) {
            return Optional.of("ese POI ya tiene una Poképarada Odyssey — no se duplica");
        }
        return Optional.empty();
    }
}

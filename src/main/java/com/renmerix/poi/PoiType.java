package com.renmerix.poi;

import java.util.Locale;
import java.util.Optional;

/**
 * Tipo de POI que se decide en la aprobaci\u00f3n: pok\u00e9parada o gimnasio.
 *
 * <p>{@code NONE}: todav\u00eda sin decidir (POI reci\u00e9n nominado).
 */
public enum PoiType {
    NONE,
    POKESTOP,
    GYM;

    public String displayName() {
        // The switch has no default, so adding a constant fails to compile until it gets a display
        // name.
        return switch (this) {
            case NONE -> "Sin tipo";
            case POKESTOP -> "Pok\u00e9parada";
            case GYM -> "Gimnasio";
        };
    }

    /** Nombre del tipo en min\u00fasculas. */
    public String configKey() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Trims and ignores case: " gym " gives GYM; null or an unknown name gives empty.
     */
    public static Optional<PoiType> parse(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        for (PoiType value : values()) {
            if (value.name().equalsIgnoreCase(raw.trim())) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }
}

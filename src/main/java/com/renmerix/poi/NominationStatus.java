/*
 * The five review states of a POI nomination; parse reads them back from stored or typed names
 * without throwing.
 */
package com.renmerix.poi;

import java.util.Optional;

/**
 * Estado de revisi\u00f3n de una nominaci\u00f3n de POI.
 *
 * <p>Se guarda por {@code name()}; OdysseyPoiCommands repite estos nombres en min\u00fasculas para
 * el autocompletado.
 */
public enum NominationStatus {
    DRAFT,
    SUBMITTED,
    APPROVED,
    REJECTED,
    ARCHIVED;

    /**
     * Trims and ignores case: " approved " gives APPROVED; null or an unknown name gives empty.
     */
    public static Optional<NominationStatus> parse(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        for (NominationStatus value : values()) {
            // "Draft" and "DRAFT" both give DRAFT. Because name() is what gets stored, renaming a
            // constant makes older stored values parse to empty.
            if (value.name().equalsIgnoreCase(raw.trim())) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }
}

/*
 * Gym territory states plus DISABLED, with a lenient parse that turns stored or typed text into a
 * state without throwing.
 */
package com.renmerix.gym;

import java.util.Optional;

/**
 * Estado territorial de un gimnasio. EMPTY y VACANT se pueden reclamar, CONTROLLED se puede
 * desafiar y CONTESTED tiene una sesión en curso (ver {@link GymTransitions}).
 */
public enum GymState {
    EMPTY,
    VACANT,
    CONTROLLED,
    CONTESTED,
    DISABLED;

    /**
     * Trims and ignores case; null or an unknown name gives empty.
     */
    public static Optional<GymState> parse(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        for (GymState value : values()) {
            // The match ignores case on the trimmed text, so "contested" gives CONTESTED and an
            // empty string gives empty.
            if (value.name().equalsIgnoreCase(raw.trim())) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }
}

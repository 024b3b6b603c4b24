/*
 * Lists the states a Poképarada can be saved in and turns free text into one of them by comparing
 * each constant's name with the trimmed input, ignoring case.
 */
package com.renmerix.pokestop;

import java.util.Optional;

/**
 * Estado persistido de una Poképarada. COOLDOWN vencido se lee como ACTIVE a través de
 * {@link PokestopTransitions#effectiveState}.
 */
public enum PokestopState {
    ACTIVE,
    COOLDOWN,
    DISABLED,
    ARCHIVED,
    ROCKET_RESERVED;

    /**
     * Trims and ignores case; null or an unknown name gives empty.
     */
    public static Optional<PokestopState> parse(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        for (PokestopState value : values()) {
            // Blank or whitespace-only input trims to a string that matches no name, so it ends up
            // empty.
            if (value.name().equalsIgnoreCase(raw.trim())) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }
}

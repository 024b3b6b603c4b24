/*
 * The four ways a gym battle can end; parse turns free text into one of them and never throws.
 */
package com.renmerix.gym;

import java.util.Optional;

/**
 * Resultado de una batalla de gimnasio, visto desde el retador. Solo WIN cambia el gimnasio.
 */
public enum BattleOutcome {
    WIN,
    LOSS,
    TIMEOUT,
    DISCONNECT;

    /**
     * Trims and ignores case, so the typed "win" gives WIN; null or an unknown word gives empty.
     */
    public static Optional<BattleOutcome> parse(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        for (BattleOutcome value : values()) {
            // Text is trimmed on every comparison, so "  Loss " gives LOSS. A blank string trims
            // to empty, matches no name and gives empty.
            if (value.name().equalsIgnoreCase(raw.trim())) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }
}

/*
 * Session lifecycle: two open states followed by five end results. isTerminal splits them, and
 * parse reads names leniently.
 */
package com.renmerix.gym;

import java.util.Optional;

/**
 * Estado de una sesión de combate territorial. Solo PREPARED y ACTIVE siguen abiertas.
 */
public enum TerritorialSessionState {
    PREPARED,
    ACTIVE,
    CHALLENGER_WON,
    DEFENDER_WON,
    CANCELLED,
    EXPIRED,
    INVALID;

    /** True once the session can no longer change: every state except PREPARED and ACTIVE. */
    public boolean isTerminal() {
        // This is written as a negative test: CHALLENGER_WON, DEFENDER_WON, CANCELLED, EXPIRED and
        // INVALID all return true without being named.
        return this != PREPARED && this != ACTIVE;
    }

    /**
     * Trims and ignores case; null or an unknown name gives empty.
     */
    public static Optional<TerritorialSessionState> parse(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        for (TerritorialSessionState value : values()) {
            // For example, " active " gives ACTIVE, while "done" gives empty.
            if (value.name().equalsIgnoreCase(raw.trim())) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }
}

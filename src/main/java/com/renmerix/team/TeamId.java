/*
 * The four team states, NONE included, with lowercase string forms, Spanish display names and
 * lenient parsing from text.
 */
package com.renmerix.team;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_3542;

public enum TeamId implements class_3542 {
    NONE,
    MYSTIC,
    VALOR,
    INSTINCT;

    @Override
    public String method_15434() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String configKey() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String displayName() {
        return switch (this) {
            case NONE -> "Sin equipo";
            case MYSTIC -> "Mystic";
            case VALOR -> "Valor";
            case INSTINCT -> "Instinct";
        };
    }

    public static Optional<TeamId> parse(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        for (TeamId value : values()) {
            // Input is trimmed and compared ignoring case, so " valor " gives VALOR, while null,
            // blank or unknown text gives empty.
            if (value.name().equalsIgnoreCase(raw.trim())) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }
}

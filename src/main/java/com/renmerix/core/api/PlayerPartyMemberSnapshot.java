/*
 * Immutable per-slot view of one party member, with HP, shininess and a raid flag.
 */
package com.renmerix.core.api;

import java.util.UUID;

public record PlayerPartyMemberSnapshot(
        int slot,
        UUID pokemonUuid,
        String species,
        String displayName,
        int level,
        int currentHp,
        int maxHp,
        boolean isShiny,
        boolean isDynamaxRaid
) {
    /**
     * This eight-argument constructor sets isDynamaxRaid to false.
     */
    public PlayerPartyMemberSnapshot(
            int slot,
            UUID pokemonUuid,
            String species,
            String displayName,
            int level,
            int currentHp,
            int maxHp,
            boolean isShiny
    ) {
        this(slot, pokemonUuid, species, displayName, level, currentHp, maxHp, isShiny, false);
    }

    /**
     * Zero or negative HP counts as fainted, so currentHp 0 with maxHp 45 returns true.
     */
    public boolean isFainted() {
        return currentHp <= 0;
    }
}

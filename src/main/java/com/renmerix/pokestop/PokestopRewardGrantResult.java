/*
 * Result of a reward grant; a rejection always carries an empty item list, and attemptSpin reads
 * reason only when granted is false.
 */
package com.renmerix.pokestop;

import java.util.List;

public record PokestopRewardGrantResult(boolean granted, String reason, List<GrantedItem> items) {
    public static PokestopRewardGrantResult granted(List<GrantedItem> items) {
        return new PokestopRewardGrantResult(true, "ok", items);
    }

    public static PokestopRewardGrantResult rejected(String reason) {
        return new PokestopRewardGrantResult(false, reason, List.of());
    }
}

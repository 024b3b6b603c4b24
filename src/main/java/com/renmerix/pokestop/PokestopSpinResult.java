/*
 * Outcome of a spin attempt; only success carries a spinId and items, failures get a null spinId
 * and an empty list, and pokestopId is null when the stop doesn't exist.
 */
package com.renmerix.pokestop;

import java.util.List;
import java.util.UUID;

public record PokestopSpinResult(boolean success, UUID pokestopId, String reason, UUID spinId, List<GrantedItem> items) {
    public static PokestopSpinResult success(UUID pokestopId, UUID spinId, List<GrantedItem> items) {
        return new PokestopSpinResult(true, pokestopId, "ok", spinId, items);
    }

    public static PokestopSpinResult failure(UUID pokestopId, String reason) {
        return new PokestopSpinResult(false, pokestopId, reason, null, List.of());
    }
}

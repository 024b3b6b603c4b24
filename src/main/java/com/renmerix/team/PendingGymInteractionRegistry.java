/*
 * Keeps at most one pending gym interaction per player in a concurrent map. remember overwrites
 * any earlier entry for that player, consume reads and removes it, and discard drops it unread.
 */
package com.renmerix.team;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PendingGymInteractionRegistry {
    private final Map<UUID, PendingGymInteraction> pending = new ConcurrentHashMap<>();

    public void remember(UUID playerUuid, UUID gymId, PendingGymAction action) {
        pending.put(playerUuid, new PendingGymInteraction(playerUuid, gymId, action, System.currentTimeMillis()));
    }

    public boolean hasPending(UUID playerUuid) {
        return pending.containsKey(playerUuid);
    }

    /**
     * Reading and removing happen in one remove call, so a stored entry is handed out at most once
     * even if two threads consume together.
     */
    public Optional<PendingGymInteraction> consume(UUID playerUuid) {
        return Optional.ofNullable(pending.remove(playerUuid));
    }

    public void discard(UUID playerUuid) {
        pending.remove(playerUuid);
    }
}

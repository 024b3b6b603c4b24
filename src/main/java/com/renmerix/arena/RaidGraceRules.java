/*
 * Time comparisons for a reconnect grace window. Deadlines are millisecond timestamps stored per
 * player UUID in a map the caller supplies.
 */
package com.renmerix.arena;

import java.util.Map;
import java.util.UUID;

public final class RaidGraceRules {
    public static final long GRACE_PERIOD_MILLIS = 60_000L; // 60 seconds

    private RaidGraceRules() {
    }

    /**
     * At exactly the deadline a player is already out of grace, so this and isGraceExpired never
     * agree.
     */
    public static boolean isWithinGrace(long currentTime, long deadline) {
        return currentTime < deadline;
    }

    public static boolean isGraceExpired(long currentTime, long deadline) {
        return currentTime >= deadline;
    }

    /**
     * An unknown player, a null UUID or a null map counts as neither within grace nor expired.
     */
    public static boolean isWithinGrace(UUID playerUuid, Map<UUID, Long> graceMap, long currentTime) {
        if (playerUuid == null || graceMap == null) return false;
        Long deadline = graceMap.get(playerUuid);
        return deadline != null && isWithinGrace(currentTime, deadline);
    }

    public static boolean isGraceExpired(UUID playerUuid, Map<UUID, Long> graceMap, long currentTime) {
        if (playerUuid == null || graceMap == null) return false;
        Long deadline = graceMap.get(playerUuid);
        return deadline != null && isGraceExpired(currentTime, deadline);
    }

    public static long registerGrace(UUID playerUuid, Map<UUID, Long> graceMap, long currentTime) {
        // computeIfAbsent keeps the first deadline, so registering at 1000 and again at 5000 both
        // return 61000.
        return graceMap.computeIfAbsent(playerUuid, id -> currentTime + GRACE_PERIOD_MILLIS);
    }

    public static boolean canReconnect(boolean raidActive, Long deadline, long currentTime) {
        if (!raidActive)
            return false;
        // With the raid active, a missing deadline allows reconnection.
        if (deadline == null)
            return true; // No grace deadline registered
        return isWithinGrace(currentTime, deadline);
    }

    public static boolean shouldFallbackToSpawn(boolean isRaidDimension, boolean hasSavedReturn) {
        // Spawn is used whenever there is no saved return, or when the player is in the raid
        // dimension even if one exists.
        return !hasSavedReturn || isRaidDimension;
    }
}

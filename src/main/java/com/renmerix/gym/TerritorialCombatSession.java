/*
 * Holds one territorial combat attempt as a record and moves it between states through factory
 * methods and with- methods that rebuild it with changed fields. prepared starts a session
 * carrying the challenger and defender snapshots, invalid records a refused attempt, and the
 * outcome methods stamp resolvedAt. withMotivationApplied changes only its flag besides the
 * version. None of these methods checks the current state, so the allowed order is left to the
 * code that calls them.
 */
package com.renmerix.gym;

import java.util.List;
import java.util.UUID;

/**
 * Immutable session record for territorial gym combat. Every transition
 * returns a new copy with {@code stateVersion} incremented; nothing mutates a
 * session in place.
 *
 * Snapshots are set when the PREPARED session is created.
 */
public record TerritorialCombatSession(
        UUID sessionId,
        UUID gymId,
        UUID challengerUuid,
        TerritorialSessionState state,
        int stateVersion,
        long startedAt,
        long expiresAt,
        long resolvedAt,
        TerritorialChallengerSnapshot challengerSnapshot,
        List<TerritorialDefenderSnapshot> defenderSnapshots,
        UUID winningDefenderAssignmentId,
        String resultReason,
        boolean motivationApplied
) {

    /**
     * Created and finished at once: startedAt, expiresAt and resolvedAt all equal nowMillis. It
     * has no challenger snapshot, an empty defender list and the given reason.
     */
    public static TerritorialCombatSession invalid(UUID gymId, UUID challengerUuid, long nowMillis, String reason) {
        return new TerritorialCombatSession(
                UUID.randomUUID(), gymId, challengerUuid, TerritorialSessionState.INVALID,
                1, nowMillis, nowMillis, nowMillis,
                null, List.of(), null, reason, false
        );
    }

    public static TerritorialCombatSession prepared(
            UUID gymId,
            UUID challengerUuid,
            long nowMillis,
            long expiresAt,
            TerritorialChallengerSnapshot challengerSnapshot,
            List<TerritorialDefenderSnapshot> defenderSnapshots
    ) {
        // A resolvedAt of 0 marks the session as unresolved. Both factories start stateVersion at
        // 1 with a fresh random sessionId.
        return new TerritorialCombatSession(
                UUID.randomUUID(), gymId, challengerUuid, TerritorialSessionState.PREPARED,
                1, nowMillis, expiresAt, 0L,
                challengerSnapshot, defenderSnapshots, null, "preparado", false
        );
    }

    public TerritorialCombatSession withActive() {
        // Clears resolvedAt back to 0 and the winner back to null, while keeping the snapshots and
        // the motivation flag.
        return new TerritorialCombatSession(sessionId, gymId, challengerUuid, TerritorialSessionState.ACTIVE,
                stateVersion + 1, startedAt, expiresAt, 0L, challengerSnapshot, defenderSnapshots,
                null, "resolviendo", motivationApplied);
    }

    public TerritorialCombatSession withChallengerWon(long nowMillis) {
        return new TerritorialCombatSession(sessionId, gymId, challengerUuid, TerritorialSessionState.CHALLENGER_WON,
                stateVersion + 1, startedAt, expiresAt, nowMillis, challengerSnapshot, defenderSnapshots,
                null, "el retador superó a todos los defensores", motivationApplied);
    }

    /**
     * Only this outcome stores a winner. For example, prepared (v1), then withActive (v2), then
     * withDefenderWon (v3) leaves stateVersion at 3 with the given assignment id.
     */
    public TerritorialCombatSession withDefenderWon(UUID winningDefenderAssignmentId, long nowMillis) {
        return new TerritorialCombatSession(sessionId, gymId, challengerUuid, TerritorialSessionState.DEFENDER_WON,
                stateVersion + 1, startedAt, expiresAt, nowMillis, challengerSnapshot, defenderSnapshots,
                winningDefenderAssignmentId, "un defensor detuvo al retador", motivationApplied);
    }

    public TerritorialCombatSession withCancelled(long nowMillis, String reason) {
        return new TerritorialCombatSession(sessionId, gymId, challengerUuid, TerritorialSessionState.CANCELLED,
                stateVersion + 1, startedAt, expiresAt, nowMillis, challengerSnapshot, defenderSnapshots,
                null, reason, motivationApplied);
    }

    public TerritorialCombatSession withExpired(long nowMillis) {
        return new TerritorialCombatSession(sessionId, gymId, challengerUuid, TerritorialSessionState.EXPIRED,
                stateVersion + 1, startedAt, expiresAt, nowMillis, challengerSnapshot, defenderSnapshots,
                null, "expiró sin resolverse", motivationApplied);
    }

    public TerritorialCombatSession withMotivationApplied() {
        // Keeps state, resolvedAt, winner and reason as they are, so applying it after an outcome
        // still bumps the version, for example from 3 to 4.
        return new TerritorialCombatSession(sessionId, gymId, challengerUuid, state, stateVersion + 1,
                startedAt, expiresAt, resolvedAt, challengerSnapshot, defenderSnapshots,
                winningDefenderAssignmentId, resultReason, true);
    }
}

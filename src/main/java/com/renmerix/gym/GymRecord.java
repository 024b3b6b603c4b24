/*
 * Immutable snapshot of one gym, holding its state, owning team, current defender and any active
 * challenge session. createEmpty builds the first snapshot. Each transition method first calls
 * bump to take a new updatedAt and the next stateVersion, then builds a fresh record with the
 * target state and fields. No transition method checks the current state; GymTransitions holds the
 * predicates for which states allow each action. Fields that don't apply to the target state are
 * reset to null or zero.
 */
package com.renmerix.gym;

import com.renmerix.team.TeamId;

import java.util.UUID;

/**
 * The defender and session fields are null or zero whenever no defender or session applies.
 * disabledReason is non-null only after withDisabled.
 */
public record GymRecord(
        UUID gymId,
        int schemaVersion,
        UUID poiId,
        GymState state,
        TeamId ownerTeam,
        UUID defenderPlayerUuid,
        long defenderAssignedAt,
        int defenderResolve,
        UUID activeSessionId,
        UUID activeSessionChallengerUuid,
        long activeSessionStartedAt,
        long createdAt,
        long updatedAt,
        int stateVersion,
        String disabledReason
) {

    /**
     * GymRecordCodec rejects stored records with a higher version and stamps this value on every
     * record it reads.
     */
    public static final int CURRENT_SCHEMA_VERSION = 2;

    /**
     * A new gym starts at stateVersion 1 with createdAt equal to updatedAt, and no owner, defender
     * or session.
     */
    public static GymRecord createEmpty(UUID gymId, UUID poiId, long nowMillis) {
        return new GymRecord(
                gymId,
                CURRENT_SCHEMA_VERSION,
                poiId,
                GymState.EMPTY,
                TeamId.NONE,
                null,
                0L,
                0,
                null,
                null,
                0L,
                nowMillis,
                nowMillis,
                1,
                null
        );
    }

    /** Copia con {@code updatedAt} renovado y {@code stateVersion++}. */
    private GymRecord bump(long nowMillis) {
        // Callers take only createdAt, updatedAt and stateVersion from this copy and set
        // everything else themselves. For example, stateVersion 4 at time T gives 5 and updatedAt
        // T.
        return new GymRecord(
                gymId, schemaVersion, poiId,
                state, ownerTeam,
                defenderPlayerUuid, defenderAssignedAt, defenderResolve,
                activeSessionId, activeSessionChallengerUuid, activeSessionStartedAt,
                createdAt,
                nowMillis, stateVersion + 1,
                disabledReason
        );
    }

    /** Reclamo: el gimnasio pasa a CONTROLLED con el nuevo dueño y defensor. */
    public GymRecord withClaim(TeamId newOwner, UUID defenderPlayerUuid, int initialResolve, long nowMillis) {
        // The state isn't read from base, so this moves any state to CONTROLLED.
        // defenderAssignedAt becomes now, and the session fields and disabledReason are cleared.
        GymRecord base = bump(nowMillis);
        return new GymRecord(
                base.gymId, base.schemaVersion, base.poiId,
                GymState.CONTROLLED, newOwner,
                defenderPlayerUuid, nowMillis, initialResolve,
                null, null, 0L,
                base.createdAt,
                base.updatedAt, base.stateVersion,
                null
        );
    }

    /** Inicio retador: el gimnasio pasa a CONTESTED con la sesión activa. */
    public GymRecord withSessionStarted(UUID sessionId, UUID challengerUuid, long nowMillis) {
        // Owner and defender carry over unchanged, and the session start time is now.
        GymRecord base = bump(nowMillis);
        return new GymRecord(
                base.gymId, base.schemaVersion, base.poiId,
                GymState.CONTESTED, base.ownerTeam,
                base.defenderPlayerUuid, base.defenderAssignedAt, base.defenderResolve,
                sessionId, challengerUuid, nowMillis,
                base.createdAt,
                base.updatedAt, base.stateVersion,
                null
        );
    }

    /** Retador gana: defensor reduce resolve; si &lt;=0 el gimnasio queda VACANT sin defensor. */
    public GymRecord withChallengerWon(int resolveLoss, long nowMillis) {
        GymRecord base = bump(nowMillis);
        // Resolve is clamped at zero. With resolve 5, a loss of 3 leaves 2 and the gym stays
        // CONTROLLED. A loss of 7 gives max(0, -2) = 0 and the VACANT branch.
        int newResolve = Math.max(0, base.defenderResolve - resolveLoss);
        if (newResolve <= 0) {
            return new GymRecord(
                    base.gymId, base.schemaVersion, base.poiId,
                    GymState.VACANT, TeamId.NONE,
                    null, 0L, 0,
                    null, null, 0L,
                    base.createdAt,
                    base.updatedAt, base.stateVersion,
                    null
            );
        }
        // The defender survives with reduced resolve and keeps their original assignment time. The
        // session is cleared.
        return new GymRecord(
                base.gymId, base.schemaVersion, base.poiId,
                GymState.CONTROLLED, base.ownerTeam,
                base.defenderPlayerUuid, base.defenderAssignedAt, newResolve,
                null, null, 0L,
                base.createdAt,
                base.updatedAt, base.stateVersion,
                null
        );
    }

    /** Fin de sesión sin cambios: vuelve a CONTROLLED con el mismo defensor. */
    public GymRecord withSessionEndedNoChange(long nowMillis) {
        // Only the session fields are cleared. Resolve is left as it was, unlike
        // withChallengerWon.
        GymRecord base = bump(nowMillis);
        return new GymRecord(
                base.gymId, base.schemaVersion, base.poiId,
                GymState.CONTROLLED, base.ownerTeam,
                base.defenderPlayerUuid, base.defenderAssignedAt, base.defenderResolve,
                null, null, 0L,
                base.createdAt,
                base.updatedAt, base.stateVersion,
                null
        );
    }

    /**
     * Drops owner, defender and session, and is the only transition that stores a reason. Every
     * other transition writes null there, so the reason is lost on the next change.
     */
    public GymRecord withDisabled(String reason, long nowMillis) {
        GymRecord base = bump(nowMillis);
        return new GymRecord(
                base.gymId, base.schemaVersion, base.poiId,
                GymState.DISABLED, TeamId.NONE,
                null, 0L, 0,
                null, null, 0L,
                base.createdAt,
                base.updatedAt, base.stateVersion,
                reason
        );
    }

    /**
     * El territorio del dueño queda CONTESTED sin sesión activa. Conserva al defensor y su resolve.
     */
    public GymRecord withTerritorialContested(long nowMillis) {
        // This produces CONTESTED with a null activeSessionId, so a CONTESTED state doesn't by
        // itself mean a session is running.
        GymRecord base = bump(nowMillis);
        return new GymRecord(
                base.gymId, base.schemaVersion, base.poiId,
                GymState.CONTESTED, base.ownerTeam,
                base.defenderPlayerUuid, base.defenderAssignedAt, base.defenderResolve,
                null, null, 0L,
                base.createdAt,
                base.updatedAt, base.stateVersion,
                null
        );
    }

    /**
     * Todos los defensores fueron expulsados: el gimnasio queda VACANT con {@code owner=NONE},
     * sin descontar resolve como haría {@link #withChallengerWon}.
     */
    public GymRecord withVacantAfterDefendersExpelled(long nowMillis) {
        // Produces the same fields as the VACANT branch of withChallengerWon.
        GymRecord base = bump(nowMillis);
        return new GymRecord(
                base.gymId, base.schemaVersion, base.poiId,
                GymState.VACANT, TeamId.NONE,
                null, 0L, 0,
                null, null, 0L,
                base.createdAt,
                base.updatedAt, base.stateVersion,
                null
        );
    }

    /**
     * Gives the same fields as createEmpty, but keeps the original createdAt and continues
     * stateVersion from its current value.
     */
    public GymRecord withEnabled(long nowMillis) {
        GymRecord base = bump(nowMillis);
        return new GymRecord(
                base.gymId, base.schemaVersion, base.poiId,
                GymState.EMPTY, TeamId.NONE,
                null, 0L, 0,
                null, null, 0L,
                base.createdAt,
                base.updatedAt, base.stateVersion,
                null
        );
    }
}

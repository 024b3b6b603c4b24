/*
 * Outcome of applying one session's effect on defender motivation. The three factories cover
 * applied, already applied and not applicable. The defender counts and the vacancy flag are set
 * only in the applied case.
 */
package com.renmerix.gym;

import java.util.UUID;

public record MotivationApplicationResult(
        boolean applied,
        boolean alreadyApplied,
        UUID sessionId,
        int defendersAffected,
        int defendersExpelled,
        boolean gymBecameVacant,
        String reason
) {
    public static MotivationApplicationResult applied(UUID sessionId, int defendersAffected, int defendersExpelled,
            boolean gymBecameVacant) {
        return new MotivationApplicationResult(true, false, sessionId, defendersAffected, defendersExpelled,
                gymBecameVacant, "aplicado");
    }

    /**
     * applied is false here too, so only alreadyApplied tells a repeat from a session that isn't
     * applicable.
     */
    public static MotivationApplicationResult alreadyApplied(UUID sessionId) {
        return new MotivationApplicationResult(false, true, sessionId, 0, 0, false, "esta sesión ya había afectado la motivación");
    }

    public static MotivationApplicationResult notApplicable(UUID sessionId, String reason) {
        return new MotivationApplicationResult(false, false, sessionId, 0, 0, false, reason);
    }
}

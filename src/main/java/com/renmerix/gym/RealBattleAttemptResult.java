package com.renmerix.gym;

import java.util.UUID;

/**
 * Resultado de un intento de iniciar una batalla real de gimnasio: la sesión
 * iniciada o el motivo del rechazo.
 */
public record RealBattleAttemptResult(boolean started, UUID sessionId, String rejectionReason) {
    /**
     * Through these factories exactly one of sessionId and rejectionReason is set; the other is
     * null.
     */
    public static RealBattleAttemptResult started(UUID sessionId) {
        return new RealBattleAttemptResult(true, sessionId, null);
    }

    public static RealBattleAttemptResult rejected(String reason) {
        return new RealBattleAttemptResult(false, null, reason);
    }
}

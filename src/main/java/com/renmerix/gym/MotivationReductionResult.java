/*
 * Outcome of reducing one defender assignment's motivation. It is a reduction with the new value,
 * an expulsion reporting motivation 0, or a failure with a null assignment id and a reason.
 */
package com.renmerix.gym;

import java.util.UUID;

public record MotivationReductionResult(
        boolean success,
        UUID assignmentId,
        int newMotivation,
        boolean expelled,
        String reason
) {
    public static MotivationReductionResult reduced(UUID assignmentId, int newMotivation) {
        return new MotivationReductionResult(true, assignmentId, newMotivation, false, "motivación reducida");
    }

    public static MotivationReductionResult expelled(UUID assignmentId) {
        return new MotivationReductionResult(true, assignmentId, 0, true, "motivación agotada");
    }

    public static MotivationReductionResult failure(String reason) {
        return new MotivationReductionResult(false, null, 0, false, reason);
    }
}

/*
 * Outcome of a defender change: success carries the assignment id with reason "ok", while failure
 * carries only the reason and a null id.
 */
package com.renmerix.gym;

import java.util.UUID;

public record DefenderMutationResult(boolean success, UUID assignmentId, String reason) {
    public static DefenderMutationResult success(UUID assignmentId) {
        return new DefenderMutationResult(true, assignmentId, "ok");
    }

    public static DefenderMutationResult failure(String reason) {
        return new DefenderMutationResult(false, null, reason);
    }
}

/*
 * Result of a gym change: success always carries the reason "ok", and failure carries the reason
 * given by the caller.
 */
package com.renmerix.gym;

import java.util.UUID;

public record GymMutationResult(boolean success, UUID gymId, String reason) {
    public static GymMutationResult success(UUID gymId) {
        return new GymMutationResult(true, gymId, "ok");
    }

    public static GymMutationResult failure(UUID gymId, String reason) {
        return new GymMutationResult(false, gymId, reason);
    }
}

/*
 * One held gym action per player, stamped with its request time in epoch milliseconds.
 */
package com.renmerix.team;

import java.util.UUID;

public record PendingGymInteraction(UUID playerUuid, UUID gymId, PendingGymAction action, long requestedAt) {
}

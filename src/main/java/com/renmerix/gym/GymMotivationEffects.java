/*
 * Turns a finished territorial session into motivation effects: which defender assignments count
 * as defeated and which one, if any, made a successful defense. When the challenger wins, every
 * listed defender is defeated. When the defender wins with a known active assignment, defenders
 * listed before it are defeated and it becomes the successful defender. With defenders A, B, C and
 * active B, that gives defeated [A], successful B. Any other outcome yields no effects.
 */
package com.renmerix.gym;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class GymMotivationEffects {
    private GymMotivationEffects() {
    }

    public static Effect computeFor(
            TerritorialSessionState finalOutcome,
            List<TerritorialDefenderSnapshot> defenders,
            UUID activeAssignmentId
    ) {
        if (finalOutcome == TerritorialSessionState.CHALLENGER_WON) {
            List<UUID> defeatedIds = new ArrayList<>();
            for (TerritorialDefenderSnapshot defender : defenders) {
                defeatedIds.add(defender.assignmentId());
            }
            return new Effect(defeatedIds, null);
        } else if (finalOutcome == TerritorialSessionState.DEFENDER_WON && activeAssignmentId != null) {
            List<UUID> defeatedIds = new ArrayList<>();
            for (TerritorialDefenderSnapshot defender : defenders) {
                if (defender.assignmentId().equals(activeAssignmentId)) {
                    return new Effect(defeatedIds, activeAssignmentId);
                }
                defeatedIds.add(defender.assignmentId());
            }
            return new Effect(defeatedIds, null);
        } else {
            return new Effect(List.of(), null);
        }
    }

    public record Effect(
            List<UUID> defeatedAssignmentIds,
            UUID successfulDefenderAssignmentId
    ) {
    }
}

package com.renmerix.gym;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Resolves a territorial gym combat by subtracting each defender's power from
 * the challenger's remaining power, in the given order. Returns the
 * {@code assignmentId} of the first defender whose power is at least the
 * remaining power (ties favour the defender), or empty if the challenger gets
 * past all defenders.
 *
 * This is a pure function over already-ordered snapshots; it does not check
 * order or availability itself.
 */
public final class TerritorialCombatEngine {

    private TerritorialCombatEngine() {}

    public static Optional<UUID> resolve(
            TerritorialChallengerSnapshot challenger,
            List<TerritorialDefenderSnapshot> orderedDefenders
    ) {
        // Example: a challenger with 30000 meets defenders with 10000 and then 25000. The first is
        // passed, leaving 20000, and the second stops it. With no defenders the result is always
        // empty. With zero power the first defender always wins.
        long remainingPower = challenger.power();
        for (TerritorialDefenderSnapshot defender : orderedDefenders) {
            if (remainingPower <= defender.power()) {
                return Optional.of(defender.assignmentId());
            }
            remainingPower -= defender.power();
        }
        return Optional.empty();
    }
}

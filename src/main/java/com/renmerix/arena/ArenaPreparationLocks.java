/*
 * Keeps per level the destination z values currently reserved, so one z on a level is held by one
 * preparation until it is released.
 */
package com.renmerix.arena;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Tracks reserved destination z coordinates per level so preparations do not overlap. */
final class ArenaPreparationLocks<L> {
    private final Map<L, Set<Integer>> destinations = new HashMap<>();

    boolean acquire(L level, int z) {
        return destinations.computeIfAbsent(level, ignored -> new HashSet<>()).add(z);
    }

    boolean contains(L level, int z) {
        return destinations.getOrDefault(level, Set.of()).contains(z);
    }

    /**
     * Empty sets are removed, so a level with no reservations leaves no map entry.
     */
    void release(L level, int z) {
        Set<Integer> positions = destinations.get(level);
        if (positions != null) {
            positions.remove(z);
            if (positions.isEmpty()) destinations.remove(level);
        }
    }
}

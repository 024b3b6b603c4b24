package com.renmerix.gym;

import java.util.UUID;

/**
 * Immutable. Every mutator returns a copy with stateVersion plus one, so two copies with the same
 * assignmentId can be ordered by version.
 */
public record DefenderAssignment(
        UUID assignmentId,
        UUID gymId,
        UUID playerUuid,
        UUID pokemonUuid,
        String speciesIdSnapshot,
        long assignedAt,
        /** Motivation level, 0–100. */
        int motivation,
        /** State version, incremented on every state mutation. */
        int stateVersion) {

    public static final int MIN_MOTIVATION = 0;
    public static final int MAX_MOTIVATION = 100;

    /** Factory for a freshly assigned defender: full motivation, version 1. */
    public static DefenderAssignment create(UUID gymId, UUID playerUuid, UUID pokemonUuid,
                                            String speciesIdSnapshot, long nowMillis) {
        // Each call generates a new random assignmentId; assignedAt is the caller's timestamp.
        return new DefenderAssignment(
                UUID.randomUUID(), gymId, playerUuid, pokemonUuid, speciesIdSnapshot,
                nowMillis, MAX_MOTIVATION, 1);
    }

    /** Returns a copy with motivation reduced by {@code amount} (clamped to
     *  {@link #MIN_MOTIVATION}..{@link #MAX_MOTIVATION}) and the state version incremented. */
    public DefenderAssignment withMotivationReducedBy(int amount) {
        // Clamped to the range, for example 30 reduced by 50 gives 0. The version still increases
        // when the value is already at the bound.
        int next = Math.max(MIN_MOTIVATION, Math.min(MAX_MOTIVATION, motivation - amount));
        return new DefenderAssignment(assignmentId, gymId, playerUuid, pokemonUuid,
                speciesIdSnapshot, assignedAt, next, stateVersion + 1);
    }

    /** Returns a copy with motivation increased by {@code amount} (clamped to
     *  {@link #MIN_MOTIVATION}..{@link #MAX_MOTIVATION}) and the state version incremented. */
    public DefenderAssignment withMotivationIncreasedBy(int amount) {
        // For example, 90 increased by 25 clamps to 100.
        int next = Math.max(MIN_MOTIVATION, Math.min(MAX_MOTIVATION, motivation + amount));
        return new DefenderAssignment(assignmentId, gymId, playerUuid, pokemonUuid,
                speciesIdSnapshot, assignedAt, next, stateVersion + 1);
    }

    /** True when motivation has reached zero. */
    public boolean isPendingExpulsion() {
        // Uses <= so that values below 0 from the constructor or the codec still count as pending.
        return motivation <= MIN_MOTIVATION;
    }
}

package com.renmerix.arena;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Rejects a second battle outcome for the same active raid battle identity. */
public final class BattleOutcomeGate {
    /**
     * Battle id mapped to the only identity whose outcome is accepted.
     */
    private final Map<UUID, UUID> expected = new HashMap<>();

    /**
     * Registering the same battle again replaces the expected identity.
     */
    public void register(UUID battleId, UUID identity) {
        if (battleId == null || identity == null) throw new IllegalArgumentException("Missing battle identity");
        expected.put(battleId, identity);
    }

    /** The mapping is removed only when the outcome matches the expected identity. */
    public boolean accept(UUID battleId, UUID identity) {
        // The two-argument remove matches and removes together. A duplicate, a wrong identity or
        // an unregistered battle returns false.
        return identity != null && expected.remove(battleId, identity);
    }

    public void remove(UUID battleId) {
        expected.remove(battleId);
    }
}

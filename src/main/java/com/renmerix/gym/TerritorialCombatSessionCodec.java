/*
 * Converts a TerritorialCombatSession to and from a class_2487 tag keyed by field name, with a
 * nested tag for the challenger snapshot and a class_2499 list for the defender snapshots. write
 * and read must agree on every key string. read rebuilds the ids the writer leaves out of the
 * snapshots from the session's own ids. It falls back to INVALID for a state name parse does not
 * recognise, and to false for a missing motivation flag.
 */
package com.renmerix.gym;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2499;

/** Persists the whole session as a single NBT entry. */
public final class TerritorialCombatSessionCodec {

    private TerritorialCombatSessionCodec() {}

    public static class_2487 write(TerritorialCombatSession session) {
        class_2487 tag = new class_2487();
        tag.method_25927("sessionId", session.sessionId());
        tag.method_25927("gymId", session.gymId());
        tag.method_25927("challengerUuid", session.challengerUuid());
        tag.method_10582("state", session.state().name());
        tag.method_10569("stateVersion", session.stateVersion());
        tag.method_10544("startedAt", session.startedAt());
        tag.method_10544("expiresAt", session.expiresAt());
        tag.method_10544("resolvedAt", session.resolvedAt());
        // The nested challenger tag is skipped for a null snapshot, as invalid sessions have, and
        // read maps the missing key back to null.
        if (session.challengerSnapshot() != null) {
            tag.method_10566("challengerSnapshot", writeChallengerSnapshot(session.challengerSnapshot()));
        }
        // The defender list is always written, possibly empty, in the session's order, and read
        // preserves that order by index.
        class_2499 defendersTag = new class_2499();
        for (TerritorialDefenderSnapshot defender : session.defenderSnapshots()) {
            defendersTag.add(writeDefenderSnapshot(defender));
        }
        tag.method_10566("defenderSnapshots", defendersTag);
        // A null winner is omitted rather than written, and read returns null when the key is
        // absent.
        if (session.winningDefenderAssignmentId() != null) {
            tag.method_25927("winningDefenderAssignmentId", session.winningDefenderAssignmentId());
        }
        tag.method_10582("resultReason", session.resultReason());
        tag.method_10556("motivationApplied", session.motivationApplied());
        return tag;
    }

    /**
     * Reads the same key names write uses and calls the canonical constructor directly, so
     * stateVersion and resolvedAt come back exactly as stored rather than through a transition
     * method.
     */
    public static TerritorialCombatSession read(class_2487 tag) {
        UUID sessionId = tag.method_25926("sessionId");
        UUID gymId = tag.method_25926("gymId");
        UUID challengerUuid = tag.method_25926("challengerUuid");
        // A state name that parse does not recognise becomes INVALID instead of failing the whole
        // read.
        TerritorialSessionState state = TerritorialSessionState.parse(tag.method_10558("state"))
                .orElse(TerritorialSessionState.INVALID);
        int stateVersion = tag.method_10550("stateVersion");
        long startedAt = tag.method_10537("startedAt");
        long expiresAt = tag.method_10537("expiresAt");
        long resolvedAt = tag.method_10537("resolvedAt");
        // The nested tag stores no challenger UUID, so the session-level challengerUuid is passed
        // in to fill it.
        TerritorialChallengerSnapshot challengerSnapshot = tag.method_10545("challengerSnapshot")
                ? readChallengerSnapshot(tag.method_10562("challengerSnapshot"), challengerUuid)
                : null;
        List<TerritorialDefenderSnapshot> defenderSnapshots = new ArrayList<>();
        class_2499 defendersTag = tag.method_10554("defenderSnapshots", 10);
        for (int i = 0; i < defendersTag.size(); i++) {
            // Entries are read by index, so the defender order the combat engine depends on
            // survives a round trip. Each entry gets the session's gymId because the per-defender
            // tag omits it.
            defenderSnapshots.add(readDefenderSnapshot(defendersTag.method_10602(i), gymId));
        }
        UUID winningDefenderAssignmentId = tag.method_25928("winningDefenderAssignmentId")
                ? tag.method_25926("winningDefenderAssignmentId")
                : null;
        String resultReason = tag.method_10558("resultReason");
        // Guarded by the same method_10545 check used for the challenger snapshot, so a tag
        // lacking the key reads as false.
        boolean motivationApplied = tag.method_10545("motivationApplied") && tag.method_10577("motivationApplied");

        return new TerritorialCombatSession(sessionId, gymId, challengerUuid, state, stateVersion, startedAt,
                expiresAt, resolvedAt, challengerSnapshot, defenderSnapshots, winningDefenderAssignmentId,
                resultReason, motivationApplied);
    }

    /**
     * Writes four of the five snapshot fields; challengerUuid is left to the enclosing session
     * tag.
     */
    private static class_2487 writeChallengerSnapshot(TerritorialChallengerSnapshot snapshot) {
        class_2487 tag = new class_2487();
        tag.method_25927("pokemonUuid", snapshot.pokemonUuid());
        tag.method_10582("speciesIdSnapshot", snapshot.speciesIdSnapshot());
        tag.method_10569("level", snapshot.level());
        tag.method_10569("baseStatTotal", snapshot.baseStatTotal());
        return tag;
    }

    private static TerritorialChallengerSnapshot readChallengerSnapshot(class_2487 tag, UUID challengerUuid) {
        return new TerritorialChallengerSnapshot(
                challengerUuid,
                tag.method_25926("pokemonUuid"),
                tag.method_10558("speciesIdSnapshot"),
                tag.method_10550("level"),
                tag.method_10550("baseStatTotal")
        );
    }

    /**
     * Writes every field except gymId, which readDefenderSnapshot restores from the session.
     */
    private static class_2487 writeDefenderSnapshot(TerritorialDefenderSnapshot snapshot) {
        class_2487 tag = new class_2487();
        tag.method_25927("assignmentId", snapshot.assignmentId());
        tag.method_25927("playerUuid", snapshot.playerUuid());
        tag.method_25927("pokemonUuid", snapshot.pokemonUuid());
        tag.method_10582("speciesIdSnapshot", snapshot.speciesIdSnapshot());
        tag.method_10569("level", snapshot.level());
        tag.method_10569("baseStatTotal", snapshot.baseStatTotal());
        return tag;
    }

    private static TerritorialDefenderSnapshot readDefenderSnapshot(class_2487 tag, UUID gymId) {
        return new TerritorialDefenderSnapshot(
                tag.method_25926("assignmentId"),
                gymId,
                tag.method_25926("playerUuid"),
                tag.method_25926("pokemonUuid"),
                tag.method_10558("speciesIdSnapshot"),
                tag.method_10550("level"),
                tag.method_10550("baseStatTotal")
        );
    }
}

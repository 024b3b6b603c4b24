// Stand-in for Cobblemon's ErroredBattleStart: general errors and errors per participant.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ErroredBattleStart extends BattleStartResult {
    private final Set<BattleStartError> generalErrors = new HashSet<>();
    private final Map<BattleActor, Set<BattleStartError>> participantErrors = new LinkedHashMap<>();

    public ErroredBattleStart(BattleStartError error) {
        generalErrors.add(error);
    }

    public Set<BattleStartError> getGeneralErrors() {
        return generalErrors;
    }

    public Map<BattleActor, Set<BattleStartError>> getParticipantErrors() {
        return participantErrors;
    }

    @Override
    public String toString() {
        return "ErroredBattleStart" + generalErrors;
    }
}

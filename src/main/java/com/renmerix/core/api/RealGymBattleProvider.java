/*
 * Starts a real battle against a gym, given the gym record, the challenger and the defenders
 * chosen for it. isAvailable reports whether the backend can be used.
 */
package com.renmerix.core.api;

import com.renmerix.gym.DefenderAssignment;
import com.renmerix.gym.GymRecord;
import com.renmerix.gym.RealBattleAttemptResult;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public interface RealGymBattleProvider {
    boolean isAvailable();

    RealBattleAttemptResult attemptBattle(
            MinecraftServer server,
            GymRecord gym,
            UUID challengerUuid,
            List<DefenderAssignment> defendersToUse
    );
}

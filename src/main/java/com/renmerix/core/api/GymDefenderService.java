/*
 * Manages Pokémon placed as gym defenders. A defender is assigned from a player's party slot, and
 * defenders can be released one at a time, all from a gym or all belonging to a player.
 * Assignments can be listed per gym or overall. reduceMotivationAndExpelIfDepleted takes an amount
 * and a catastrophic-failure flag and reports a MotivationReductionResult.
 */
package com.renmerix.core.api;

import com.renmerix.gym.DefenderAssignment;
import com.renmerix.gym.DefenderMutationResult;
import com.renmerix.gym.MotivationReductionResult;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public interface GymDefenderService {
    DefenderMutationResult assignFromPartySlot(MinecraftServer server, UUID playerUuid, UUID gymId, int partySlot);
    DefenderMutationResult release(MinecraftServer server, UUID gymId, UUID pokemonUuid);
    List<DefenderAssignment> defendersOf(MinecraftServer server, UUID gymId);
    List<DefenderAssignment> allAssignments(MinecraftServer server);
    int releaseAllDefendersOf(MinecraftServer server, UUID gymId);
    boolean releaseIfUnavailable(MinecraftServer server, UUID pokemonUuid);
    MotivationReductionResult reduceMotivationAndExpelIfDepleted(MinecraftServer server, UUID pokemonUuid, int amount, boolean catastrophicFailure);
    boolean restoreMotivation(MinecraftServer server, UUID pokemonUuid, int hours, int angerDevalue);
    int releaseAllDefendersOfPlayer(MinecraftServer server, UUID playerUuid);
    /**
     * These admin variants mirror release and releaseAllDefendersOf, taking the gym id and, for
     * the single kick, the Pokémon UUID.
     */
    DefenderMutationResult adminKickDefender(MinecraftServer server, UUID gymId, UUID pokemonUuid);
    int adminKickAllDefenders(MinecraftServer server, UUID gymId);
}

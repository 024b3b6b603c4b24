/*
 * Turns the result of a finished territorial combat session into defender motivation losses, using
 * the gym config's per-defeat and successful-defense penalties. GymMotivationEffects picks which
 * assignments lost and which one won, and each is passed to the defender service's reduce-or-expel
 * call. It then vacates the gym if no defenders remain and marks the session applied so the same
 * result cannot be applied twice.
 */
package com.renmerix.gym;

import com.renmerix.core.api.AuditEventService;
import com.renmerix.core.api.ConfigService;
import com.renmerix.core.api.GymDefenderService;
import com.renmerix.core.api.GymMotivationService;
import com.renmerix.core.api.TerritorialCombatService;
import com.renmerix.core.api.TerritorialGymService;
import com.renmerix.data.OdysseySavedData;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class PersistentGymMotivationService implements GymMotivationService {
    private final TerritorialCombatService territorialCombatService;
    private final TerritorialGymService gymService;
    private final GymDefenderService gymDefenderService;
    private final ConfigService configService;
    private final AuditEventService audit;

    public PersistentGymMotivationService(
            TerritorialCombatService territorialCombatService,
            TerritorialGymService gymService,
            GymDefenderService gymDefenderService,
            ConfigService configService,
            AuditEventService audit) {
        this.territorialCombatService = territorialCombatService;
        this.gymService = gymService;
        this.gymDefenderService = gymDefenderService;
        this.configService = configService;
        this.audit = audit;
    }

    @Override
    public MotivationApplicationResult applyTerritorialCombatResult(MinecraftServer server, UUID sessionId) {
        Optional<TerritorialCombatSession> sessionOpt = territorialCombatService.find(server, sessionId);
        if (sessionOpt.isEmpty()) {
            return MotivationApplicationResult.notApplicable(sessionId, "no existe ninguna sesión con ese id");
        }
        TerritorialCombatSession session = sessionOpt.get();

        // Sessions already marked applied return alreadyApplied before anything changes, which
        // makes repeated calls safe.
        if (session.motivationApplied()) {
            return MotivationApplicationResult.alreadyApplied(sessionId);
        }

        // Only CHALLENGER_WON and DEFENDER_WON sessions carry a combat result. Every other state
        // is reported as not applicable.
        if (session.state() != TerritorialSessionState.CHALLENGER_WON
                && session.state() != TerritorialSessionState.DEFENDER_WON) {
            return MotivationApplicationResult.notApplicable(sessionId,
                    "la sesión no tiene un resultado de combate que afecte motivación");
        }


        // The effect is built from the defender snapshots stored on the session and the winning
        // assignment id, not from the gym's live defender list.
        GymMotivationEffects.Effect effect = GymMotivationEffects.computeFor(
                session.state(),
                session.defenderSnapshots(),
                session.winningDefenderAssignmentId());


        int defeatLoss = configService.config().gym.motivationLossPerDefeat;
        int successLoss = configService.config().gym.motivationLossOnSuccessfulDefense;

        // Aplicar pérdidas de motivación
        int defendersAffected = 0;
        int defendersExpelled = 0;

        // Defeated defenders are reduced with expulsion allowed. Results that report failure, such
        // as an assignment already gone, are not counted as affected.
        for (UUID assignmentId : effect.defeatedAssignmentIds()) {
            MotivationReductionResult result = gymDefenderService.reduceMotivationAndExpelIfDepleted(
                    server, assignmentId, defeatLoss, true);
            if (result.success()) {
                defendersAffected++;
                if (result.expelled()) {
                    defendersExpelled++;
                }
            }
        }

        // Aplicar penalización al defensor victorioso
        if (effect.successfulDefenderAssignmentId() != null) {
            // The winning defender is reduced with expulsion disallowed, so the penalty alone
            // cannot expel it. It counts as expelled only if the result says so.
            MotivationReductionResult result = gymDefenderService.reduceMotivationAndExpelIfDepleted(
                    server, effect.successfulDefenderAssignmentId(), successLoss, false);
            if (result.success()) {
                defendersAffected++;
                if (result.expelled()) {
                    defendersExpelled++;
                }
            }
        }

        // Verificar si el gym quedó sin defensores → pasar a VACANT
        boolean gymBecameVacant = false;
        List<DefenderAssignment> remaining = gymDefenderService.defendersOf(server, session.gymId());
        if (remaining.isEmpty()) {
            Optional<GymRecord> gymOpt = gymService.find(server, session.gymId());
            // This check vacates a defenderless gym in any state except VACANT and DISABLED, which
            // is wider than the CONTROLLED or CONTESTED check run inside each expulsion.
            if (gymOpt.isPresent() && gymOpt.get().state() != GymState.VACANT && gymOpt.get().state() != GymState.DISABLED) {
                GymRecord vacated = gymOpt.get().withVacantAfterDefendersExpelled(System.currentTimeMillis());
                OdysseySavedData.get(server).putGym(vacated);
                gymBecameVacant = true;
                audit.record(server, "gym.vacant_defenders_expelled", null, "gym=" + session.gymId());
            }
        }

        // Marcar la sesión como motivación aplicada
        var data = OdysseySavedData.get(server);
        // The session is marked applied only after all reductions and the vacancy check have run.
        data.putTerritorialCombatSession(session.withMotivationApplied());

        audit.record(server, "gym.motivation_applied", session.challengerUuid(),
                "session=" + sessionId + " gym=" + session.gymId()
                        + " afectados=" + defendersAffected + " expulsados=" + defendersExpelled
                        + " vacante=" + gymBecameVacant);

        return MotivationApplicationResult.applied(sessionId, defendersAffected, defendersExpelled, gymBecameVacant);
    }
}

/*
 * Checks the gym rules directly, with no running game. It covers how a gym record changes state
 * and counts versions, the order in which the defender validator reports problems, the limits on
 * motivation, how a territorial combat is decided and validated, what a finished session does to
 * motivation, and that each codec reads back what it writes. The tests keep earlier records such
 * as empty and owned and build new ones from them.
 */
package com.renmerix.gym;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.team.TeamId;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Gym transitions, defender and territorial rules, and the codecs the saved data keeps them with. */
class GymRulesTest {
    /**
     * A and B serve in turn as player, Pokémon, gym, world and assignment ids. They are random on
     * each run, so the tests only rely on them being different.
     */
    static final UUID A = UUID.randomUUID();
    static final UUID B = UUID.randomUUID();

    /**
     * Each step gets a new timestamp and adds one to stateVersion. Three steps after empty (claim,
     * session, win) therefore give the +3 checked below.
     */
    @Test
    void transitionsFollowTheGymLifecycle() {
        GymRecord empty = GymRecord.createEmpty(UUID.randomUUID(), UUID.randomUUID(), 1L);
        assertTrue(GymTransitions.canClaim(empty.state()) && !GymTransitions.canChallenge(empty.state()));
        GymRecord owned = empty.withClaim(TeamId.MYSTIC, A, 100, 2L);
        assertEquals(GymState.CONTROLLED, owned.state());
        GymRecord contested = owned.withSessionStarted(B, A, 3L);
        assertTrue(GymTransitions.canResolve(contested.state()) && !GymTransitions.canChallenge(contested.state()));
        // A win worth 34 takes 34 from the claimed 100 and leaves 66 resolve. That is not enough
        // to unseat the owner, so the gym stays CONTROLLED.
        GymRecord held = contested.withChallengerWon(34, 4L);
        assertEquals(GymState.CONTROLLED, held.state());
        assertEquals(66, held.defenderResolve());
        assertEquals(empty.stateVersion() + 3, held.stateVersion());
        // A win worth 100 exceeds the remaining 66, so the gym falls VACANT and loses its owner
        // team.
        GymRecord lost = held.withSessionStarted(B, A, 5L).withChallengerWon(100, 6L);
        assertEquals(GymState.VACANT, lost.state());
        assertEquals(TeamId.NONE, lost.ownerTeam());
        // A disabled gym cannot be disabled again. Enabling it returns it to EMPTY, not to the
        // VACANT state it had before.
        GymRecord disabled = lost.withDisabled("obras", 7L);
        assertFalse(GymTransitions.canDisable(disabled.state()));
        assertEquals(GymState.EMPTY, disabled.withEnabled(8L).state());
        // A territorial contest can start straight from the CONTROLLED record owned.
        assertEquals(GymState.CONTESTED, owned.withTerritorialContested(9L).state());
    }

    @Test
    void defendersAreCappedOnePerPlayerAndExpelledOnlyWhenAlreadyDepleted() {
        // The single defender uses A for every id, so each call below can collide with it in a
        // chosen way.
        DefenderAssignment first = DefenderAssignment.create(A, A, A, "cobblemon:pikachu", 1L);
        // The cap is 1 and one defender is already placed. The cap message therefore wins even
        // though B matches nothing.
        assertEquals(Optional.of("el gimnasio ya tiene el máximo de 1 defensores"),
                DefenderAssignmentValidator.validate(List.of(first), B, B, 1));
        // The same Pokémon is reported before the same player.
        assertEquals(Optional.of("ese Pokémon ya es defensor de este gimnasio"),
                DefenderAssignmentValidator.validate(List.of(first), A, A, 6));
        // Only the first id repeats here, while B is new, and the answer is the one-per-player
        // rule. So the first id is the one checked per player.
        assertTrue(DefenderAssignmentValidator.validate(List.of(first), A, B, 6).get().contains("máximo uno por jugador"));

        // Taking away 150 stops at 0 instead of going negative. Reaching 0 marks the defender for
        // expulsion, and that one change moves stateVersion to 2.
        DefenderAssignment tired = first.withMotivationReducedBy(150);
        assertEquals(0, tired.motivation());
        assertTrue(tired.isPendingExpulsion() && tired.stateVersion() == 2);
        // The top is capped as well: 0 + 20 + 90 would be 110 but ends at 100.
        assertEquals(100, tired.withMotivationIncreasedBy(20).withMotivationIncreasedBy(90).motivation());
        // Expulsion needs both flags to be true; either one alone keeps the defender.
        assertTrue(DefenderExpulsionDecision.shouldExpelNow(true, true));
        assertFalse(DefenderExpulsionDecision.shouldExpelNow(true, false) || DefenderExpulsionDecision.shouldExpelNow(false, true));
    }

    @Test
    void territorialCombatIsValidatedInOrderAndResolvedByPower() {
        TerritorialDefenderSnapshot weak = new TerritorialDefenderSnapshot(A, A, A, A, "a", 10, 300);
        TerritorialDefenderSnapshot strong = new TerritorialDefenderSnapshot(B, A, B, B, "b", 30, 500);
        TerritorialChallengerSnapshot challenger = new TerritorialChallengerSnapshot(A, A, "c", 30, 500);
        // The challenger's 30/500 beats weak's 10/300 but only ties strong's 30/500. A tie holds,
        // so the result is strong's id B.
        assertEquals(Optional.of(B), TerritorialCombatEngine.resolve(challenger, List.of(weak, strong)));
        // An empty result means the challenger beat every defender.
        assertEquals(Optional.empty(), TerritorialCombatEngine.resolve(challenger, List.of(weak)));
        // A tie goes to the defender.
        assertEquals(Optional.of(A), TerritorialCombatEngine.resolve(new TerritorialChallengerSnapshot(A, A, "c", 10, 300), List.of(weak)));

        GymRecord contested = GymRecord.createEmpty(A, A, 1L).withClaim(TeamId.MYSTIC, A, 100, 1L).withTerritorialContested(2L);
        // A false first boolean is reported as a flags problem.
        assertTrue(TerritorialChallengeValidation.validate(false, true, contested, true, true, TeamId.NONE, List.of(), false)
                .get().contains("flags"));
        // This call differs from the next one only in the fifth argument. False passes, while true
        // means a territorial combat is already running.
        assertTrue(TerritorialChallengeValidation.validate(true, true, contested, true, false, TeamId.VALOR, List.of(weak), true).isEmpty());
        assertTrue(TerritorialChallengeValidation.validate(true, true, contested, true, true, TeamId.VALOR, List.of(weak), true)
                .get().contains("ya hay un combate territorial"));
        // A VALOR challenger may attack, but MYSTIC is the owner's own team.
        assertEquals(Optional.of("no puedes desafiar a tu propio equipo"),
                TerritorialChallengeValidation.validate(true, true, contested, true, false, TeamId.MYSTIC, List.of(weak), true));

        // When the defender wins, every snapshot except the winning assignment B counts as
        // defeated. When the challenger wins, null stands for no winning defender and all are
        // defeated, in list order.
        GymMotivationEffects.Effect held = GymMotivationEffects.computeFor(TerritorialSessionState.DEFENDER_WON, List.of(weak, strong), B);
        assertEquals(List.of(A), held.defeatedAssignmentIds());
        assertEquals(B, held.successfulDefenderAssignmentId());
        assertEquals(List.of(A, B), GymMotivationEffects.computeFor(TerritorialSessionState.CHALLENGER_WON, List.of(weak, strong), null)
                .defeatedAssignmentIds());
    }

    /**
     * Round trips are compared with equals, so every field must survive its codec. The gym is
     * saved mid-session and the session at its last stage so that late-set fields are covered too.
     */
    @Test
    void codecsReadBackWhatTheyWrite() {
        GymRecord gym = GymRecord.createEmpty(A, B, 1L).withClaim(TeamId.VALOR, A, 80, 2L).withSessionStarted(B, A, 3L);
        assertEquals(gym, GymRecordCodec.readWithMigration(GymRecordCodec.write(gym)));
        DefenderAssignment defender = DefenderAssignment.create(A, B, A, "cobblemon:eevee", 5L).withMotivationReducedBy(30);
        assertEquals(defender, DefenderAssignmentCodec.read(DefenderAssignmentCodec.write(defender)));
        TerritorialCombatSession session = TerritorialCombatSession.prepared(A, B, 6L, 7L,
                new TerritorialChallengerSnapshot(B, A, "cobblemon:machamp", 40, 505),
                List.of(new TerritorialDefenderSnapshot(A, A, A, B, "cobblemon:eevee", 20, 325)))
                .withActive().withDefenderWon(A, 8L).withMotivationApplied();
        assertEquals(session, TerritorialCombatSessionCodec.read(TerritorialCombatSessionCodec.write(session)));
    }
}

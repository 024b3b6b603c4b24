/*
 * Checks the rule classes directly, with no game started. It covers when a lobby may start and how
 * its timeout resets, the grace deadline kept per player in a map, the gate that lets each
 * registered battle count once, and the boss level and arena lookup.
 */
package com.renmerix.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The lobby, grace and battle-outcome rules the raid lobby and the global raid rest on. */
class RaidRulesTest {
    static final UUID PLAYER = UUID.randomUUID();
    static final UUID BATTLE = UUID.randomUUID();

    @Test
    void aLobbyStartsOnlyWithSomeoneReadyAndOtherwiseWaitsTenSeconds() {
        assertFalse(RaidLobbyRules.canStartRaid(List.of()) || RaidLobbyRules.canStartRaid(null));
        assertTrue(RaidLobbyRules.canStartRaid(List.of(PLAYER)));
        // An empty ready list turns a timer at 0 into 10 seconds, anyone ready gives 0, and a
        // timer still at 7 keeps its 7.
        assertEquals(10, RaidLobbyRules.nextSecondsOnTimeout(0, List.of()));
        assertEquals(0, RaidLobbyRules.nextSecondsOnTimeout(0, List.of(PLAYER)));
        assertEquals(7, RaidLobbyRules.nextSecondsOnTimeout(7, List.of()));
    }

    @Test
    void graceIsSetOnceAndEndsAtItsDeadline() {
        Map<UUID, Long> grace = new HashMap<>();
        long deadline = RaidGraceRules.registerGrace(PLAYER, grace, 1_000L);
        // The deadline is the first registration time plus 60 000: 1 000 + 60 000 = 61 000.
        assertEquals(61_000L, deadline);
        // Registering again at 50 000 returns the first deadline instead of moving it.
        assertEquals(deadline, RaidGraceRules.registerGrace(PLAYER, grace, 50_000L));
        assertTrue(RaidGraceRules.isWithinGrace(PLAYER, grace, 60_999L));
        // The deadline itself counts as expired, while one millisecond earlier is still within
        // grace.
        assertTrue(RaidGraceRules.isGraceExpired(PLAYER, grace, 61_000L));
        assertFalse(RaidGraceRules.isWithinGrace(UUID.randomUUID(), grace, 0L) || RaidGraceRules.isGraceExpired(null, grace, 0L));
        assertTrue(RaidGraceRules.canReconnect(true, null, 0L));
        // canReconnect needs its first argument true, and 5 given at time 5 is refused.
        assertFalse(RaidGraceRules.canReconnect(false, null, 0L) || RaidGraceRules.canReconnect(true, 5L, 5L));
    }

    @Test
    void eachRaidBattleCountsOnceForItsOwnPlayer() {
        BattleOutcomeGate gate = new BattleOutcomeGate();
        gate.register(PLAYER, BATTLE);
        // A battle id not registered for the player is refused, the registered one counts once,
        // and remove drops a pair registered again.
        assertFalse(gate.accept(PLAYER, UUID.randomUUID()));
        assertTrue(gate.accept(PLAYER, BATTLE));
        assertFalse(gate.accept(PLAYER, BATTLE));
        gate.register(PLAYER, BATTLE);
        gate.remove(PLAYER);
        assertFalse(gate.accept(PLAYER, BATTLE));
    }

    @Test
    void bossLevelsGrowWithTierAndPlayersUpToTheCap() {
        // Examples: (1, false, 1) gives 20, (3, true, 0) gives 70, and (9, true, 9) gives the
        // capped 85.
        assertEquals(20, RaidBalance.level(1, false, 1));
        assertEquals(70, RaidBalance.level(3, true, 0));
        assertEquals(85, RaidBalance.level(9, true, 9));
        assertEquals("raid_fire.litematic", RaidArenaManager.resolveArenaForBoss("charizard", 6, true));
        // The species is trimmed and its case ignored, and for machamp the tier and flag do not
        // change the arena.
        assertEquals(RaidArenaManager.resolveArenaForBoss("machamp", 1, false), RaidArenaManager.resolveArenaForBoss(" Machamp ", 5, true));
    }
}

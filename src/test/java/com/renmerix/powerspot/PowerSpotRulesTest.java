/*
 * Checks power spot rules without a game session: the per-tier tables, how stationed candies
 * accrue over time, and how an assignment is stored and restored. A helper builds assignments with
 * fixed ids and varies only the three time and count fields under test.
 */
package com.renmerix.powerspot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;

import org.junit.jupiter.api.Test;

/** The Max battle tier tables, the stationed candy clock and the assignment codec. */
class PowerSpotRulesTest {

    @Test
    void tiersSetCostPartySizeAndBossLevel() {
        assertEquals(250, MaxBattleArenaManager.getCostForTier(1));
        assertEquals(400, MaxBattleArenaManager.getCostForTier(4));
        assertEquals(800, MaxBattleArenaManager.getCostForTier(6));
        assertEquals(8, MaxBattleArenaManager.getMaxPlayersForTier(1));
        assertEquals(4, MaxBattleArenaManager.getMaxPlayersForTier(5));
        // Gigamax bosses take twelve trainers whatever their tier.
        assertEquals(12, MaxBattleArenaManager.getMaxPlayersForSpecies("charizard", 1));
        assertEquals(8, MaxBattleArenaManager.getMaxPlayersForSpecies("pikachu", 1));
        // Species names are trimmed and compared without case, and an empty name falls back to
        // tier 3.
        assertEquals(1, MaxBattleArenaManager.getTierForSpecies(" Pikachu "));
        assertEquals(5, MaxBattleArenaManager.getTierForSpecies("snorlax"));
        assertEquals(3, MaxBattleArenaManager.getTierForSpecies(""));
        // Boss levels do not rise with the tier: tier 9 gives a lower level than tier 6.
        assertEquals(75, MaxBattleArenaManager.getBossLevelForTier(6));
        assertEquals(50, MaxBattleArenaManager.getBossLevelForTier(9));
    }

    @Test
    void candiesAccrueOnePerQuarterHourUpToFive() {
        long now = System.currentTimeMillis();
        assertEquals(0, assignment(now, 0, now).getAvailableCandies());
        // Thirty-one minutes holds two full quarter hours, so 2 candies.
        assertEquals(2, assignment(now, 0, now - 31 * 60_000L).getAvailableCandies());
        // The third argument is added to the accrued count: 3 + 4 quarter hours = 7, capped at 5.
        assertEquals(5, assignment(now, 3, now - 60 * 60_000L).getAvailableCandies());
        // A clock set back gives nothing rather than a negative count.
        assertEquals(1, assignment(now, 1, now + 60 * 60_000L).getAvailableCandies());
    }

    @Test
    void assignmentsSurviveTheCodecAndOldTagsCountCandiesFromStationing() {
        PowerSpotStationedAssignment written = assignment(1_000L, 2, 5_000L);
        // A write followed by read must give an equal record.
        assertEquals(written, PowerSpotStationedAssignmentCodec.read(PowerSpotStationedAssignmentCodec.write(written)));
        class_2487 old = PowerSpotStationedAssignmentCodec.write(written);
        old.method_10551("lastCandyAt");
        // Without its lastCandyAt tag, an older tag counts from stationedAt, here 1000.
        assertEquals(1_000L, PowerSpotStationedAssignmentCodec.read(old).lastCandyAt());
    }

    static PowerSpotStationedAssignment assignment(long stationedAt, int collected, long lastCandyAt) {
        // Fixed ids and position keep equality checks stable across writes.
        return new PowerSpotStationedAssignment(new UUID(1, 2), "minecraft:overworld", new class_2338(4, 64, -7), new UUID(3, 4),
                "Ash", new UUID(5, 6), "pikachu", "Pikachu", 20, stationedAt, collected, lastCandyAt);
    }
}

/*
 * Tests the roulette's pure prize rules without a running game. One test covers the item id filter
 * for the general pool, lucky-ball detection and the size of the fixed `PRIZES` list. The other
 * covers validation and weighted picking for reward capsule tables, and shows the default capsule
 * config has as many rewards as `PRIZES`.
 */
package com.renmerix.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The roulette's prize rules: which items the general pool may give, lucky balls and the capsule tables. */
class RouletteRulesTest {
    @Test
    void thePrizePoolLeavesOutAdminAndTechnicalItems() {
        // Ordinary vanilla and mod items pass the filter. The phone, the command block and air are
        // kept out.
        assertTrue(RoulettePrizePool.allowed("minecraft:diamond"));
        assertTrue(RoulettePrizePool.allowed("cobble_go_odyssey:lure_glacial"));
        assertFalse(RoulettePrizePool.allowed("cobble_go_odyssey:odyssey_phone"));
        assertFalse(RoulettePrizePool.allowed("minecraft:command_block"));
        assertFalse(RoulettePrizePool.allowed("minecraft:air"));
        assertTrue(RoulettePrizePool.isLuckyBall("master_ball") && !RoulettePrizePool.isLuckyBall("poke_ball"));
        assertEquals(48, RouletteTicketItem.PRIZES.size());
    }

    @Test
    void capsuleTablesAreValidatedAndPickedByWeight() {
        // The weights 45, 35 and 20 add up to 100, so each entry's share of a roll is easy to
        // read.
        List<RewardCapsuleConfig.Entry> table = List.of(new RewardCapsuleConfig.Entry("a:x", 2, 4, 45D),
                new RewardCapsuleConfig.Entry("a:y", 1, 2, 35D), new RewardCapsuleConfig.Entry("a:z", 2, 3, 20D));
        assertTrue(RewardCapsuleConfig.valid(table));
        // Taking the roll as a fraction of the total weight, 0.5 falls at 50. That is past x's
        // band of 0–45 and inside y's band of 45–80.
        assertEquals("a:y", RewardCapsuleConfig.select(table, 0.5).item());
        assertEquals("a:x", RewardCapsuleConfig.select(table, 0.0).item());
        // A roll of 0.0 gives the first entry, and 1.0 gives the last one, so both ends of the
        // range map to an entry.
        assertEquals("a:z", RewardCapsuleConfig.select(table, 1.0).item());
        // A second value above the third fails validation, as does a zero weight or an empty
        // table.
        assertFalse(RewardCapsuleConfig.valid(List.of(new RewardCapsuleConfig.Entry("a:x", 3, 2, 1D))));
        assertFalse(RewardCapsuleConfig.valid(List.of(new RewardCapsuleConfig.Entry("a:x", 1, 2, 0D))));
        assertFalse(RewardCapsuleConfig.valid(List.of()));
        assertEquals(48, RewardCapsuleConfig.defaults().rewards.size());
    }
}

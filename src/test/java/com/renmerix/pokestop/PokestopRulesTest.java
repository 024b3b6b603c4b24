/*
 * Pure unit checks of the Pokéstop rules with no server: reward rolls from a table built in code,
 * the inventory fit calculation, the state and validation helpers, and codec round trips. A seeded
 * Random makes the rolls repeatable.
 */
package com.renmerix.pokestop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The rules under the Pokéstop jobs: reward rolls, inventory fit, states, validations and the saved forms. */
class PokestopRulesTest {
    /**
     * Builds a reward entry by setting its public fields directly: weight is the pick weight and
     * min..max the count range.
     */
    static PokestopRewardEntry entry(String id, int weight, int min, int max) {
        PokestopRewardEntry e = new PokestopRewardEntry();
        e.itemId = id;
        e.weight = weight;
        e.minCount = min;
        e.maxCount = max;
        return e;
    }

    @Test
    void rollsKeepPicksAndCountsInBoundsAndSkipUnusableEntries() {
        PokestopRewardTable table = new PokestopRewardTable();
        table.picksMin = 2;
        table.picksMax = 4;
        // Only a:ok is usable: a:x has weight 0, and the blank id is skipped even with weight 5.
        // a:ok asks for 0..99.
        table.entries = new ArrayList<>(List.of(entry("a:x", 0, 1, 1), entry(" ", 5, 1, 1), entry("a:ok", 3, 0, 99)));
        // Seed 7 and 200 rolls make the checks the same on every run.
        Random random = new Random(7);
        for (int i = 0; i < 200; i++) {
            List<RolledReward> rolled = PokestopRewardRoll.roll(table, random);
            // Each roll gives between picksMin 2 and picksMax 4 rewards.
            assertTrue(rolled.size() >= 2 && rolled.size() <= 4, rolled.toString());
            for (RolledReward r : rolled) {
                assertEquals("a:ok", r.itemId());
                // Counts stay within 1..64 even though a:ok asks for 0..99.
                assertTrue(r.count() >= 1 && r.count() <= 64);
            }
        }
        table.entries = List.of(entry("a:x", 0, 1, 1));
        // With no usable entry the roll returns an empty list.
        assertTrue(PokestopRewardRoll.roll(table, random).isEmpty());
    }

    @Test
    void inventoryFitFillsPartialStacksThenFreeSlots() {
        // One occupied slot holds 60 items of a 64-item stack.
        List<InventoryFitCheck.OccupiedSlot> slots = List.of(new InventoryFitCheck.OccupiedSlot("ball", 60, 64));
        // 60 + 4 = 64 fills the partial stack, so no free slot is needed.
        assertTrue(InventoryFitCheck.canFitAll(slots, 0, List.of(new InventoryFitCheck.Grant("ball", 4, 64))));
        // 100 + 28 = 128 of the same item is exactly two stacks of 64 in the two free slots.
        assertTrue(InventoryFitCheck.canFitAll(List.of(), 2, List.of(new InventoryFitCheck.Grant("b", 100, 64),
                new InventoryFitCheck.Grant("b", 28, 64))));
        // 100 of b takes two slots (64 + 36), and c needs a third, so two free slots are not
        // enough.
        assertFalse(InventoryFitCheck.canFitAll(List.of(), 2, List.of(new InventoryFitCheck.Grant("b", 100, 64),
                new InventoryFitCheck.Grant("c", 1, 64))));
    }

    @Test
    void statesAndValidationsReportTheFirstProblem() {
        // When the two times are equal the cooldown is over; one less keeps COOLDOWN.
        assertEquals(PokestopState.ACTIVE, PokestopTransitions.effectiveState(PokestopState.COOLDOWN, 100, 100));
        assertEquals(PokestopState.COOLDOWN, PokestopTransitions.effectiveState(PokestopState.COOLDOWN, 100, 99));
        // With every check false, the first message reported is the missing stop.
        assertEquals(Optional.of("no existe ninguna Poképarada Odyssey con ese id"),
                PokestopSpinValidation.validate(false, false, false, false, PokestopState.ACTIVE));
        // With only the fourth flag false, the distance message is reported.
        assertTrue(PokestopSpinValidation.validate(true, true, true, false, PokestopState.ACTIVE).get().contains("lejos"));
        assertTrue(PokestopSpinValidation.validate(true, true, true, true, PokestopState.COOLDOWN).get().contains("COOLDOWN"));
        assertTrue(PokestopSpinValidation.validate(true, true, true, true, PokestopState.ACTIVE).isEmpty());
        // With all four flags true, creation is refused with the no-duplicate message.
        assertTrue(PokestopCreationValidation.validate(true, true, true, true).get().contains("no se duplica"));
        // true gives an error and false gives none.
        assertTrue(PlacementCreationValidation.validate(true).isPresent() && PlacementCreationValidation.validate(false).isEmpty());
    }

    @Test
    void recordsAndPlacementsReadBackAsWritten() {
        // A record after a spin and a disable shows that those fields round-trip as well.
        OdysseyPokestopRecord stop = OdysseyPokestopRecord.create(UUID.randomUUID(), UUID.randomUUID(), "Faro", "d", "LANDMARK",
                "minecraft:overworld", 1.5, 64, -2.5, 3.0, 300_000L, UUID.randomUUID(), 10L)
                .withSpun(20L).withDisabled("obras", 30L);
        assertEquals(stop, OdysseyPokestopRecordCodec.readWithMigration(OdysseyPokestopRecordCodec.write(stop)));
        OdysseyPokestopPlacement pending = OdysseyPokestopPlacement.create(UUID.randomUUID(), "minecraft:overworld", 5, 64, -7,
                UUID.randomUUID(), 10L);
        // Placements round-trip both while pending and after approval, which adds three ids and a
        // time.
        assertEquals(pending, OdysseyPokestopPlacementCodec.readWithMigration(OdysseyPokestopPlacementCodec.write(pending)));
        OdysseyPokestopPlacement approved = pending.withApproved(UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID(), 20L);
        assertEquals(approved, OdysseyPokestopPlacementCodec.readWithMigration(OdysseyPokestopPlacementCodec.write(approved)));
    }
}

package com.renmerix.pokestop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pure stack-fit calculator (no Minecraft types).
 */
public final class InventoryFitCheck {

    private InventoryFitCheck() {
    }

    /** A non-empty inventory slot: the item id it holds, its current count and the Item's max stack size. */
    public record OccupiedSlot(String itemId, int count, int maxStackSize) {
    }

    /** A reward to fit: the item id, the total count and the Item's max stack size. */
    public record Grant(String itemId, int count, int maxStackSize) {
    }

    /**
     * Pure placement simulator: for each grant, first fill partial stacks of the same item in occupied
     * slots, then spill the remainder into new stacks of at most {@code maxStackSize} per free slot
     * (one free slot starts one new stack).
     *
     * @param occupiedSlots items already in the player's inventory
     * @param emptySlotCount number of fully-empty slots
     * @param grants rewards to fit
     * @return {@code true} when every grant lands
     */
    public static boolean canFitAll(List<OccupiedSlot> occupiedSlots, int emptySlotCount, List<Grant> grants) {
        // Free room across all partial stacks of an item is pooled, because a grant may be split
        // over several of them.
        Map<String, Integer> remainingCapacityByItem = new HashMap<>();
        for (OccupiedSlot slot : occupiedSlots) {
            int free = Math.max(0, slot.maxStackSize() - slot.count());
            if (free > 0) {
                remainingCapacityByItem.merge(slot.itemId(), free, Integer::sum);
            }
        }
        int freeSlots = emptySlotCount;
        // Grants consume capacity and free slots in list order. An empty list always fits.
        for (Grant grant : grants) {
            int need = grant.count();
            int available = remainingCapacityByItem.getOrDefault(grant.itemId(), 0);
            int usedFromExisting = Math.min(need, available);
            need -= usedFromExisting;
            if (usedFromExisting > 0) {
                remainingCapacityByItem.put(grant.itemId(), available - usedFromExisting);
            }
            while (need > 0) {
                if (freeSlots <= 0) {
                    return false;
                }
                int placed = Math.min(need, grant.maxStackSize());
                need -= placed;
                freeSlots--;
                // Room left in a newly opened slot is pooled too, so a later grant of the same
                // item fills it first. Example with a max of 64: a grant of 100 uses two slots (64
                // and 36) and leaves 28.
                int leftoverInNewSlot = grant.maxStackSize() - placed;
                if (leftoverInNewSlot > 0) {
                    remainingCapacityByItem.merge(grant.itemId(), leftoverInNewSlot, Integer::sum);
                }
            }
        }
        return true;
    }
}

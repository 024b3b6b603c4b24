/*
 * Checks whether a list of reward stacks would fit in a player's main inventory, and separately
 * hands them out, dropping whatever the inventory does not take. fits only simulates, so callers
 * can check before giving anything; grant does not call fits itself.
 */
package com.renmerix.pokestop;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

public final class PhotoDiscInventoryGrant {
    private PhotoDiscInventoryGrant() {
    }

    /** Simula la inserción sobre una copia del inventario principal, sin modificar el real. */
    public static boolean fits(class_1661 inventory, List<class_1799> rewards) {
        // Works on a copy of every slot so the simulated merges never touch the real inventory.
        List<class_1799> slots = new ArrayList<>(inventory.field_7547.size());
        for (class_1799 stack : inventory.field_7547) {
            slots.add(stack.method_7972());
        }
        for (class_1799 reward : rewards) {
            if (reward.method_7960()) {
                continue;
            }
            int remaining = reward.method_7947();
            for (class_1799 slot : slots) {
                // First pass: tops up non-empty slots holding a matching stack, by the room left
                // in each. The room is clamped at zero, so an over-full slot takes nothing.
                if (slot.method_7960() || !class_1799.method_31577(slot, reward)) {
                    continue;
                }
                int moved = Math.min(remaining, Math.max(0, slot.method_7914() - slot.method_7947()));
                slot.method_7933(moved);
                remaining -= moved;
                if (remaining == 0) {
                    break;
                }
            }
            // Second pass: fills empty slots with up to one full stack each. A reward of 100 with
            // a method_7914 limit of 64 takes two empty slots, 64 and 36. The placed copies then
            // count as occupied for later rewards.
            for (int i = 0; remaining > 0 && i < slots.size(); i++) {
                if (slots.get(i).method_7960()) {
                    int moved = Math.min(remaining, reward.method_7914());
                    class_1799 placed = reward.method_7972();
                    placed.method_7939(moved);
                    slots.set(i, placed);
                    remaining -= moved;
                }
            }
            // Rewards are checked in list order, each using space left by the earlier ones, and
            // any leftover fails the whole check at once.
            if (remaining > 0) {
                return false;
            }
        }
        return true;
    }

    public static void grant(class_3222 player, List<class_1799> rewards) {
        for (class_1799 reward : rewards) {
            // Works on a copy of the reward; whatever is still left in it after method_7394 goes
            // to method_7328.
            class_1799 remaining = reward.method_7972();
            player.method_31548().method_7394(remaining);
            if (!remaining.method_7960()) {
                player.method_7328(remaining, false);
            }
        }
    }
}

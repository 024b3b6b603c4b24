/*
 * Keeps each player's infinite-incubator egg as a stored compound in OdysseySavedData rather than
 * as an inventory stack. tick runs once every 20 game ticks. It first moves eligible active eggs
 * out of the inventory into storage through migrateInventoryEgg. Then, if the player still holds
 * the reservation for the stored egg's id, it rebuilds a temporary stack, advances it through
 * ActiveEggItem.tickStoredEgg and writes the result back. getStoredEgg rebuilds the same kind of
 * stack for display.
 */
package com.renmerix.catalog;

import com.renmerix.data.OdysseySavedData;

import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class InfiniteIncubationService {
    private InfiniteIncubationService() {
    }

    /**
     * Builds a fresh active egg stack carrying the stored data; an empty compound means no stored
     * egg and gives the empty stack.
     */
    public static class_1799 getStoredEgg(class_3222 player) {
        class_2487 state = OdysseySavedData.get(player.field_13995).storedInfiniteEgg(player.method_5667());
        if (state.method_33133()) {
            return class_1799.field_8037;
        }
        class_1799 egg = new class_1799(OdysseyItems.ACTIVE_EGG);
        egg.method_57379(class_9334.field_49628, class_9279.method_57456(state));
        return egg;
    }

    public static void tick(class_3222 player) {
        // Skips dead players and spectators, and runs only when world time is a multiple of 20;
        // e.g. times 40 and 60 run, 41 does not.
        if (!player.method_5805() || player.method_7325() || player.method_37908().method_8510() % 20L != 0L) {
            return;
        }
        // Migration runs before the stored state is read, so an egg moved into storage in this
        // pass can advance in the same pass.
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (stack.method_31574(OdysseyItems.ACTIVE_EGG)) migrateInventoryEgg(player, slot, stack);
        }

        OdysseySavedData saved = OdysseySavedData.get(player.field_13995);
        class_2487 state = saved.storedInfiniteEgg(player.method_5667());
        // Progress is applied only when the stored egg has an id and this player still owns the
        // reservation for that id.
        if (state.method_33133() || !state.method_25928("EggInstanceId")
            || !saved.ownsInfiniteEggReservation(player.method_5667(), state.method_25926("EggInstanceId"))) {
            return;
        }

        long now = player.method_37908().method_8510();
        // Skip a tick that was already processed; otherwise record it before running progress.
        if (state.method_10537("LastIncubationTick") == now && state.method_10545("LastIncubationTick")) {
            return;
        }
        state.method_10544("LastIncubationTick", now);

        class_1799 egg = new class_1799(OdysseyItems.ACTIVE_EGG);
        egg.method_57379(class_9334.field_49628, class_9279.method_57456(state));
        ActiveEggItem.tickStoredEgg(egg, player);
        // If ticking leaves the stack empty, nothing is written back.
        if (egg.method_7960()) {
            return;
        }
        // Checked again after ticking, so the write is skipped if the reservation no longer names
        // this id.
        if (!saved.ownsInfiniteEggReservation(player.method_5667(), state.method_25926("EggInstanceId"))) {
            return;
        }
        class_2487 updated = egg.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        saved.storeInfiniteEgg(player.method_5667(), state.method_25926("EggInstanceId"), updated);
    }

    /**
     * Decides what happens to one active egg in the inventory. Eggs of another incubator kind, or
     * owned by someone else, are left alone. With no stored egg, the egg is reserved, stamped with
     * id, owner and INFINITE kind, and stored, and its slot is cleared only if storing succeeds.
     * With a stored egg, a copy with the same id is removed and any other egg is swapped for a
     * fresh egg of its normalized EggKm distance.
     */
    static void migrateInventoryEgg(class_3222 player, int slot, class_1799 stack) {
        class_2487 state = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        String kind = state.method_10558("IncubatorKind");
        // Only unbound or INFINITE eggs owned by this player move into the
        // infinite reservoir; other stacks stay untouched.
        if (!kind.isEmpty() && !"INFINITE".equals(kind)) {
            return;
        }
        if (state.method_25928("EggOwner") && !player.method_5667().equals(state.method_25926("EggOwner"))) {
            return;
        }
        OdysseySavedData saved = OdysseySavedData.get(player.field_13995);
        UUID owner = player.method_5667();
        class_2487 existing = saved.storedInfiniteEgg(owner);
        if (existing.method_33133()) {
            // An egg with no instance id gets a new random one before the reservation checks.
            UUID egg = state.method_25928("EggInstanceId")
                ? state.method_25926("EggInstanceId") : UUID.randomUUID();
            if (saved.hasInfiniteEggReservation(owner)) {
                // Another egg already holds the reservation; this copy is
                // replaced with a fresh egg of the same distance.
                if (!saved.ownsInfiniteEggReservation(owner, egg)) {
                    player.method_31548().method_5447(slot, EggIncubation.createEgg(
                        EggTypes.normalize(state.method_10550("EggKm"))));
                    return;
                }
            } else {
                // An INFINITE egg without a reservation is treated as a
                // duplicate and replaced with a fresh egg.
                if ("INFINITE".equals(kind)) {
                    player.method_31548().method_5447(slot, EggIncubation.createEgg(
                            EggTypes.normalize(state.method_10550("EggKm"))));
                    return;
                }
                // If reserving fails the egg stays in the inventory, and a later tick passes over
                // it again.
                if (!saved.reserveInfiniteEgg(owner, egg)) {
                    return;
                }
            }
            state.method_25927("EggInstanceId", egg);
            state.method_25927("EggOwner", owner);
            state.method_10582("IncubatorKind", "INFINITE");
            if (saved.storeInfiniteEgg(owner, egg, state)) {
                player.method_31548().method_5447(slot, class_1799.field_8037);
            }
        } else if (state.method_25928("EggInstanceId") && existing.method_25928("EggInstanceId")
            && state.method_25926("EggInstanceId").equals(existing.method_25926("EggInstanceId"))) {
            // The stored copy takes precedence; drop the inventory duplicate.
            player.method_31548().method_5447(slot, class_1799.field_8037);
        } else {
            player.method_31548().method_5447(slot, EggIncubation.createEgg(
                    EggTypes.normalize(state.method_10550("EggKm"))));
        }
    }
}

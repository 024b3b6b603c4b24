/*
 * Turns a dormant egg item into an active, hatching egg. The egg is either held in the player's
 * inventory through a physical incubator (normal or super), or kept outside the inventory through
 * the player's single infinite slot in the server's saved data. The availability checks read the
 * inventory's active eggs and the saved-data reservations, and start reruns them before changing
 * anything. start then builds the active egg's data and reserves it in saved data. Only after that
 * reservation succeeds does it spend an incubator use, consume the egg and place the active egg.
 * Physical incubators are tracked by an IncubatorId string in their data, which reservations key
 * on once parsed as a UUID.
 */
package com.renmerix.catalog;

import com.renmerix.data.OdysseySavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class EggIncubation {
    private EggIncubation() {
    }

    /**
     * Scans the inventory slots in order and stops at the first active egg, so true means at least
     * one incubation is in progress.
     */
    public static boolean hasActiveEgg(class_1657 player) {
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            if (player.method_31548().method_5438(i).method_31574(OdysseyItems.ACTIVE_EGG)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the stacks in slot order and returns them through List.copyOf, so the returned list
     * is unmodifiable and callers only read the eggs' data.
     */
    public static List<class_1799> activeEggs(class_1657 player) {
        List<class_1799> eggs = new ArrayList<>();
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(OdysseyItems.ACTIVE_EGG)) {
                eggs.add(stack);
            }
        }
        return List.copyOf(eggs);
    }

    /**
     * The infinite slot is free only when a server is present and no infinite reservation is held
     * for the player's UUID. It also requires every active egg in the inventory to carry an
     * IncubatorKind, so a single active egg with an empty kind makes this false.
     */
    public static boolean infiniteAvailable(class_1657 player) {
        if (player.method_5682() == null) {
            return false;
        }
        if (OdysseySavedData.get(player.method_5682()).hasInfiniteEggReservation(player.method_5667())) {
            return false;
        }
        for (class_1799 active : activeEggs(player)) {
            class_2487 data = active.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
            if (data.method_10558("IncubatorKind").isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Delegates to the saved data, and with no server it returns false without touching anything.
     */
    public static boolean cancelInfinite(class_1657 player) {
        return player.method_5682() != null
                && OdysseySavedData.get(player.method_5682()).cancelInfiniteEggReservation(player.method_5667());
    }

    /**
     * A null or empty incubator asks about the infinite slot instead. A stack of more than one is
     * available because start splits it and gives the used copy a fresh id, and one with no
     * IncubatorId gets a new id on use. Otherwise its id must parse as a UUID and have no physical
     * reservation, and a malformed id counts as unavailable.
     */
    public static boolean incubatorAvailable(class_1657 player, class_1799 incubator) {
        if (incubator == null || incubator.method_7960()) {
            return infiniteAvailable(player);
        }
        if (!incubator.method_31574(OdysseyItems.EGG_INCUBATOR) && !incubator.method_31574(OdysseyItems.SUPER_EGG_INCUBATOR)) {
            return false;
        }
        if (player.method_5682() == null) {
            return false;
        }
        if (incubator.method_7947() > 1) {
            return true;
        }
        String id = incubator.method_57825(class_9334.field_49628, class_9279.field_49302)
                .method_57461()
                .method_10558("IncubatorId");
        if (id.isEmpty()) {
            return true;
        }
        try {
            return !OdysseySavedData.get(player.method_5682()).hasPhysicalEggReservation(UUID.fromString(id));
        } catch (IllegalArgumentException invalid) {
            return false;
        }
    }

    /**
     * A null incubator selects the infinite kind in the full overload.
     */
    public static boolean start(class_1657 player, class_1799 egg) {
        return start(player, egg, null);
    }

    /**
     * Builds a dormant egg with a normalized EggKm, so createEgg(3) yields a 2 km egg.
     */
    public static class_1799 createEgg(int km) {
        class_1799 egg = new class_1799(OdysseyItems.DORMANT_EGG);
        class_2487 tag = new class_2487();
        tag.method_10569("EggKm", EggTypes.normalize(km));
        egg.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        return egg;
    }

    /**
     * Returns true only when the egg was consumed and incubation began. A false return leaves
     * every item stack unchanged, and a failed infinite store releases the reservation it just
     * made.
     */
    public static boolean start(class_1657 player, class_1799 egg, class_1799 incubator) {
        if (!egg.method_31574(OdysseyItems.DORMANT_EGG) || egg.method_7960()) {
            return false;
        }

        // Anything other than no incubator, a super incubator or a normal incubator yields null
        // and is rejected.
        Incubator kind = incubator == null || incubator.method_7960() ? Incubator.INFINITE
                : incubator.method_31574(OdysseyItems.SUPER_EGG_INCUBATOR) ? Incubator.SUPER
                : incubator.method_31574(OdysseyItems.EGG_INCUBATOR) ? Incubator.NORMAL : null;
        if (kind == null) {
            return false;
        }
        if (kind == Incubator.INFINITE && !infiniteAvailable(player)) {
            return false;
        }
        if (kind != Incubator.INFINITE && !incubatorAvailable(player, incubator)) {
            return false;
        }

        // The infinite kind has no incubator stack, so it reads an empty compound and incubatorId
        // is the empty string.
        class_2487 incubatorData = kind == Incubator.INFINITE ? new class_2487()
                : incubator.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        String incubatorId = incubatorData.method_10558("IncubatorId");
        // A single incubator whose id already tags an active egg in the inventory cannot start a
        // second egg.
        if (kind != Incubator.INFINITE && incubator.method_7947() == 1 && !incubatorId.isEmpty()) {
            for (class_1799 activeEgg : activeEggs(player)) {
                String activeId = activeEgg.method_57825(class_9334.field_49628, class_9279.field_49302)
                        .method_57461()
                        .method_10558("IncubatorId");
                if (incubatorId.equals(activeId)) {
                    return false;
                }
            }
        }
        // Physical kinds need a slot for the active egg: the first empty one, or the egg's own
        // slot when that stack holds exactly one egg and will be emptied by the shrink below.
        int target = -1;
        if (kind != Incubator.INFINITE) {
            for (int i = 0; i < player.method_31548().field_7547.size(); i++) {
                class_1799 slot = player.method_31548().method_5438(i);
                if (slot.method_7960() || slot == egg && slot.method_7947() == 1) {
                    target = i;
                    break;
                }
            }
        }
        if (kind != Incubator.INFINITE && target < 0) {
            player.method_43496(class_2561.method_43470(
                    "§cLibera un espacio del inventario para el huevo en incubación."));
            return false;
        }
        // A stacked incubator is split, so the used one needs its own free slot.
        int chargedSlot = -1;
        if (kind != Incubator.INFINITE && incubator.method_7947() > 1) {
            for (int i = 0; i < player.method_31548().field_7547.size(); i++) {
                if (i != target && player.method_31548().method_5438(i).method_7960()) {
                    chargedSlot = i;
                    break;
                }
            }
            if (chargedSlot < 0) {
                player.method_43496(class_2561.method_43470(
                        "§cLibera otro espacio para guardar la incubadora usada."));
                return false;
            }
        }

        // A missing or unknown distance in the dormant egg falls back to 2 km.
        class_2487 eggData = egg.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        int km = EggTypes.normalize(eggData.method_10550("EggKm"));
        class_1799 active = new class_1799(OdysseyItems.ACTIVE_EGG);
        class_2487 activeData = new class_2487();
        UUID eggId = UUID.randomUUID();
        activeData.method_25927("EggInstanceId", eggId);
        activeData.method_25927("EggOwner", player.method_5667());
        activeData.method_10569("EggKm", km);
        activeData.method_10582("IncubatorKind", kind.name());
        if (kind != Incubator.INFINITE) {
            // A stacked incubator or one without an id gets a new random UUID, so each split copy
            // is reserved on its own.
            if (incubatorId.isEmpty() || incubator.method_7947() > 1) {
                incubatorId = UUID.randomUUID().toString();
            }
            activeData.method_10582("IncubatorId", incubatorId);
        }
        // The threshold is the distance in meters, cut to two thirds for the super kind: a 5 km
        // egg needs 5000 m normally and about 3333.3 m in a super incubator.
        activeData.method_10549("HatchThreshold", EggTypes.meters(km)
                * (kind == Incubator.SUPER ? 2.0D / 3.0D : 1.0D));
        active.method_57379(class_9334.field_49628, class_9279.method_57456(activeData));
        if (player.method_5682() == null) {
            return false;
        }
        OdysseySavedData savedData = OdysseySavedData.get(player.method_5682());
        // Reserving before any stack is changed means a refused reservation leaves the inventory
        // as it was.
        if (kind == Incubator.INFINITE) {
            if (!savedData.reserveInfiniteEgg(player.method_5667(), eggId)) {
                return false;
            }
            if (!savedData.storeInfiniteEgg(player.method_5667(), eggId, activeData)) {
                savedData.releaseInfiniteEgg(player.method_5667(), eggId);
                return false;
            }
        } else {
            UUID physicalId;
            try {
                // The id came from the stack or was just generated, and a stored id that does not
                // parse aborts the start here.
                physicalId = UUID.fromString(incubatorId);
            } catch (IllegalArgumentException invalid) {
                return false;
            }
            if (!savedData.reservePhysicalEgg(physicalId, eggId)) {
                return false;
            }
        }

        if (kind != Incubator.INFINITE) {
            // A missing or out-of-range use count is treated as a fresh incubator with 3 uses, so
            // a tag without UsesRemaining reads 0, becomes 3 and is saved as 2.
            int uses = incubatorData.method_10550("UsesRemaining");
            if (uses <= 0 || uses > 3) {
                uses = 3;
            }
            // From a stack, one copy is split off and the stack shrinks by one. That copy carries
            // the id and one fewer use into the extra slot found earlier, or is dropped when it
            // had its last use.
            if (incubator.method_7947() > 1) {
                class_1799 charged = incubator.method_46651(1);
                incubator.method_7934(1);
                if (uses > 1) {
                    class_2487 tag = charged.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
                    tag.method_10569("UsesRemaining", uses - 1);
                    tag.method_10582("IncubatorId", incubatorId);
                    charged.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
                    player.method_31548().method_5447(chargedSlot, charged);
                }
            } else if (uses == 1) {
                incubator.method_7934(1);
            } else {
                class_2487 tag = incubator.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
                tag.method_10569("UsesRemaining", uses - 1);
                tag.method_10582("IncubatorId", incubatorId);
                incubator.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
            }
        }
        // Shrinking first lets the target be the egg's own slot, which this empties when it held
        // one egg.
        egg.method_7934(1);
        // Infinite eggs are not put in the inventory, since their data is kept only in the saved
        // data.
        if (kind != Incubator.INFINITE) {
            player.method_31548().method_5447(target, active);
        }
        player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14978, class_3419.field_15248, 1.0F, 1.2F);
        player.method_43496(class_2561.method_43470("§aHuevo de " + km + " km en incubación."));
        return true;
    }

    public enum Incubator {
        INFINITE,
        NORMAL,
        SUPER
    }
}

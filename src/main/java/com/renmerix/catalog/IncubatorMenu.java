/*
 * Drives an incubator screen made of one display slot for the egg being incubated (menu id 0) and
 * the player's 36 inventory slots (ids 1–36). A button click picks which incubator item in the
 * inventory is in use. Id 0 picks the per-player infinite incubator instead. Two menu properties
 * carry that choice and the slot of its active egg. getActiveEgg resolves the egg to show for the
 * current choice. Clicking or quick-moving a dormant egg into the display calls startEgg, which
 * hands off to EggIncubation and then re-finds the new active egg and its incubator. Active eggs
 * in the inventory are locked: their slots refuse clicks, hotbar swaps and removal, and none
 * accepts an active egg being placed.
 */
package com.renmerix.catalog;

import com.renmerix.core.ModIds;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_3915;
import net.minecraft.class_3917;
import net.minecraft.class_7701;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class IncubatorMenu extends class_1703 {
    /**
     * Menu slot ids: 0 is the display, 1 through 36 are inventory, and INVENTORY_END is exclusive.
     */
    public static final int EGG_SLOT = 0;
    public static final int INVENTORY_START = 1;
    public static final int INVENTORY_END = 37;
    /**
     * Assigned by register(); the constructor passes it to super, so register has to have run
     * before a menu is built.
     */
    public static class_3917<IncubatorMenu> TYPE;

    private final class_1661 inventory;
    private final class_1263 display = new class_1277(1);
    /**
     * -1 means no incubator item is selected, which makes getActiveEgg use the infinite incubator;
     * otherwise it is an inventory index from 0 to 35.
     */
    private int selectedIncubatorSlot = -1;
    /**
     * Cached inventory index of the active egg that belongs to the selected incubator, or -1 when
     * unknown; getActiveEgg checks it before scanning.
     */
    private int selectedActiveEggSlot = -1;

    public static void register() {
        TYPE = class_2378.method_10230(class_7923.field_41187, ModIds.of("incubator"), new class_3917<>(IncubatorMenu::new, class_7701.field_40182));
    }

    public IncubatorMenu(int containerId, class_1661 inventory) {
        super(TYPE, containerId);
        this.inventory = inventory;
        // The display slot reports getActiveEgg rather than its own container content. It accepts
        // only a dormant egg, and only while no egg is active. Nothing can be taken out of it.
        this.method_7621(new class_1735(this.display, EGG_SLOT, 80, 42) {
            @Override
            public class_1799 method_7677() {
                return IncubatorMenu.this.getActiveEgg();
            }

            @Override
            public boolean method_7680(class_1799 stack) {
                return stack.method_31574(OdysseyItems.DORMANT_EGG) && IncubatorMenu.this.getActiveEgg().method_7960();
            }

            @Override
            public boolean method_7674(class_1657 player) {
                return false;
            }
        });
        // Main inventory rows map menu ids 1–27 to inventory indices 9–35; e.g. row 1, col 2 is
        // index 9+9+2 = 20, drawn at x 8+36 = 44, y 100+18 = 118.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.method_7621(new LockedActiveEggSlot(inventory, 9 + row * 9 + col, 8 + col * 18, 100 + row * 18));
            }
        }
        // The hotbar row is added last, so menu ids 28–36 map to inventory indices 0–8.
        for (int col = 0; col < 9; col++) {
            this.method_7621(new LockedActiveEggSlot(inventory, col, 8 + col * 18, 158));
        }
        // Two properties in this order: index 0 carries the incubator slot, index 1 the active egg
        // slot, so the client's copies of the fields follow the server's values.
        this.method_17362(new class_3915() {
            @Override public int method_17407() { return IncubatorMenu.this.selectedIncubatorSlot; }
            @Override public void method_17404(int value) { selectedIncubatorSlot = value; }
        });
        this.method_17362(new class_3915() {
            @Override public int method_17407() { return IncubatorMenu.this.selectedActiveEggSlot; }
            @Override public void method_17404(int value) { selectedActiveEggSlot = value; }
        });
    }

    /**
     * Handles a button id. Id 0 switches to the infinite incubator by clearing both selections.
     * Ids 1–36 select inventory index id−1, but only if that index holds an EggIncubatorItem; for
     * example id 5 reads index 4. The active egg slot is then looked up by the item's IncubatorId,
     * or left at -1 when the item has none.
     */
    @Override
    public boolean method_7604(class_1657 player, int id) {
        if (id == EGG_SLOT) {
            selectedIncubatorSlot = -1;
            selectedActiveEggSlot = -1;
            return true;
        }
        int slot = id - INVENTORY_START;
        if (slot < 0 || slot >= 36) {
            return false;
        }
        class_1799 candidate = inventory.method_5438(slot);
        if (!(candidate.method_7909() instanceof EggIncubatorItem)) {
            return false;
        }
        selectedIncubatorSlot = slot;
        // Missing custom data falls back to the empty default, so an incubator with no data yields
        // an empty IncubatorId.
        String incubatorId = candidate.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461().method_10558("IncubatorId");
        selectedActiveEggSlot = incubatorId.isEmpty() ? -1 : findActiveEggSlot(incubatorId);
        return true;
    }

    public int selectedIncubatorSlot() { return selectedIncubatorSlot; }
    public int getSelectedIncubatorSlot() { return selectedIncubatorSlot(); }
    /**
     * Returns the empty stack for -1; otherwise it returns whatever now sits at that inventory
     * index, which is not rechecked here.
     */
    public class_1799 selectedIncubator() { return selectedIncubatorSlot < 0 ? class_1799.field_8037 : inventory.method_5438(selectedIncubatorSlot); }

    /**
     * Resolves the egg to show. On the client it reads the local display container. On the server,
     * with no incubator selected, it rebuilds the stored infinite egg. Otherwise it prefers the
     * cached active egg slot and falls back to the first active egg whose IncubatorId matches the
     * selected incubator's. Returns the empty stack when nothing matches.
     */
    public class_1799 getActiveEgg() {
        if (inventory.field_7546.method_37908().field_9236) {
            return display.method_5438(0);
        }
        if (selectedIncubatorSlot < 0 && inventory.field_7546 instanceof class_3222 serverPlayer) {
            return InfiniteIncubationService.getStoredEgg(serverPlayer);
        }
        // The cached index is used only while it still holds an active egg; a stale index falls
        // through to the scan.
        if (selectedActiveEggSlot >= 0 && selectedActiveEggSlot < inventory.method_5439()) {
            class_1799 selectedEgg = inventory.method_5438(selectedActiveEggSlot);
            if (selectedEgg.method_31574(OdysseyItems.ACTIVE_EGG)) {
                return selectedEgg;
            }
        }
        String selectedId = selectedIncubatorSlot < 0 ? "" : selectedIncubator().method_57825(class_9334.field_49628, class_9279.field_49302)
            .method_57461().method_10558("IncubatorId");
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 egg = inventory.method_5438(slot);
            if (!egg.method_31574(OdysseyItems.ACTIVE_EGG)) {
                continue;
            }
            class_2487 data = egg.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
            // Reached with no incubator selected only when the player is not a server player; it
            // takes the first unbound or INFINITE active egg.
            if (selectedIncubatorSlot < 0) {
                if ("INFINITE".equals(data.method_10558("IncubatorKind")) || data.method_10558("IncubatorKind").isEmpty()) return egg;
            } else if (!selectedId.isEmpty() && selectedId.equals(data.method_10558("IncubatorId"))) {
                return egg;
            }
        }
        return class_1799.field_8037;
    }

    public class_1799 getDisplayedEgg() { return getActiveEgg(); }
    /**
     * walked and target read the egg's Walked and HatchThreshold doubles; both read as 0 when no
     * egg is active or the key is missing.
     */
    public double walked() { return getActiveEgg().method_57825(class_9334.field_49628, class_9279.field_49302).method_57461().method_10574("Walked"); }
    public double target() { return getActiveEgg().method_57825(class_9334.field_49628, class_9279.field_49302).method_57461().method_10574("HatchThreshold"); }

    /**
     * Routes slot clicks. The display slot reacts only on the server and only to two action types.
     * It starts a dormant egg carried on the cursor when no egg is active and the selection is
     * either the infinite incubator or a real incubator item. Clicks on the display slot never
     * reach the default handling.
     */
    @Override
    public void method_7593(int slotId, int button, class_1713 actionType, class_1657 player) {
        if (slotId == EGG_SLOT) {
            if ((actionType == class_1713.field_7790 || actionType == class_1713.field_7794)
                && !player.method_37908().field_9236) {
                class_1799 carried = method_34255();
                if (carried.method_31574(OdysseyItems.DORMANT_EGG) && getActiveEgg().method_7960()) {
                    class_1799 incubator = selectedIncubator();
                    if (selectedIncubatorSlot < 0 || incubator.method_7909() instanceof EggIncubatorItem) {
                        startEgg(player, carried, incubator);
                        // Pushes the changed contents out at once; this runs even when startEgg
                        // declined.
                        this.method_7623();
                    }
                }
            }
            return;
        }
        // Blocks any click on an inventory slot showing an active egg, and any hotbar swap whose
        // button (0–8, read as a hotbar index) points at an active egg, so neither route can move
        // it.
        if ((slotId >= INVENTORY_START && slotId < INVENTORY_END && this.field_7761.get(slotId).method_7677().method_31574(OdysseyItems.ACTIVE_EGG))
            || (actionType == class_1713.field_7791 && button >= 0 && button < 9 && inventory.method_5438(button).method_31574(OdysseyItems.ACTIVE_EGG))) {
            return;
        }
        super.method_7593(slotId, button, actionType, player);
    }

    /**
     * Quick-move works only from inventory slots and only to start a dormant egg; every other
     * stack stays put and the empty stack is returned.
     */
    @Override
    public class_1799 method_7601(class_1657 player, int slotId) {
        if (slotId < INVENTORY_START || slotId >= INVENTORY_END) {
            return class_1799.field_8037;
        }
        class_1735 slot = this.field_7761.get(slotId);
        class_1799 stack = slot.method_7677();
        if (stack.method_31574(OdysseyItems.DORMANT_EGG) && getActiveEgg().method_7960()) {
            class_1799 incubator = selectedIncubator();
            if (selectedIncubatorSlot < 0 || incubator.method_7909() instanceof EggIncubatorItem) {
                // The live stack is handed to startEgg, so its state is copied first and returned
                // as the moved stack when starting succeeds.
                class_1799 original = stack.method_7972();
                if (startEgg(player, stack, incubator)) return original;
            }
        }
        return class_1799.field_8037;
    }

    /**
     * The menu stays valid while the player is alive, with no distance check.
     */
    @Override public boolean method_7597(class_1657 player) { return player.method_5805(); }
    /**
     * Returns false only for the display slot (id 0).
     */
    @Override public boolean method_7615(class_1735 slot) { return slot != this.field_7761.get(0); }

    /**
     * Starts incubation, on the server only. It records the EggInstanceIds of active eggs already
     * in the inventory and runs EggIncubation.start. If an incubator is selected, it then finds
     * the first active egg whose id was not recorded, caches its slot and reads its IncubatorId.
     * Eggs with no EggInstanceId are never treated as new. Returns false on the client or when
     * EggIncubation.start refuses.
     */
    private boolean startEgg(class_1657 player, class_1799 egg, class_1799 incubator) {
        if (player.method_37908().field_9236) return false;
        Set<UUID> priorEggs = new HashSet<>();
        for (int index = 0; index < inventory.method_5439(); index++) {
            class_1799 stack = inventory.method_5438(index);
            if (!stack.method_31574(OdysseyItems.ACTIVE_EGG)) continue;
            class_2487 tag = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
            if (tag.method_25928("EggInstanceId")) priorEggs.add(tag.method_25926("EggInstanceId"));
        }
        if (!EggIncubation.start(player, egg, incubator)) return false;
        if (selectedIncubatorSlot >= 0) {
            String newIncubatorId = "";
            for (int index = 0; index < inventory.method_5439(); index++) {
                class_1799 stack = inventory.method_5438(index);
                if (!stack.method_31574(OdysseyItems.ACTIVE_EGG)) continue;
                class_2487 tag = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
                if (tag.method_25928("EggInstanceId") && !priorEggs.contains(tag.method_25926("EggInstanceId"))) {
                    newIncubatorId = tag.method_10558("IncubatorId");
                    selectedActiveEggSlot = index;
                    break;
                }
            }
            // The selection then moves to whichever of the 36 inventory slots holds the incubator
            // item carrying the new egg's id; if none matches, the old selection stays.
            if (!newIncubatorId.isEmpty()) {
                for (int index = 0; index < 36; index++) {
                    class_1799 stack = inventory.method_5438(index);
                    if (!(stack.method_7909() instanceof EggIncubatorItem)) continue;
                    String itemId = stack.method_57825(class_9334.field_49628, class_9279.field_49302)
                        .method_57461().method_10558("IncubatorId");
                    if (newIncubatorId.equals(itemId)) {
                        selectedIncubatorSlot = index;
                        break;
                    }
                }
            }
        } else {
            // With the infinite incubator, getActiveEgg reads the stored egg, so no slot is
            // cached.
            selectedActiveEggSlot = -1;
        }
        return true;
    }

    /**
     * Returns the first inventory index whose active egg matches incubatorId, or -1. An empty id
     * instead matches unbound or INFINITE eggs.
     */
    private int findActiveEggSlot(String incubatorId) {
        for (int index = 0; index < inventory.method_5439(); index++) {
            class_1799 stack = inventory.method_5438(index);
            if (!stack.method_31574(OdysseyItems.ACTIVE_EGG)) continue;
            class_2487 tag = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
            if (incubatorId.isEmpty()) {
                if ("INFINITE".equals(tag.method_10558("IncubatorKind")) || tag.method_10558("IncubatorKind").isEmpty()) return index;
            } else if (incubatorId.equals(tag.method_10558("IncubatorId"))) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Inventory slot that refuses both taking out and putting in an active egg; other stacks
     * behave normally.
     */
    private static final class LockedActiveEggSlot extends class_1735 {
        LockedActiveEggSlot(class_1661 inventory, int index, int x, int y) {
            super(inventory, index, x, y);
        }

        @Override public boolean method_7674(class_1657 player) { return !method_7677().method_31574(OdysseyItems.ACTIVE_EGG); }
        @Override public boolean method_7680(class_1799 stack) { return !stack.method_31574(OdysseyItems.ACTIVE_EGG); }
    }
}

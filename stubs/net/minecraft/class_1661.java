// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main slots (0-8 hotbar), 4 armor slots (36-39),
// the offhand (40) and the selected hotbar slot.
package net.minecraft;

import java.util.Arrays;
import java.util.List;

public class class_1661 implements class_1263 {
    public final List<class_1799> field_7547 = emptyList(36);
    public final List<class_1799> field_7548 = emptyList(4);
    public final List<class_1799> field_7544 = emptyList(1);
    public int field_7545;
    public final class_1657 field_7546;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    private static List<class_1799> emptyList(int size) {
        class_1799[] stacks = new class_1799[size];
        Arrays.fill(stacks, class_1799.field_8037);
        return Arrays.asList(stacks);
    }

    static class_1799 split(List<class_1799> list, int slot, int amount) {
        if (slot < 0 || slot >= list.size() || amount <= 0 || list.get(slot).method_7960()) {
            return class_1799.field_8037;
        }
        class_1799 stack = list.get(slot);
        int taken = Math.min(amount, stack.method_7947());
        class_1799 part = stack.method_7972();
        part.method_7939(taken);
        stack.method_7939(stack.method_7947() - taken);
        if (stack.method_7960()) {
            list.set(slot, class_1799.field_8037);
        }
        return part;
    }

    private List<class_1799> listFor(int slot) {
        if (slot < 36) {
            return field_7547;
        }
        return slot < 40 ? field_7548 : field_7544;
    }

    private int indexIn(int slot) {
        if (slot < 36) {
            return slot;
        }
        return slot < 40 ? slot - 36 : slot - 40;
    }

    @Override
    public int method_5439() {
        return 41;
    }

    @Override
    public class_1799 method_5438(int slot) {
        if (slot < 0 || slot >= 41) {
            return class_1799.field_8037;
        }
        return listFor(slot).get(indexIn(slot));
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot >= 0 && slot < 41) {
            listFor(slot).set(indexIn(slot), stack);
        }
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        if (slot < 0 || slot >= 41) {
            return class_1799.field_8037;
        }
        return split(listFor(slot), indexIn(slot), amount);
    }

    /**
     * Only the owning player passes here; the game asks whether the player is within reach and the
     * owner is not removed.
     */
    @Override
    public boolean method_5443(class_1657 player) {
        return player == field_7546;
    }

    public class_1799 method_7391() {
        return field_7545 >= 0 && field_7545 < 9 ? field_7547.get(field_7545) : class_1799.field_8037;
    }

    public int method_7376() {
        for (int i = 0; i < field_7547.size(); i++) {
            if (field_7547.get(i).method_7960()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves as much of the stack as fits into the main slots: first onto equal stacks (up to their max count),
     * then into empty slots. The given stack shrinks by what was moved; true once all of it was moved.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            class_1799 slot = field_7547.get(i);
            if (!slot.method_7960() && class_1799.method_31577(slot, stack)) {
                int room = slot.method_7914() - slot.method_7947();
                int moved = Math.min(room, stack.method_7947());
                if (moved > 0) {
                    slot.method_7939(slot.method_7947() + moved);
                    stack.method_7939(stack.method_7947() - moved);
                }
            }
        }
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            if (field_7547.get(i).method_7960()) {
                int moved = Math.min(stack.method_7914(), stack.method_7947());
                class_1799 placed = stack.method_7972();
                placed.method_7939(moved);
                field_7547.set(i, placed);
                stack.method_7939(stack.method_7947() - moved);
            }
        }
        return stack.method_7960();
    }

    /** The first main slot holding a stack equal in item and components, or -1. */
    public int method_7395(class_1799 stack) {
        for (int i = 0; i < field_7547.size(); i++) {
            class_1799 slot = field_7547.get(i);
            if (!slot.method_7960() && class_1799.method_31577(slot, stack)) {
                return i;
            }
        }
        return -1;
    }

    public boolean method_7379(class_1799 stack) {
        for (List<class_1799> list : List.of(field_7547, field_7548, field_7544)) {
            for (class_1799 held : list) {
                if (!held.method_7960() && class_1799.method_31577(held, stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Removes this very stack object from whichever slot holds it. */
    public void method_7378(class_1799 stack) {
        for (List<class_1799> list : List.of(field_7547, field_7548, field_7544)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == stack) {
                    list.set(i, class_1799.field_8037);
                    return;
                }
            }
        }
    }

    /** Inserts what fits and drops the rest at the player's feet. */
    public void method_7398(class_1799 stack) {
        method_7394(stack);
        if (!stack.method_7960()) {
            field_7546.method_7328(stack.method_7972(), false);
            stack.method_7939(0);
        }
    }
}

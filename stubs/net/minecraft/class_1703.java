// Stand-in for Minecraft's ScreenHandler (class_1703): slots, properties and the cursor stack; slot clicks move
// stacks between the cursor and the slots.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final List<class_1735> field_7761 = new ArrayList<>();
    public final int field_7763;
    private final class_3917<?> type;
    private final List<class_3915> properties = new ArrayList<>();
    private class_1799 cursor = class_1799.field_8037;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    public class_3917<?> method_17358() {
        return type;
    }

    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    protected class_3915 method_17362(class_3915 property) {
        properties.add(property);
        return property;
    }

    public class_1735 method_7611(int index) {
        return field_7761.get(index);
    }

    public abstract class_1799 method_7601(class_1657 player, int slot);

    public abstract boolean method_7597(class_1657 player);

    public boolean method_7604(class_1657 player, int id) {
        return false;
    }

    public boolean method_7615(class_1735 slot) {
        return true;
    }

    public class_1799 method_34255() {
        return cursor;
    }

    public void method_34254(class_1799 stack) {
        this.cursor = stack;
    }

    /**
     * Does nothing here; a client copy gets slot stacks and properties only through syncTo.
     */
    public void method_7623() {
    }

    /** What sendContentUpdates carries to the client's copy of this handler: each slot's stack and each property. */
    public void syncTo(class_1703 copy) {
        for (int i = 0; i < field_7761.size() && i < copy.field_7761.size(); i++) {
            copy.field_7761.get(i).method_7673(field_7761.get(i).method_7677().method_7972());
        }
        for (int i = 0; i < properties.size() && i < copy.properties.size(); i++) {
            copy.properties.get(i).method_17404(properties.get(i).method_17407());
        }
    }

    public void method_37420() {
    }

    public void method_7595(class_1657 player) {
        if (!cursor.method_7960()) {
            player.method_31548().method_7398(cursor);
            cursor = class_1799.field_8037;
        }
    }

    /** Button 0 is a left click, 1 a right click; for SWAP the button is the hotbar index (or 40 for the offhand). */
    public void method_7593(int slotId, int button, class_1713 actionType, class_1657 player) {
        if (slotId < 0 || slotId >= field_7761.size()) {
            return;
        }
        class_1735 slot = field_7761.get(slotId);
        class_1799 inSlot = slot.method_7677();
        switch (actionType) {
            case field_7794 -> method_7601(player, slotId);
            case field_7791 -> {
                class_1661 inv = player.method_31548();
                class_1799 other = inv.method_5438(button);
                if ((inSlot.method_7960() || slot.method_7674(player)) && (other.method_7960() || slot.method_7680(other))) {
                    inv.method_5447(button, inSlot);
                    slot.method_7673(other);
                }
            }
            case field_7790 -> {
                if (cursor.method_7960()) {
                    if (!inSlot.method_7960() && slot.method_7674(player)) {
                        int amount = button == 1 ? (inSlot.method_7947() + 1) / 2 : inSlot.method_7947();
                        cursor = slot.method_7671(amount);
                    }
                } else if (slot.method_7680(cursor)) {
                    if (inSlot.method_7960()) {
                        int amount = button == 1 ? 1 : cursor.method_7947();
                        class_1799 placed = cursor.method_7972();
                        placed.method_7939(amount);
                        cursor.method_7939(cursor.method_7947() - amount);
                        slot.method_7673(placed);
                        if (cursor.method_7960()) {
                            cursor = class_1799.field_8037;
                        }
                    } else if (class_1799.method_31577(inSlot, cursor)) {
                        int amount = Math.min(button == 1 ? 1 : cursor.method_7947(), inSlot.method_7914() - inSlot.method_7947());
                        inSlot.method_7939(inSlot.method_7947() + amount);
                        cursor.method_7939(cursor.method_7947() - amount);
                        if (cursor.method_7960()) {
                            cursor = class_1799.field_8037;
                        }
                    } else if (slot.method_7674(player)) {
                        slot.method_7673(cursor);
                        cursor = inSlot;
                    }
                }
            }
        }
    }
}

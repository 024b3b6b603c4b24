// Stand-in for Minecraft's Item (class_1792): settings (max count) and the overridable use/tooltip hooks.
// With class_1793 Settings and class_9635 TooltipContext. Block items are remembered per block for Block.asItem.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1792 implements class_1935 {
    private static final Map<class_2248, class_1792> BLOCK_ITEMS = new ConcurrentHashMap<>();

    private final int maxCount;

    public class_1792(class_1793 settings) {
        // Settings keep only the max count; the game's item settings also carry rarity, durability
        // and food, which this stub drops.
        this.maxCount = settings.maxCount;
    }

    static class_1792 blockItem(class_2248 block) {
        return BLOCK_ITEMS.get(block);
    }

    static void putBlockItem(class_2248 block, class_1792 item) {
        BLOCK_ITEMS.put(block, item);
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    /** getMaxCount. */
    public int method_7882() {
        return maxCount;
    }

    /** getTranslationKey: item.namespace.path. */
    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? "item.unregistered" : "item." + id.method_12836() + "." + id.method_12832();
    }

    /** getName(stack). */
    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43471(method_7876());
    }

    /** use: right-click in the air. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 player, class_1268 hand) {
        return class_1271.method_22430(player.method_5998(hand));
    }

    /** useOnBlock: right-click on a block. */
    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    /** useOnEntity: right-click on a living entity. */
    public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) {
        return class_1269.field_5811;
    }

    /** inventoryTick: each tick while in an entity's inventory. */
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
    }

    /** appendTooltip. */
    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    public static class class_1793 {
        int maxCount = 64;

        /** maxCount. */
        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        /** rarity (only colours the name in the game; not kept here). */
        public class_1793 method_7894(class_1814 rarity) {
            return this;
        }
    }

    public interface class_9635 {
        /** DEFAULT: no world or registries at hand. */
        class_9635 field_51353 = new class_9635() {
        };
    }
}

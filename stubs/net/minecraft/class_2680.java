// Stand-in for Minecraft's BlockState (class_2680): a block with one value per property of its state manager.
// States are interned by the block's StateManager, so == compares them as in the game.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class class_2680 extends class_4970.class_4971 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> entries;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) {
        this.block = block;
        this.entries = entries;
    }

    /** getBlock. */
    public class_2248 method_26204() {
        return block;
    }

    /** isOf(block). */
    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    /** isAir. */
    public boolean method_26215() {
        return block.isAir();
    }

    /** isReplaceable. */
    public boolean method_45474() {
        return block.isReplaceable();
    }

    /** hasBlockEntity. */
    public boolean method_31709() {
        return block instanceof class_2343;
    }

    /** getFluidState. */
    public class_3610 method_26227() {
        return block.method_9545(this);
    }

    /** getCollisionShape(world, pos). */
    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return block.method_9549(this, world, pos, class_3726.method_16194());
    }

    /** onUse(world, player, hit): the block's onUse at the hit position. */
    public class_1269 method_55781(class_1937 world, class_1657 player, class_3965 hit) {
        return block.method_55766(this, world, hit.method_17777(), player, hit);
    }

    /** onUseWithItem(stack, world, player, hand, hit): the block's onUseWithItem at the hit position. */
    public class_9062 method_55780(class_1799 stack, class_1937 world, class_1657 player, class_1268 hand, class_3965 hit) {
        return block.method_55765(stack, this, world, hit.method_17777(), player, hand, hit);
    }

    /** isSideSolidFullSquare(world, pos, side): one collision box covers that whole face. */
    public boolean method_26206(class_1922 world, class_2338 pos, class_2350 side) {
        // A face counts as full only when one box spans it, so two half boxes that together cover
        // it give false here, while the game tests the union of the block's shape on that face.
        for (double[] b : method_26220(world, pos).boxes()) {
            if (covers(b[0], b[3], side.method_10148()) && covers(b[1], b[4], side.method_10164()) && covers(b[2], b[5], side.method_10165())) {
                return true;
            }
        }
        return false;
    }

    private static boolean covers(double min, double max, int offset) {
        return offset > 0 ? max >= 1.0 : offset < 0 ? min <= 0.0 : min <= 0.0 && max >= 1.0;
    }

    /** onBlockBreakStart(world, pos, player): a player starts hitting the block. */
    public void method_26179(class_1937 world, class_2338 pos, class_1657 player) {
        block.method_9606(this, world, pos, player);
    }

    /** calcBlockBreakingDelta(player, world, pos). */
    public float method_26165(class_1657 player, class_1922 world, class_2338 pos) {
        return block.method_9594(this, player, world, pos);
    }

    /** getEntries: property to value, in property order. */
    public Map<class_2769<?>, Comparable<?>> method_11656() {
        return entries;
    }

    /** contains(property). */
    public boolean method_28498(class_2769<?> property) {
        return entries.containsKey(property);
    }

    /** get(property); throws IllegalArgumentException when the block has no such property, as in the game. */
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = entries.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        @SuppressWarnings("unchecked")
        T typed = (T) value;
        return typed;
    }

    /** with(property, value); throws IllegalArgumentException for an unknown property or value, as in the game. */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        Comparable<?> current = entries.get(property);
        if (current == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (current.equals(value)) {
            return this;
        }
        if (!property.method_11898().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<class_2769<?>, Comparable<?>> changed = new LinkedHashMap<>(entries);
        changed.put(property, value);
        return block.method_9595().state(changed);
    }

    @Override
    public String toString() {
        String text = "Block{" + class_7923.field_41175.method_10221(block) + "}";
        if (entries.isEmpty()) {
            return text;
        }
        return text + entries.entrySet().stream()
                .map(e -> e.getKey().method_11899() + "=" + name(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(class_2769<T> property, Comparable<?> value) {
        return property.method_11901((T) value);
    }
}

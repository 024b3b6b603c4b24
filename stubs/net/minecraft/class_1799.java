// Stand-in for Minecraft's ItemStack (class_1799): an item, a count and a component map (component type to value).
// field_8037 EMPTY is the one empty stack and ignores changes. encode/fromNbt use {id, count, components}.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1799 {
    /** EMPTY. */
    public static final class_1799 field_8037 = new class_1799();

    private final class_1792 item;
    private int count;
    /**
     * Starts empty, unlike the game's stack, which already holds its item's default components
     * such as max stack size, so get and contains here see only values set on this stack.
     */
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    private class_1799() {
        this.item = null;
        this.count = 0;
    }

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    /** getItem: air for an empty stack. */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** isEmpty: the empty stack, air, or a count of zero or less. */
    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    /** isOf(item). */
    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    /** getCount: 0 for an empty stack. */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** setCount. */
    public void method_7939(int count) {
        if (this != field_8037) {
            this.count = count;
        }
    }

    /** increment. */
    public void method_7933(int amount) {
        method_7939(count + amount);
    }

    /** decrement. */
    public void method_7934(int amount) {
        method_7939(count - amount);
    }

    /** getMaxCount. */
    public int method_7914() {
        // Read from the item's settings; in the game it comes from the stack's max stack size
        // component, so a value set on one stack changes it there but not here.
        return method_7909().method_7882();
    }

    /** copy: same item, count and components; the empty stack copies to itself. */
    public class_1799 method_7972() {
        return method_7960() ? field_8037 : method_46651(count);
    }

    /** copyWithCount. */
    public class_1799 method_46651(int newCount) {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, newCount);
        copy.components.putAll(components);
        return copy;
    }

    /** getName: the custom name if set, else the item's name. */
    public class_2561 method_7964() {
        class_2561 custom = method_57824(class_9334.field_49631);
        return custom != null ? custom : method_7909().method_7864(this);
    }

    /** get(type), or null. */
    public <T> T method_57824(class_9331<? extends T> type) {
        @SuppressWarnings("unchecked")
        T value = (T) components.get(type);
        return value;
    }

    /** getOrDefault(type, fallback). */
    public <T> T method_57825(class_9331<? extends T> type, T fallback) {
        T value = method_57824(type);
        return value != null ? value : fallback;
    }

    /** contains(type). */
    public boolean method_57826(class_9331<?> type) {
        return components.containsKey(type);
    }

    /** set(type, value): a null value removes it; returns the previous value. */
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) {
            return null;
        }
        @SuppressWarnings("unchecked")
        T previous = (T) (value == null ? components.remove(type) : components.put(type, value));
        return previous;
    }

    /** areItemsEqual. */
    public static boolean method_7984(class_1799 left, class_1799 right) {
        return left.method_7909() == right.method_7909();
    }

    /** areItemsAndComponentsEqual. */
    public static boolean method_31577(class_1799 left, class_1799 right) {
        if (left.method_7960() || right.method_7960()) {
            return left.method_7960() && right.method_7960();
        }
        return left.method_7909() == right.method_7909() && left.components.equals(right.components);
    }

    /** encode: {id, count, components}; the empty stack cannot be encoded, as in the game. */
    public class_2520 method_57358(class_7225.class_7874 registries) {
        if (method_7960()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", class_7923.field_41178.method_10221(item).toString());
        nbt.method_10569("count", count);
        class_2487 saved = new class_2487();
        for (Map.Entry<class_9331<?>, Object> entry : components.entrySet()) {
            class_2520 value = entry.getKey().encode(entry.getValue());
            if (value != null) {
                saved.method_10566(entry.getKey().toString(), value);
            }
        }
        if (!saved.method_33133()) {
            nbt.method_10566("components", saved);
        }
        return nbt;
    }

    /** fromNbtOrEmpty: the stack encode wrote, or the empty stack for a missing or unknown item. */
    public static class_1799 method_57359(class_7225.class_7874 registries, class_2487 nbt) {
        if (nbt == null || !nbt.method_10545("id")) {
            return field_8037;
        }
        class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
        if (id == null || !class_7923.field_41178.method_10250(id)) {
            return field_8037;
        }
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id), nbt.method_10545("count") ? nbt.method_10550("count") : 1);
        class_2487 saved = nbt.method_10562("components");
        // Only these three component types are read back and any other saved component is dropped,
        // where the game's decoder reads every registered component.
        for (class_9331<?> type : new class_9331<?>[] {class_9334.field_49628, class_9334.field_49631, class_9334.field_49632}) {
            if (saved.method_10545(type.toString())) {
                Object value = type.decode(saved, type.toString());
                if (value != null) {
                    stack.components.put(type, value);
                }
            }
        }
        return stack;
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909() + (components.isEmpty() ? "" : " " + components);
    }
}

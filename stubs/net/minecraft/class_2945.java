// Stand-in for Minecraft's DataTracker (class_2945): an entity's tracked values by key; set() tells the entity.
// With class_9222 Builder, which collects the defaults in the entity's constructor.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class class_2945 {
    private static final Map<Class<?>, Integer> NEXT_IDS = new HashMap<>();

    private final class_1297 owner;
    private final Map<class_2940<?>, Object> values;

    private class_2945(class_1297 owner, Map<class_2940<?>, Object> values) {
        this.owner = owner;
        this.values = values;
    }

    public static synchronized <T> class_2940<T> method_12791(Class<? extends class_1297> entityClass, class_2941<T> handler) {
        int id = NEXT_IDS.computeIfAbsent(entityClass, c -> {
            int start = 0;
            for (Class<?> s = c.getSuperclass(); s != null; s = s.getSuperclass()) {
                Integer n = NEXT_IDS.get(s);
                if (n != null) {
                    start = n;
                    break;
                }
            }
            return start;
        });
        // Sets no limit on ids, unlike the game, which throws IllegalArgumentException once an id
        // passes 254.
        NEXT_IDS.put(entityClass, id + 1);
        return new class_2940<>(id, handler);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("Unknown tracked data " + key + " for " + owner.getClass().getName());
        }
        return (T) values.get(key);
    }

    public <T> void method_12778(class_2940<T> key, T value) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("Unknown tracked data " + key + " for " + owner.getClass().getName());
        }
        if (!Objects.equals(values.get(key), value)) {
            values.put(key, value);
            owner.method_5674(key);
        }
    }

    public static class class_9222 {
        private final class_1297 owner;
        private final Map<class_2940<?>, Object> values = new LinkedHashMap<>();

        public class_9222(class_1297 owner) {
            this.owner = owner;
        }

        public <T> class_9222 method_56912(class_2940<T> key, T value) {
            if (values.containsKey(key)) {
                throw new IllegalArgumentException("Duplicate tracked data " + key);
            }
            values.put(key, value);
            return this;
        }

        public class_2945 method_56911() {
            // Does not check that every key of the entity got a default, as the game's build does;
            // a missing key shows only when get or set throws.
            return new class_2945(owner, values);
        }
    }
}

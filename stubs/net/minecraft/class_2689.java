// Stand-in for Minecraft's StateManager (class_2689): the properties of an owner (a block) and its states.
// States are made on demand and interned, so two states with the same values are the same object.
// With class_2690 Builder, which the block fills in appendProperties.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public class class_2689<O, S> {
    private final O owner;
    private final Map<String, class_2769<?>> properties = new LinkedHashMap<>();
    private final Map<Map<class_2769<?>, Comparable<?>>, S> states = new HashMap<>();
    private final BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory;

    private class_2689(O owner, List<class_2769<?>> properties, BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.factory = factory;
        for (class_2769<?> property : properties) {
            if (this.properties.putIfAbsent(property.method_11899(), property) != null) {
                throw new IllegalArgumentException("Duplicate property " + property.method_11899() + " for " + owner);
            }
        }
    }

    /** getProperty(name), or null. */
    public class_2769<?> method_11663(String name) {
        return properties.get(name);
    }

    /** getDefaultState: every property at its first value. */
    public S method_11664() {
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (class_2769<?> property : properties.values()) {
            values.put(property, property.method_11898().iterator().next());
        }
        return state(values);
    }

    /** The interned state with exactly these values (one per property, in property order). */
    synchronized S state(Map<class_2769<?>, Comparable<?>> values) {
        Map<class_2769<?>, Comparable<?>> key = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        return states.computeIfAbsent(key, k -> factory.apply(owner, k));
    }

    public static class class_2690<O, S> {
        private final O owner;
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        /** add(properties...). */
        public class_2690<O, S> method_11667(class_2769<?>... added) {
            // Adds without checks; the game's Builder rejects a badly named property or one with
            // fewer than two values here, and this stub checks only duplicate names, in the
            // constructor.
            Collections.addAll(properties, added);
            return this;
        }

        /** build, with a factory that makes a state from its owner and values. */
        public class_2689<O, S> build(BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
            return new class_2689<>(owner, properties, factory);
        }
    }
}

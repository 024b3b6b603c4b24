// Stand-in for Minecraft's Registry (class_2378): maps identifiers to entries and back; class_2370 is the implementation.
package net.minecraft;

import java.util.Optional;
import java.util.Set;

public interface class_2378<T> extends Iterable<T> {
    /**
     * Requires a class_2370; Minecraft accepts any mutable registry and adds under a registry key.
     */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        ((class_2370<V>) registry).add(id, entry);
        return entry;
    }

    static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_2960 id, T entry) {
        return ((class_2370<T>) registry).add(id, entry);
    }

    class_5321<? extends class_2378<T>> method_30517();

    class_2960 method_10221(T entry);

    T method_10223(class_2960 id);

    Optional<T> method_17966(class_2960 id);

    boolean method_10250(class_2960 id);

    Set<class_2960> method_10235();

    class_6880<T> method_47983(T entry);
}

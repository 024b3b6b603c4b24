// Stand-in for Minecraft's SimpleRegistry (class_2370): a registry kept in insertion order, optionally with a default entry
// returned for unknown ids (as the item and block registries return air).
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

public class class_2370<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Supplier<T> defaultEntry;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();

    public class_2370(class_5321<? extends class_2378<T>> key, Supplier<T> defaultEntry) {
        this.key = key;
        this.defaultEntry = defaultEntry;
    }

    // Registers the entry under the id (replacing an earlier one with that id) and returns its reference.
    class_6880.class_6883<T> add(class_2960 id, T entry) {
        class_6880.class_6883<T> ref = new class_6880.class_6883<>(class_5321.method_29179(key, id), entry);
        // A second entry under the same id replaces the first here; Minecraft's registry throws
        // IllegalStateException on a duplicate key.
        class_6880.class_6883<T> old = byId.put(id, ref);
        if (old != null) byValue.remove(old.comp_349());
        byValue.put(entry, ref);
        return ref;
    }

    @Override
    public class_5321<? extends class_2378<T>> method_30517() {
        return key;
    }

    @Override
    public class_2960 method_10221(T entry) {
        class_6880.class_6883<T> ref = byValue.get(entry);
        // An unknown entry always gives null here, even when a default entry is set; Minecraft's
        // defaulted registries return the default id for it.
        return ref == null ? null : ref.method_40237().method_29177();
    }

    @Override
    public T method_10223(class_2960 id) {
        class_6880.class_6883<T> ref = id == null ? null : byId.get(id);
        if (ref != null) return ref.comp_349();
        return defaultEntry == null ? null : defaultEntry.get();
    }

    @Override
    public Optional<T> method_17966(class_2960 id) {
        class_6880.class_6883<T> ref = id == null ? null : byId.get(id);
        return ref == null ? Optional.empty() : Optional.of(ref.comp_349());
    }

    @Override
    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<class_2960> method_10235() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public class_6880<T> method_47983(T entry) {
        class_6880.class_6883<T> ref = byValue.get(entry);
        return ref != null ? ref : new class_6880.class_6883<>(null, entry);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(class_6880.class_6883::comp_349).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.method_29177() + "]";
    }
}

// Stand-in for Minecraft's RegistryEntry (class_6880): a value held by a registry; class_6883 is the registered reference.
package net.minecraft;

import java.util.Optional;

/**
 * A reference gets its key and value at construction and is never bound later or given tags,
 * unlike Minecraft's.
 */
public interface class_6880<T> {
    T comp_349();

    Optional<class_5321<T>> method_40230();

    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public class_5321<T> method_40237() {
            return key;
        }

        @Override
        public T comp_349() {
            return value;
        }

        @Override
        public Optional<class_5321<T>> method_40230() {
            return Optional.ofNullable(key);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}

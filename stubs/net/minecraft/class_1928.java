// Stand-in for Minecraft's GameRules (class_1928): boolean rules by key, each starting at its default.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1928 {
    /** doEntityDrops. */
    public static final class_4313 field_19393 = new class_4313("doEntityDrops", true);

    private final Map<class_4313, Boolean> values = new HashMap<>();

    /** getBoolean. */
    public boolean method_8355(class_4313 key) {
        return values.getOrDefault(key, key.defaultValue);
    }

    /** Sets a boolean rule (what /gamerule does). */
    public void set(class_4313 key, boolean value) {
        // This setter only stores the value, without the change callbacks the game runs when a
        // rule is set.
        values.put(key, value);
    }

    /** A rule key: its name and default value. */
    public static final class class_4313 {
        private final String name;
        private final boolean defaultValue;

        private class_4313(String name, boolean defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}

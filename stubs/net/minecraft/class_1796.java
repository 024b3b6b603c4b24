// Stand-in for Minecraft's ItemCooldownManager (class_1796): per-item cooldown end ticks against a tick clock.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntSupplier;

public class class_1796 {
    private final IntSupplier clock;
    private final Map<class_1792, Integer> ends = new HashMap<>();

    public class_1796(IntSupplier clock) {
        this.clock = clock;
    }

    public boolean method_7904(class_1792 item) {
        Integer end = ends.get(item);
        return end != null && clock.getAsInt() < end;
    }

    public void method_7906(class_1792 item, int duration) {
        // Stores only the end tick; the game also keeps the start tick to report cooldown
        // progress.
        ends.put(item, clock.getAsInt() + duration);
    }
}

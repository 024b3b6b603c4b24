// Stand-in for Minecraft's PlayerAdvancementTracker (class_2985): the criteria granted to one player, by advancement id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class class_2985 {
    private final Map<class_2960, Set<String>> granted = new LinkedHashMap<>();

    /** True if the criterion was not granted before. */
    public boolean method_12878(class_8779 advancement, String criterion) {
        // Records any name, while the game's tracker returns false for a criterion the advancement
        // does not define.
        return granted.computeIfAbsent(advancement.comp_1919(), k -> new LinkedHashSet<>()).add(criterion);
    }

    public Set<String> grantedCriteria(class_2960 id) {
        return granted.getOrDefault(id, Set.of());
    }
}

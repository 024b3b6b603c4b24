// Stand-in for Minecraft's ModelPredicateProviderRegistry (class_5272): item model predicates by item and id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_5272 {
    private static final Map<class_1792, Map<class_2960, class_6395>> PROVIDERS = new HashMap<>();

    public static void method_27879(class_1792 item, class_2960 id, class_6395 provider) {
        PROVIDERS.computeIfAbsent(item, i -> new HashMap<>()).put(id, provider);
    }

    /** The predicate the item's model reads under that id, or null. */
    public static class_6395 provider(class_1792 item, class_2960 id) {
        // Only item-specific predicates are found, unlike Minecraft, whose lookup also returns its
        // global ones.
        return PROVIDERS.getOrDefault(item, Map.of()).get(id);
    }
}

// Stand-in for Cobblemon's AbilityTemplate: an ability by name that creates Ability instances.
package com.cobblemon.mod.common.api.abilities;

import com.cobblemon.mod.common.api.Priority;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AbilityTemplate {
    private static final Map<String, AbilityTemplate> BY_NAME = new ConcurrentHashMap<>();
    private final String name;

    private AbilityTemplate(String name) {
        this.name = name;
    }

    public static AbilityTemplate of(String name) {
        return BY_NAME.computeIfAbsent(name.toLowerCase(java.util.Locale.ROOT), AbilityTemplate::new);
    }

    public String getName() {
        return name;
    }

    /**
     * The forced flag is ignored in this stub, unlike Cobblemon's Ability, which keeps it.
     */
    public Ability create(boolean forced, Priority priority) {
        return new Ability(this, priority);
    }

    public Ability create() {
        return create(false, Priority.LOWEST);
    }
}

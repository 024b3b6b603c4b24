// Stand-in for Cobblemon's Ability: an ability a Pokémon has, from its template.
package com.cobblemon.mod.common.api.abilities;

import com.cobblemon.mod.common.api.Priority;

public class Ability {
    private final AbilityTemplate template;
    private final Priority priority;

    public Ability(AbilityTemplate template, Priority priority) {
        this.template = template;
        this.priority = priority;
    }

    public AbilityTemplate getTemplate() {
        return template;
    }

    public Priority getPriority() {
        return priority;
    }
}

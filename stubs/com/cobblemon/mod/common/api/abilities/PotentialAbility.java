// Stand-in for Cobblemon's PotentialAbility: an ability a form may roll, with its priority.
package com.cobblemon.mod.common.api.abilities;

import com.cobblemon.mod.common.api.Priority;

public interface PotentialAbility {
    AbilityTemplate getTemplate();

    Priority getPriority();
}

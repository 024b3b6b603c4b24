// Stand-in for Cobblemon's DamageInstruction: applies a battle hit, writing the target's new health.
package com.cobblemon.mod.common.battles.interpreter.instructions;

import com.cobblemon.mod.common.battles.dispatch.CauserInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public class DamageInstruction {
    private final BattlePokemon target;
    private final CauserInstruction cause;

    public DamageInstruction(BattlePokemon target, CauserInstruction cause) {
        this.target = target;
        this.cause = cause;
    }

    public BattlePokemon getTarget() {
        return target;
    }

    public CauserInstruction getCause() {
        return cause;
    }

    /** Writes the target's health after a hit. */
    public void applyHealth(int health) {
        target.getEffectedPokemon().setCurrentHealth(health);
    }
}

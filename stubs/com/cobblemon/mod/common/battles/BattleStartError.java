// Stand-in for Cobblemon's battle start errors: why a battle could not start.
package com.cobblemon.mod.common.battles;

public enum BattleStartError {
    NO_POKEMON, ALREADY_IN_BATTLE, CANCELLED
}

// Stand-in for Cobblemon's BattleStartResult: the outcome of trying to start a battle.
package com.cobblemon.mod.common.battles;

public abstract class BattleStartResult {
}

// Stand-in for Cobblemon's CauserInstruction: a battle instruction that causes later effects.
package com.cobblemon.mod.common.battles.dispatch;

public interface CauserInstruction {
}

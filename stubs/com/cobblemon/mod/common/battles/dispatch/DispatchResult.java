// Stand-in for Cobblemon's DispatchResult: whether a battle dispatch may go on.
package com.cobblemon.mod.common.battles.dispatch;

public interface DispatchResult {
    boolean canProceed();
}

/*
 * Entry point for starting a power spot raid: attemptStartRaid forwards the player, position and
 * block entity to MaxBattleArenaManager.attemptJoinRaid.
 */
package com.renmerix.powerspot;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

public final class PowerSpotRaidBattleManager {
    private PowerSpotRaidBattleManager() {}

    public static void attemptStartRaid(class_3222 player, class_1937 level, class_2338 pos, OdysseyPowerSpotBlockEntity be) {
        MaxBattleArenaManager.attemptJoinRaid(player, pos, be);
    }
}

/*
 * Holds client-wide static state for a team selection opened from a raid: the raid and max-battle
 * flags and a confirm callback. setRaidContext fills this state, confirmAndExit runs the callback
 * and then resets it, and clear resets it without running the callback.
 */
package com.renmerix.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Contexto del cliente para conectar el flujo de selección de equipo con las raids.
 */
@Environment(EnvType.CLIENT)
public final class RaidPartySelectContext {
    private static boolean inRaid = false;
    private static boolean maxBattle = false;
    private static Runnable onConfirm = null;

    public static void setRaidContext(boolean raid, boolean isMax, Runnable confirmCallback) {
        inRaid = raid;
        maxBattle = isMax;
        onConfirm = confirmCallback;
    }

    public static boolean isInRaid() {
        return inRaid;
    }

    public static boolean isMaxBattle() {
        return maxBattle;
    }

    /**
     * The callback runs before the reset, so code inside it still sees the raid flags. A second
     * call runs nothing because onConfirm is then null.
     */
    public static void confirmAndExit() {
        if (onConfirm != null) {
            onConfirm.run();
        }
        inRaid = false;
        maxBattle = false;
        onConfirm = null;
    }

    public static void clear() {
        inRaid = false;
        maxBattle = false;
        onConfirm = null;
    }
}

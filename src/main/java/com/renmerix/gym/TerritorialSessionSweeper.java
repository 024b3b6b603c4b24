package com.renmerix.gym;

import com.renmerix.core.api.TerritorialCombatService;

import net.minecraft.server.MinecraftServer;

/**
 * Periodically expires stale territorial sessions from the end-of-server-tick
 * hook, on its own tick counter, via
 * {@link TerritorialCombatService#expireStaleSessions}.
 */
public final class TerritorialSessionSweeper {

    /**
     * At the standard 20 ticks per second, this sweeps about every five seconds.
     */
    private static final int SWEEP_INTERVAL_TICKS = 100;

    private final TerritorialCombatService territorialCombatService;
    private int tickCounter = 0;

    public TerritorialSessionSweeper(TerritorialCombatService territorialCombatService) {
        this.territorialCombatService = territorialCombatService;
    }

    public void onEndServerTick(MinecraftServer server) {
        // The counter is held only by this instance, so the first sweep comes on the 100th tick
        // after creation.
        tickCounter++;
        if (tickCounter >= SWEEP_INTERVAL_TICKS) {
            tickCounter = 0;
            territorialCombatService.expireStaleSessions(server);
        }
    }
}

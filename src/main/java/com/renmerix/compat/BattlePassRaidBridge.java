/*
 * Reports a won raid to the battlepass mod by reflection, so there is no compile-time link to it.
 * When that mod isn't loaded, the call does nothing.
 */
package com.renmerix.compat;

import com.renmerix.core.RenmeRix;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

/**
 * Puente reflexivo con el mod battlepass: si está cargado, le notifica la victoria
 * de un raid.
 */
public final class BattlePassRaidBridge {

    public static void successfulRaid(class_3222 player) {
        if (!FabricLoader.getInstance().isModLoaded("battlepass")) {
            return;
        }
        try {
            Class<?> managerClass = Class.forName("com.battlepass.BattlePassManager");
            Object manager = managerClass.getMethod("getInstance").invoke(null);
            // With no manager instance there is nothing to record to, so the call ends quietly.
            if (manager == null) {
                return;
            }
            managerClass.getMethod("recordDefeatedRaid", class_3222.class)
                    .invoke(manager, player);
        } catch (ReflectiveOperationException e) {
            // Lookup and invocation failures are logged as warnings and never reach the caller.
            RenmeRix.LOGGER.warn(
                    "No se pudo notificar la victoria de raid al pase de batalla", e);
        }
    }
}

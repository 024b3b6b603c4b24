package com.renmerix.compat;

import com.renmerix.core.RenmeRix;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

/**
 * Puente reflexivo con el mod externo battlepass: si está cargado, avisa de un giro
 * completo de Poké Parada al pase de batalla.
 */
public final class BattlePassSpinBridge {

    /**
     * Same contract as the raid bridge: it does nothing without battlepass, and the reflective
     * lookup means this mod builds and runs without it.
     */
    public static void successfulSpin(class_3222 player) {
        if (!FabricLoader.getInstance().isModLoaded("battlepass")) {
            return;
        }
        try {
            Class<?> managerClass = Class.forName("com.battlepass.BattlePassManager");
            Object manager = managerClass.getMethod("getInstance").invoke(null);
            if (manager == null) {
                return;
            }
            managerClass.getMethod("recordSuccessfulPokestopSpin", class_3222.class)
                    .invoke(manager, player);
        } catch (ReflectiveOperationException e) {
            RenmeRix.LOGGER.warn(
                    "No se pudo notificar el giro al pase de batalla", e);
        }
    }
}

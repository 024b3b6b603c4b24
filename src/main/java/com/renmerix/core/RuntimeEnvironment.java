/*
 * Reports runtime details as plain values: the mod's version from the Fabric loader, the game
 * version, the Java version, and whether the code runs on the client or the server side.
 */
package com.renmerix.core;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_155;

public final class RuntimeEnvironment {
    private RuntimeEnvironment() {
    }

    /**
     * Returns "desconocida" when no mod container with id cobble_go_odyssey is loaded.
     */
    public static String modVersion() {
        return FabricLoader.getInstance()
                .getModContainer("cobble_go_odyssey")
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("desconocida");
    }

    public static String minecraftVersion() {
        return class_155.method_16673().method_48019();
    }

    public static String javaVersion() {
        return System.getProperty("java.version", "desconocida");
    }

    public static EnvType side() {
        return FabricLoader.getInstance().getEnvironmentType();
    }
}

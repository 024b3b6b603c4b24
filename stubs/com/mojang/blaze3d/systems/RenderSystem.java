// Stand-in for Minecraft's RenderSystem (com.mojang.blaze3d): render state calls that do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }
}

// Stand-in for Minecraft's PlayerSkinDrawer (class_7532): draws a player's face; nothing is drawn here.
package net.minecraft;

public class class_7532 {
    /**
     * Draws nothing, unlike Minecraft, which draws the skin's face at that size.
     */
    public static void method_52722(class_332 context, class_8685 textures, int x, int y, int size) {
    }
}

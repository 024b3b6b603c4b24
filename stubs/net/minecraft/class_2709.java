// Stand-in for Minecraft's PositionFlag (class_2709): which teleport coordinates are relative; the mod passes none.
package net.minecraft;

/**
 * Has no constants, unlike the game's PositionFlag, which names the relative coordinates and
 * angles.
 */
public enum class_2709 {
}

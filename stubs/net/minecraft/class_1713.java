// Stand-in for Minecraft's SlotActionType (class_1713): PICKUP, QUICK_MOVE, SWAP.
package net.minecraft;

/**
 * Only three of the game's seven slot action types exist here.
 */
public enum class_1713 {
    field_7790,
    field_7794,
    field_7791
}

// Stand-in for Minecraft's TrackedDataHandler (class_2941): names the value kind of a TrackedData.
package net.minecraft;

/**
 * Holds nothing, unlike the game's handler, which also carries a codec and copies values.
 */
public final class class_2941<T> {
}

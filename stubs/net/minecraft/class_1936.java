// Stand-in for Minecraft's WorldAccess (class_1936): a block view that can also be changed (see World).
package net.minecraft;

/**
 * Declares nothing of its own, unlike Minecraft's WorldAccess, which adds methods for block ticks,
 * sounds, particles and more.
 */
public interface class_1936 extends class_1922 {
}

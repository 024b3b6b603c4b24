// Stand-in for Minecraft's EntityTrackerEntry (class_3231): handed to an entity when its spawn packet is made.
package net.minecraft;

/**
 * This is empty here, while Minecraft's entry holds the tracked entity and its world.
 */
public class class_3231 {
}

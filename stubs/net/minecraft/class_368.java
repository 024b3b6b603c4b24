// Stand-in for Minecraft's Toast (class_368): a notification in the corner of the screen.
package net.minecraft;

public interface class_368 {
}

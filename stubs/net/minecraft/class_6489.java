// Stand-in for Minecraft's GameVersion (class_6489): the game's version name.
package net.minecraft;

public interface class_6489 {
    String method_48019();
}

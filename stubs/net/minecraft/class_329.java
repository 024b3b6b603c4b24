// Stand-in for Minecraft's InGameHud (class_329): draws nothing; a mixin target only.
package net.minecraft;

public class class_329 {
}

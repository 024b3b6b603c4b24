// Stand-in for Minecraft's BlockSoundGroup (class_2498): the sounds of a block (kept only as a marker).
package net.minecraft;

public class class_2498 {
    /**
     * An empty group with no sounds, volume or pitch, unlike Minecraft's groups.
     */
    public static final class_2498 field_27197 = new class_2498();
}

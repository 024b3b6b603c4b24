// Stand-in for Minecraft's SharedConstants (class_155): the game version, 1.21.1.
package net.minecraft;

public class class_155 {
    private static final class_6489 VERSION = () -> "1.21.1";

    public static class_6489 method_16673() {
        return VERSION;
    }
}

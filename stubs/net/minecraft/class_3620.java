// Stand-in for Minecraft's MapColor (class_3620): the map colours the mod's blocks name (markers only).
package net.minecraft;

public class class_3620 {
    public static final class_3620 field_15984 = new class_3620();
    public static final class_3620 field_15998 = new class_3620();
    public static final class_3620 field_16014 = new class_3620();
    public static final class_3620 field_16020 = new class_3620();
    public static final class_3620 field_16024 = new class_3620();
}

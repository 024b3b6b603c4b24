// Stand-in for Minecraft's TrackedDataHandlerRegistry (class_2943): the handlers the mod's entities use.
package net.minecraft;

public class class_2943 {
    public static final class_2941<Integer> field_13327 = new class_2941<>();
    public static final class_2941<Boolean> field_13323 = new class_2941<>();
    public static final class_2941<String> field_13326 = new class_2941<>();
    public static final class_2941<class_1799> field_13322 = new class_2941<>();
    public static final class_2941<class_2487> field_13318 = new class_2941<>();
}

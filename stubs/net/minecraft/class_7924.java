// Stand-in for Minecraft's RegistryKeys (class_7924): keys naming registries.
package net.minecraft;

/**
 * Only three of the game's registry keys are defined in this stub.
 */
public class class_7924 {
    public static final class_5321<class_2378<class_1937>> field_41223 = class_5321.method_29180(class_2960.method_60656("dimension"));
    public static final class_5321<class_2378<class_3195>> field_41246 = class_5321.method_29180(class_2960.method_60656("worldgen/structure"));
    public static final class_5321<class_2378<class_1761>> field_44688 = class_5321.method_29180(class_2960.method_60656("creative_mode_tab"));

    private class_7924() {
    }
}

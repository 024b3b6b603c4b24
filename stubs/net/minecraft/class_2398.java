// Stand-in for Minecraft's ParticleTypes (class_2398): the simple particle types the mod names, registered in the
// particle registry (plus the ones its config names by id). Ids are best guesses of the vanilla names.
package net.minecraft;

public class class_2398 {
    public static final class_2400 field_11207 = register("end_rod");
    public static final class_2400 field_11209 = register("damage_indicator");
    public static final class_2400 field_11211 = register("happy_villager");
    public static final class_2400 field_11214 = register("portal");
    public static final class_2400 field_11215 = register("enchant");
    public static final class_2400 field_11216 = register("dragon_breath");
    public static final class_2400 field_11220 = register("totem_of_undying");
    public static final class_2400 field_11221 = register("explosion_emitter");
    public static final class_2400 field_11233 = register("squid_ink");
    public static final class_2400 field_11239 = register("lava");
    public static final class_2400 field_11240 = register("flame");
    public static final class_2400 field_11251 = register("smoke");
    public static final class_2400 field_17430 = register("campfire_cosy_smoke");
    public static final class_2400 field_17909 = register("flash");
    public static final class_2400 field_22246 = register("soul_fire_flame");
    public static final class_2400 field_23190 = register("reverse_portal");
    public static final class_2400 field_28479 = register("small_flame");
    public static final class_2400 field_29644 = register("electric_spark");
    public static final class_2400 field_43379 = register("cherry_leaves");

    static {
        // Registered only so these ids exist; Minecraft also keeps each in a public field.
        register("snowflake");
        register("falling_water");
        register("ash");
    }

    /**
     * Each type is made without the always-show flag that Minecraft's SimpleParticleType
     * constructor takes.
     */
    private static class_2400 register(String name) {
        return class_2378.method_10230(class_7923.field_41180, class_2960.method_60655("minecraft", name), new class_2400());
    }
}

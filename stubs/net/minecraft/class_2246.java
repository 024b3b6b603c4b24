// Stand-in for Minecraft's Blocks (class_2246): air and the vanilla blocks the mod names, registered in the block
// registry. Ids of the marker blocks are best guesses of the vanilla names.
package net.minecraft;

public class class_2246 {
    /** AIR. */
    public static final class_2248 field_10124 = register("air", new class_2248(class_4970.class_2251.method_9637().air()));
    /** BEDROCK. */
    public static final class_2248 field_9987 = register("bedrock", plain(-1.0F));
    /** BARRIER. */
    public static final class_2248 field_10499 = register("barrier", plain(-1.0F));
    /** LAVA: a fluid block. */
    public static final class_2248 field_10164 = register("lava", new class_2248(class_4970.class_2251.method_9637().fluid().method_9632(100.0F)) {
        @Override
        protected class_3610 method_9545(class_2680 state) {
            // Every lava state gives the same still fluid here and has no level, whereas
            // Minecraft's lava is a fluid block whose level gives flowing fluid.
            return class_3610.STILL;
        }
    });
    public static final class_2248 field_10092 = register("magma_block", plain(0.5F));
    public static final class_2248 field_10205 = register("gold_block", plain(3.0F));
    public static final class_2248 field_10234 = register("emerald_block", plain(5.0F));
    public static final class_2248 field_10174 = register("sea_lantern", plain(0.3F));
    public static final class_2248 field_23152 = register("respawn_anchor", plain(50.0F));
    public static final class_2248 field_10014 = register("chiseled_quartz_block", plain(0.8F));
    public static final class_2248 field_10040 = register("light_blue_carpet", plain(0.1F));
    public static final class_2248 field_10107 = register("quartz_block", plain(0.8F));
    public static final class_2248 field_10237 = register("red_carpet", plain(0.1F));
    public static final class_2248 field_10465 = register("beacon", plain(3.0F));
    public static final class_2248 field_10466 = register("white_carpet", plain(0.1F));

    private static class_2248 plain(float strength) {
        return new class_2248(class_4970.class_2251.method_9637().method_9632(strength));
    }

    private static class_2248 register(String name, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", name), block);
    }
}

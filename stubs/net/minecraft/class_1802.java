// Stand-in for Minecraft's Items (class_1802): air and the vanilla items the mod names (plus the vanilla prizes its
// roulette names by id), registered in the item registry. Ids are best guesses of the vanilla names.
package net.minecraft;

public class class_1802 {
    /** AIR. */
    public static final class_1792 field_8162 = register("air", new class_1747(class_2246.field_10124, new class_1792.class_1793()));
    /**
     * Plain items with only a max count: the food and throwing behaviour the game gives some of
     * these (golden apple, chorus fruit, ender pearl, snowball) is absent, so using them does
     * nothing here.
     */
    public static final class_1792 field_8477 = register("diamond", 64);
    public static final class_1792 field_8687 = register("emerald", 64);
    public static final class_1792 field_8713 = register("coal", 64);
    public static final class_1792 field_8397 = register("gold_nugget", 64);
    public static final class_1792 field_8407 = register("paper", 64);
    public static final class_1792 field_8529 = register("book", 64);
    public static final class_1792 field_8131 = register("lime_dye", 64);
    public static final class_1792 field_8298 = register("gray_dye", 64);
    public static final class_1792 field_8287 = register("experience_bottle", 64);
    public static final class_1792 field_8463 = register("golden_apple", 64);
    public static final class_1792 field_8479 = register("sugar", 64);
    public static final class_1792 field_16998 = register("sweet_berries", 64);
    public static final class_1792 field_8543 = register("snowball", 16);
    public static final class_1792 field_8634 = register("ender_pearl", 16);
    public static final class_1792 field_8233 = register("chorus_fruit", 64);
    /** The respawn anchor's block item. */
    public static final class_1792 field_23141 = register("respawn_anchor",
            new class_1747(class_2246.field_23152, new class_1792.class_1793()));

    static {
        register("netherite_ingot", 64);
        register("enchanted_golden_apple", 64);
        register("totem_of_undying", 1);
    }

    private static class_1792 register(String name, int maxCount) {
        return register(name, new class_1792(new class_1792.class_1793().method_7889(maxCount)));
    }

    private static class_1792 register(String name, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", name), item);
    }
}

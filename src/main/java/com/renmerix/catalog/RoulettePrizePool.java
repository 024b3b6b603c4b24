/*
 * Produces random prize stacks in three tiers from one random double: a dormant egg, a row of the
 * fixed JACKPOT table, or any registered item that passes the name filter. The filtered pool is
 * built lazily once from the whole item registry and then cached. stack() turns an id and count
 * range into a stack, returning empty for unknown ids or ids resolving to class_1802.field_8162,
 * and RewardCapsuleItem also uses it. Each tier falls through to the next when it gets an empty
 * stack.
 */
package com.renmerix.catalog;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_5819;
import net.minecraft.class_7923;

public final class RoulettePrizePool {
    /**
     * The thresholds add up: a roll below 0.04 gives the egg, below 0.20 the jackpot, and anything
     * else the general pool.
     */
    private static final double EGG_CHANCE = 0.04;
    private static final double JACKPOT_CHANCE = 0.16;
    /**
     * Each row is an id followed by min and max counts as strings, parsed on every roll.
     */
    private static final String[][] JACKPOT = {
        {"cobblemon:rare_candy", "1", "3"}, {"cobblemon:exp_candy_l", "1", "3"}, {"cobblemon:exp_candy_xl", "1", "2"},
        {"cobblemon:ability_capsule", "1", "1"}, {"cobblemon:ability_patch", "1", "1"}, {"cobblemon:master_ball", "1", "1"},
        {"cobblemon:ultra_ball", "5", "10"}, {"cobblemon:golden_razz_berry", "2", "4"},
        {"cobble_go_odyssey:raid_pass", "2", "3"}, {"cobble_go_odyssey:super_egg_incubator", "1", "1"},
        {"cobble_go_odyssey:purification_crystal", "1", "2"}, {"minecraft:diamond", "3", "8"},
        {"minecraft:netherite_ingot", "1", "1"}, {"minecraft:enchanted_golden_apple", "1", "1"}, {"minecraft:totem_of_undying", "1", "1"}
    };
    /**
     * These match as substrings of the lowercased id, so "minecraft:command_block" is rejected
     * through "command".
     */
    private static final String[] BLOCKED_WORDS = {"command", "barrier", "structure", "jigsaw", "debug", "spawn_egg", "spawner", "bedrock", "knowledge_book", "portal", "admin", "creative", "test", "dev_", "_dev", "cheat", "infinite", "operator", "_op", "wand", "marker", "placeholder", "dummy", "missing"};
    private static final String[] BLOCKED_IDS = {"minecraft:air", "minecraft:light", "minecraft:petrified_oak_slab", "minecraft:vault", "minecraft:trial_spawner"};
    private static List<class_1792> pool;

    private RoulettePrizePool() {}

    private static final java.util.Set<String> LUCKY_BALLS = java.util.Set.of(
            "master_ball", "cherish_ball", "beast_ball", "dream_ball", "ancient_origin_ball");

    public static boolean isLuckyBall(String ball) {
        return LUCKY_BALLS.contains(ball);
    }

    public static class_1799 roll(class_5819 random) { return roll(random, false); }

    public static class_1799 roll(class_5819 random, boolean lucky) {
        // Lucky balls halve the roll, doubling the egg and jackpot odds
        double roll = random.method_43058() / (lucky ? 2.0 : 1.0);
        if (roll < EGG_CHANCE) {
            class_1799 egg = stack("cobble_go_odyssey:dormant_egg", 1, 1, random);
            // If the egg item is missing, the roll is also below 0.20, so it moves on to the
            // jackpot tier.
            if (!egg.method_7960()) return egg;
        }
        // Up to six random rows are tried; if all of them are unregistered, the roll falls through
        // to the pool.
        if (roll < EGG_CHANCE + JACKPOT_CHANCE) for (int tries = 0; tries < 6; tries++) {
            String[] prize = JACKPOT[random.method_43048(JACKPOT.length)];
            class_1799 jackpot = stack(prize[0], Integer.parseInt(prize[1]), Integer.parseInt(prize[2]), random);
            if (!jackpot.method_7960()) return jackpot;
        }
        List<class_1792> items = pool();
        class_1792 item = items.get(random.method_43048(items.size()));
        // The count runs from 1 to min(max stack size, 8). A diamond gives 1 to 8, and an
        // unstackable item always gives 1.
        int max = Math.min(item.method_7882(), 8);
        return new class_1799(item, 1 + (max > 1 ? random.method_43048(max) : 0));
    }

    /**
     * The count is uniform in [min, max]: with min 5 and max 10, method_43048(6) yields 0 to 5, so
     * the count is 5 to 10. When max is not above min, the count is exactly min.
     */
    static class_1799 stack(String id, int min, int max, class_5819 random) {
        class_2960 key = class_2960.method_12829(id);
        if (key == null || !class_7923.field_41178.method_10250(key)) return class_1799.field_8037;
        class_1792 item = class_7923.field_41178.method_10223(key);
        return item == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(item, min + (max > min ? random.method_43048(max - min + 1) : 0));
    }

    /**
     * Synchronized so that concurrent first calls do not build the pool twice.
     */
    private static synchronized List<class_1792> pool() {
        if (pool == null) {
            List<class_1792> items = new ArrayList<>();
            for (class_1792 item : class_7923.field_41178) if (allowed(class_7923.field_41178.method_10221(item).toString())) items.add(item);
            // The fallback keeps the list non-empty, so roll's random index always has an item to
            // pick.
            pool = items.isEmpty() ? List.of(class_1802.field_8713) : List.copyOf(items);
        }
        return pool;
    }

    /**
     * Exact blocked ids are checked first, then blocked substrings. This mod's own ids pass only
     * if they contain one of the listed words, so "cobble_go_odyssey:raid_pass" passes and
     * "cobble_go_odyssey:roulette_ticket" does not.
     */
    static boolean allowed(String id) {
        String lower = id.toLowerCase(java.util.Locale.ROOT);
        for (String blocked : BLOCKED_IDS) if (lower.equals(blocked)) return false;
        for (String word : BLOCKED_WORDS) if (lower.contains(word)) return false;
        return !lower.startsWith("cobble_go_odyssey:") || lower.contains("lure") || lower.contains("incense")
                || lower.contains("incubator") || lower.contains("raid_pass") || lower.contains("purification") || lower.contains("component");
    }
}

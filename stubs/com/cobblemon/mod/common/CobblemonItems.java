// Stand-in for Cobblemon's items: the Cobblemon items this mod names by id (balls, medicine, berries, candies),
// registered in the item registry under the cobblemon namespace (Registries loads them, as the loaded mod puts them there).
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.item.PokeBallItem;
import java.util.List;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class CobblemonItems {
    private static final List<String> BALLS = List.of("ancient_azure_ball", "ancient_citrine_ball", "ancient_feather_ball",
            "ancient_gigaton_ball", "ancient_great_ball", "ancient_heavy_ball", "ancient_ivory_ball", "ancient_jet_ball",
            "ancient_leaden_ball", "ancient_origin_ball", "ancient_poke_ball", "ancient_roseate_ball", "ancient_slate_ball",
            "ancient_ultra_ball", "ancient_verdant_ball", "ancient_wing_ball", "azure_ball", "beast_ball", "cherish_ball",
            "citrine_ball", "dive_ball", "dream_ball", "dusk_ball", "fast_ball", "friend_ball", "great_ball", "heal_ball",
            "heavy_ball", "level_ball", "love_ball", "lure_ball", "luxury_ball", "master_ball", "moon_ball", "nest_ball",
            "net_ball", "park_ball", "poke_ball", "premier_ball", "quick_ball", "repeat_ball", "roseate_ball", "safari_ball",
            "slate_ball", "sport_ball", "timer_ball", "ultra_ball", "verdant_ball");
    private static final List<String> OTHERS = List.of("potion", "super_potion", "hyper_potion", "max_potion", "revive",
            "max_revive", "rare_candy", "exp_candy_s", "exp_candy_m", "exp_candy_l", "exp_candy_xl", "ability_capsule",
            "ability_patch", "link_cable", "oran_berry", "sitrus_berry", "razz_berry", "golden_razz_berry", "nanab_berry",
            "pinap_berry", "silver_pinap_berry", "dynamax_band");
    private static boolean registered;

    private CobblemonItems() {
    }

    /** Registers the items once. */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        for (List<String> names : List.of(BALLS, OTHERS)) {
            for (String name : names) {
                // Every item stacks to 64 and all but the balls are plain items in this stub,
                // whereas Cobblemon gives its berries, candies and medicines item classes of their
                // own.
                class_1792.class_1793 settings = new class_1792.class_1793().method_7889(64);
                class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("cobblemon", name),
                        names == BALLS ? new PokeBallItem(settings) : new class_1792(settings));
            }
        }
    }
}

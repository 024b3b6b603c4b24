/*
 * Links a tagged vendor entity to the Willow menu. register hooks entity interaction so that a
 * WillowVendorEntity carrying TAG opens WillowService. spawn creates such a vendor beside a player
 * with TAG added, and removeNearby discards tagged entities around the player.
 */
package com.renmerix.research;

import com.renmerix.events.LoreEncounterService;
import com.renmerix.shop.ShopVendor;
import com.renmerix.shop.WillowVendorEntity;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class WillowResearchService {

    public static final String TAG = "odyssey_willow_research";

    private WillowResearchService() {
    }

    public static void register() {
        LoreEncounterService.register();
        // Entities that are not a WillowVendorEntity carrying TAG take the early return. A tagged
        // Willow always gets the second result, but the menu opens only for a server player, on
        // the matching hand, with the world check false.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (!(entity instanceof WillowVendorEntity) || !entity.method_5752().contains(TAG)) {
                return class_1269.field_5811;
            }
            if (!world.method_8608() && player instanceof class_3222 serverPlayer
                    && hand == class_1268.field_5808) {
                WillowService.open(serverPlayer);
            }
            return class_1269.field_5812;
        });
    }

    public static boolean spawn(class_3222 player) {
        // Returns false when the player's world is not a class_3218 or the vendor cannot be
        // created. Otherwise it returns the result of adding the vendor to that world.
        if (!(player.method_37908() instanceof class_3218 world)) return false;
        WillowVendorEntity willow = ShopVendor.WILLOW.method_5883(world);
        if (willow == null) return false;
        willow.method_5808(player.method_23317() + 1.5, player.method_23318(), player.method_23321() + 1.5,
                player.method_36454(), 0.0F);
        willow.method_5977(true);
        willow.method_5684(true);
        willow.method_5971();
        willow.method_5803(true);
        willow.method_5665(class_2561.method_43470("Profesor Willow"));
        willow.method_5880(true);
        willow.method_5780(TAG);
        return world.method_8649(willow);
    }

    public static int removeNearby(class_3222 player) {
        int removed = 0;
        // Discards and counts any entity carrying TAG, of any type, inside the box grown by 32.0
        // around the player's block position. The player is excluded, and the count is 0 when none
        // are found.
        for (class_1297 entity : player.method_37908().method_8333(player,
                new class_238(player.method_24515()).method_1014(32.0),
                candidate -> candidate.method_5752().contains(TAG))) {
            entity.method_31472();
            removed++;
        }
        return removed;
    }
}

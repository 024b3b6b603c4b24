/*
 * Keeps a vendor entity standing behind each shop block and lets players open the shop by using
 * it. Each vendor is tied to its block by an entity tag that holds the block position as a long,
 * which anchor() parses back. The block entity separately stores the vendor's UUID. tick()
 * repositions or respawns the vendor, register() wires up interaction and load-time cleanup, and
 * remove() discards the vendor by its stored UUID.
 */
package com.renmerix.shop;

import com.renmerix.catalog.OdysseyBlocks;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1646;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class ShopVendor {
    /**
     * Registers the entity type cobble_go_odyssey:willow_vendor at class load, with a 0.6 by 1.8
     * hitbox and a tracking range of 10.
     */
    public static final class_1299<WillowVendorEntity> WILLOW = class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("cobble_go_odyssey", "willow_vendor"), class_1299.class_1300.method_5903(WillowVendorEntity::new, class_1311.field_17715).method_17687(0.6F, 1.8F).method_27299(10).build());
    private static final String PREFIX = "odyssey_shop:";

    private static class_2338 anchor(class_1297 entity) {
        // Returns the first prefixed tag that parses as a long and skips malformed ones. Null
        // means the entity is not linked to a shop.
        for (String tag : entity.method_5752()) if (tag.startsWith(PREFIX)) try { return class_2338.method_10092(Long.parseLong(tag.substring(PREFIX.length()))); } catch (NumberFormatException ignored) {}
        return null;
    }

    private static void markShopSeller(WillowVendorEntity vendor) {
        if (!vendor.hasChoiSkin()) vendor.setChoiSkin(true);
        if (vendor.method_5797() == null || !"Choi".equals(vendor.method_5797().getString())) vendor.method_5665(class_2561.method_43470("Choi"));
    }

    public static void register() {
        FabricDefaultAttributeRegistry.register(WILLOW, class_1646.method_26955());
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            class_2338 pos = anchor(entity);
            // Untagged entities pass through to normal handling.
            if (pos == null) return class_1269.field_5811;
            // Opens the shop only for a server player using the main hand, within 8 blocks
            // (squared distance 64), while the shop block still stands at the anchor. The
            // main-hand check stops one use from opening it twice.
            if (player instanceof class_3222 serverPlayer && hand == class_1268.field_5808 && serverPlayer.method_5858(entity) <= 64 && world.method_8320(pos).method_27852(OdysseyBlocks.ODYSSEY_SHOP_BLOCK)) {
                ShopService.open(serverPlayer, false, pos);
            }
            // Tagged entities consume the interaction even when the checks fail, so their default
            // interaction never runs.
            return class_1269.field_5812;
        });
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            class_2338 pos = anchor(entity);
            // Reapplies the skin and the name to vendors loaded from disk.
            if (pos != null && entity instanceof WillowVendorEntity vendor) markShopSeller(vendor);
            // Only remove the vendor once the anchor's chunk is loaded and the shop block is gone.
            if (pos != null && world.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4) && !world.method_8320(pos).method_27852(OdysseyBlocks.ODYSSEY_SHOP_BLOCK)) entity.method_31472();
        });
    }

    public static void tick(class_3218 world, class_2338 pos, OdysseyShopBlockEntity be) {
        // behind is one block in the FACING direction. The vendor is turned to the opposite
        // direction's yaw so it faces out over the block.
        class_2338 behind = pos.method_10093(world.method_8320(pos).method_11654(OdysseyShopBlock.FACING));
        // Shifting a block x right by 4 gives its chunk coordinate, so x = -17 gives -2. Nothing
        // runs while that chunk is unloaded.
        if (!world.method_8393(behind.method_10263() >> 4, behind.method_10260() >> 4)) return;
        class_1297 existing = be.vendorId == null ? null : world.method_14190(be.vendorId);
        if (!ShopService.economy().shopVendorEnabled) {
            if (existing != null) existing.method_31472();
            be.vendorId = null;
            be.method_5431();
            return;
        }

        // Finds a vendor whose UUID was lost by searching for class_1646 entities within 4 blocks
        // that carry this position's tag.
        List<class_1646> nearby = world.method_8390(class_1646.class, new class_238(pos).method_1014(4.0), v -> pos.equals(anchor(v)));
        if (existing == null && !nearby.isEmpty()) existing = nearby.get(0);
        // Make sure the shop vendor always shows the Choi skin and name.
        if (existing instanceof WillowVendorEntity vendor) markShopSeller(vendor);
        // Require two passable blocks directly behind the block and solid support below.
        if (!world.method_8320(behind).method_26220(world, behind).method_1110()
                || !world.method_8320(behind.method_10084()).method_26220(world, behind.method_10084()).method_1110()
                || world.method_8320(behind.method_10074()).method_26220(world, behind.method_10074()).method_1110()) return;
        // An existing vendor is re-centred and re-faced on each call, and its id is stored and the
        // block entity marked dirty so the link persists.
        if (existing instanceof WillowVendorEntity) {
            float frontYaw = world.method_8320(pos).method_11654(OdysseyShopBlock.FACING).method_10153().method_10144();
            existing.method_5808(behind.method_10263() + .5, behind.method_10264(), behind.method_10260() + .5, frontYaw, 0);
            faceFront((WillowVendorEntity) existing, frontYaw);
            be.vendorId = existing.method_5667();
            be.method_5431();
            return;
        }
        // Otherwise a new vendor is spawned with its flags, name and anchor tag. Only if spawning
        // succeeds is the old entity discarded and the new id stored; the old one may be a tagged
        // entity that is not a WillowVendorEntity.
        WillowVendorEntity vendor = WILLOW.method_5883(world);
        if (vendor == null) return;
        float frontYaw = world.method_8320(pos).method_11654(OdysseyShopBlock.FACING).method_10153().method_10144();
        vendor.method_5808(behind.method_10263() + .5, behind.method_10264(), behind.method_10260() + .5, frontYaw, 0);
        faceFront(vendor, frontYaw);
        vendor.method_5977(true);
        vendor.method_5803(true);
        vendor.method_5684(true);
        vendor.method_5971();
        markShopSeller(vendor);
        vendor.method_5780(PREFIX + pos.method_10063());
        if (world.method_8649(vendor)) {
            if (existing != null) existing.method_31472();
            be.vendorId = vendor.method_5667();
            be.method_5431();
        }
    }

    /**
     * Sets the rotation and every related yaw field to the same value so the vendor does not
     * visibly turn into position.
     */
    private static void faceFront(class_1309 entity, float yaw) {
        entity.method_36456(yaw);
        entity.method_5847(yaw);
        entity.field_6283 = yaw;
        entity.field_6220 = yaw;
        entity.field_6259 = yaw;
    }

    /**
     * Acts only on a server world whose block entity at pos has a stored vendor id.
     */
    public static void remove(class_1937 world, class_2338 pos) {
        if (world instanceof class_3218 server && world.method_8321(pos) instanceof OdysseyShopBlockEntity be && be.vendorId != null) {
            class_1297 vendor = server.method_14190(be.vendorId);
            if (vendor != null) vendor.method_31472();
        }
    }
}

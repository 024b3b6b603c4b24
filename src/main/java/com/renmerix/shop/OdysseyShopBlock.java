/*
 * Defines a shop counter block that carries LIT and FACING states, a collision and outline box
 * taller than one block, and a block entity. On the server, a ticker runs every 20 ticks. It
 * resyncs LIT with the lighting setting in the structure ambience config and places or updates
 * footprint blocks on the two sides given by the facing. Every 100 ticks it also drives
 * ShopVendor.tick. Placing the block builds the footprint at once. Replacing it with another block
 * clears the side footprints and removes the vendor. Using the block on the server opens the shop.
 */
package com.renmerix.shop;

import com.renmerix.catalog.OdysseyBlocks;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.StructureAmbienceConfig;

import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

public class OdysseyShopBlock extends class_2248 implements class_2343 {
    /**
     * These are the same property objects that OdysseyShopFootprintBlock uses, so values copy
     * straight between the two blocks.
     */
    public static final class_2746 LIT = class_2741.field_12548;
    public static final class_2753 FACING;
    /**
     * The height of 20 in 16-per-block units makes the box stand 4 units, a quarter block, above
     * the block's top.
     */
    private static final class_265 SHOP_BODY = class_2248.method_9541(0.0D, 0.0D, 0.0D, 16.0D, 20.0D, 16.0D);

    static {
        FACING = class_2741.field_12481;
    }

    public OdysseyShopBlock(class_4970.class_2251 properties) {
        // The block emits light level 12 while LIT is true and 0 otherwise.
        super(properties.method_9631(state -> state.method_11654((class_2769<Boolean>) LIT) ? 12 : 0));
        this.method_9590(this.method_9564().method_11657(LIT, true).method_11657(FACING, class_2350.field_11035));
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // A newly placed block always starts lit, even if the config disables lighting. The next
        // footprint check corrects it.
        return this.method_9564().method_11657(LIT, true).method_11657(FACING, context.method_8042());
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, LIT);
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    /**
     * The outline shape and collision shape return the same tall box.
     */
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHOP_BODY;
    }

    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHOP_BODY;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new OdysseyShopBlockEntity(pos, state);
    }

    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // A ticker exists only on the server and only for the shop block entity type. In every
        // other case null is returned, so no ticking happens.
        return !level.method_8608() && type == OdysseyBlocks.ODYSSEY_SHOP_BE
                ? (world, pos, ignored, entity) -> {
            if (world.method_8510() % 20L == 0L) {
                ensureFootprint(world, pos);
                // Every multiple of 100 is also a multiple of 20, so the vendor tick nests inside
                // the footprint check. For example, tick 200 runs both, while tick 220 runs only
                // the footprint check.
                if (world.method_8510() % 100L == 0L
                        && entity instanceof OdysseyShopBlockEntity blockEntity
                        && world instanceof class_3218 serverLevel)
                    ShopVendor.tick(serverLevel, pos, blockEntity);
            }
        }
                : null;
    }

    private static void ensureFootprint(class_1937 level, class_2338 pos) {
        StructureAmbienceConfig config = RenmeRix.configService().config().structureAmbience;
        // When the structureAmbience section is missing, the block counts as lit.
        boolean lit = config == null || config.lightingEnabled;
        class_2680 root = level.method_8320(pos);
        // The state is written only when it differs, which avoids an update every second. Flag 3
        // is passed to method_8652.
        if (root.method_11654(LIT) != lit) {
            level.method_8652(pos, root.method_11657(LIT, lit), 3);
        }
        // The state is read again after the possible LIT write. South-facing (field_11035) is used
        // if the state lacks FACING.
        class_2350 facing = level.method_8320(pos).method_28498(FACING)
                ? level.method_8320(pos).method_11654(FACING)
                : class_2350.field_11035;
        // The two neighbours come from method_10170 and method_10160 applied to the facing, so
        // they turn when the counter does.
        for (class_2350 sideDirection : new class_2350[]{facing.method_10170(), facing.method_10160()}) {
            class_2338 side = pos.method_10093(sideDirection);
            // Shifting the block coordinates right by 4 gives chunk coordinates. Sides in chunks
            // that are not loaded are skipped and handled on a later tick. For example, x = -1
            // maps to chunk -1.
            if (level.method_8393(side.method_10263() >> 4, side.method_10260() >> 4)) {
                class_2680 old = level.method_8320(side);
                // An existing footprint whose light disagrees is updated in place and keeps its
                // own FACING.
                if (old.method_27852(OdysseyBlocks.ODYSSEY_SHOP_FOOTPRINT)
                        && old.method_11654(OdysseyShopFootprintBlock.LIT) != lit) {
                    level.method_8652(side, old.method_11657(OdysseyShopFootprintBlock.LIT, lit), 3);
                }
                // The check uses the state read before the update above. A replaceable neighbour
                // becomes a new footprint that carries the current light and facing.
                if (old.method_45474()) {
                    level.method_8652(side, OdysseyBlocks.ODYSSEY_SHOP_FOOTPRINT.method_9564()
                            .method_11657(OdysseyShopFootprintBlock.LIT, lit)
                            .method_11657(OdysseyShopFootprintBlock.FACING, facing), 3);
                }
            }
        }
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {
        super.method_9567(level, pos, state, placer, stack);
        if (!level.method_8608()) {
            ensureFootprint(level, pos);
        }
    }

    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 replacement, boolean moving) {
        // Only a change to a different block counts, not a state change such as LIT. Only
        // footprint blocks on the two facing sides are cleared, on the server.
        if (!state.method_27852(replacement.method_26204()) && !level.method_8608()) {
            for (class_2350 sideDirection : new class_2350[]{state.method_11654(FACING).method_10170(), state.method_11654(FACING).method_10160()}) {
                class_2338 side = pos.method_10093(sideDirection);
                if (level.method_8320(side).method_27852(OdysseyBlocks.ODYSSEY_SHOP_FOOTPRINT)) {
                    level.method_8650(side, false);
                }
            }
        }
        // The vendor is dropped whenever the block type changes. This check has no client-side
        // condition.
        if (!state.method_27852(replacement.method_26204())) {
            ShopVendor.remove(level, pos);
        }
        super.method_9536(state, level, pos, replacement, moving);
    }

    @Override
    public class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hitResult) {
        // The client returns at once and the shop opens only on the server.
        if (level.method_8608()) {
            return class_1269.field_5812;
        }
        if (player instanceof class_3222 serverPlayer) {
            // getOrCreate makes sure a profile exists for this player before the shop opens. The
            // pokecoins value it returns is not used.
            RenmeRix.profiles().getOrCreate(serverPlayer.field_13995, serverPlayer.method_5667()).pokecoins();
            ShopService.open(serverPlayer, false, pos);
        }
        return class_1269.field_21466;
    }
}

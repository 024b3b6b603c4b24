/*
 * Builds, as static constants, the world blocks of the catalog package, the item that places each
 * one and the class_2591 that binds each block entity, then adds them all to the game's registries
 * when register() runs. The constants are created when the class first loads, but nothing is
 * registered until register() is called. Each item constant and each class_2591 refers to a block
 * constant declared above it, so the declaration order matters. Only the five block items are
 * appended to OdysseyCatalog; footprint blocks and the ultraumbral block are registered as blocks
 * alone.
 */
package com.renmerix.catalog;

import com.renmerix.core.ModIds;
import com.renmerix.gym.OdysseyGymBlockEntity;
import com.renmerix.gym.OdysseyGymMarkerBlock;
import com.renmerix.pokestop.OdysseyPokestopBlockEntity;
import com.renmerix.pokestop.OdysseyPokestopMarkerBlock;
import com.renmerix.powerspot.OdysseyPowerSpotBlock;
import com.renmerix.powerspot.OdysseyPowerSpotBlockEntity;
import com.renmerix.shop.OdysseyShopBlock;
import com.renmerix.shop.OdysseyShopBlockEntity;
import com.renmerix.shop.OdysseyShopFootprintBlock;
import com.renmerix.ultraumbral.OdysseyUltraumbralBlock;
import com.renmerix.ultraumbral.OdysseyUltraumbralBlockEntity;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2591;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

public final class OdysseyBlocks {

    /**
     * Gym marker block; the 4.0F passed to method_9632 here is repeated in ODYSSEY_GYM_FOOTPRINT,
     * so the two blocks share that value.
     */
    public static final class_2248 ODYSSEY_GYM_MARKER = new OdysseyGymMarkerBlock(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_16014).method_9632(4.0F).method_22488()
    );
    /**
     * Item form of the gym marker; OdysseyCreativeTab uses it as the icon stack of the main tab
     * and adds it to a vanilla tab, so removing or renaming it breaks that class.
     */
    public static final class_1792 ODYSSEY_GYM_MARKER_ITEM = new class_1747(ODYSSEY_GYM_MARKER, new class_1792.class_1793());
    /**
     * Block-entity type tied to the gym marker alone: OdysseyGymBlockEntity::new is the factory
     * and ODYSSEY_GYM_MARKER is the only block listed, so this block entity is valid only at that
     * block. Every class_2591 below follows the same pattern, with exactly one block each.
     */
    public static final class_2591<OdysseyGymBlockEntity> ODYSSEY_GYM_BE = class_2591.class_2592.method_20528(
            OdysseyGymBlockEntity::new,
            ODYSSEY_GYM_MARKER
    ).method_11034(null);

    /**
     * Unlike the marker blocks it also passes class_2498.field_27197 to method_9626, as
     * ODYSSEY_ULTRAUMBRAL does; its 3.5F matches ODYSSEY_POWER_SPOT_FOOTPRINT.
     */
    public static final class_2248 ODYSSEY_POWER_SPOT = new OdysseyPowerSpotBlock(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_15998).method_9626(class_2498.field_27197).method_9632(3.5F).method_22488()
    );
    public static final class_1792 ODYSSEY_POWER_SPOT_ITEM = new class_1747(ODYSSEY_POWER_SPOT, new class_1792.class_1793());
    public static final class_2591<OdysseyPowerSpotBlockEntity> ODYSSEY_POWER_SPOT_BE = class_2591.class_2592.method_20528(
            OdysseyPowerSpotBlockEntity::new,
            ODYSSEY_POWER_SPOT
    ).method_11034(null);

    /**
     * The 3.0F here is the same value ODYSSEY_POKESTOP_FOOTPRINT uses.
     */
    public static final class_2248 ODYSSEY_POKESTOP_MARKER = new OdysseyPokestopMarkerBlock(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_15984).method_9632(3.0F).method_22488()
    );
    public static final class_1792 ODYSSEY_POKESTOP_MARKER_ITEM = new class_1747(ODYSSEY_POKESTOP_MARKER, new class_1792.class_1793());
    public static final class_2591<OdysseyPokestopBlockEntity> ODYSSEY_POKESTOP_BE = class_2591.class_2592.method_20528(
            OdysseyPokestopBlockEntity::new,
            ODYSSEY_POKESTOP_MARKER
    ).method_11034(null);

    /**
     * Shop block and its footprint are built with identical settings, including the same
     * class_3620 value.
     */
    public static final class_2248 ODYSSEY_SHOP_BLOCK = new OdysseyShopBlock(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_16024).method_9632(3.0F).method_22488()
    );
    /** Bloque técnico del borde de la tienda, sin ítem propio. */
    public static final class_2248 ODYSSEY_SHOP_FOOTPRINT = new OdysseyShopFootprintBlock(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_16024).method_9632(3.0F).method_22488()
    );
    /**
     * Typed as class_1747 rather than class_1792, like the roulette item, so callers get
     * block-item members without a cast; OdysseyCatalog.register still accepts it because it takes
     * class_1935.
     */
    public static final class_1747 ODYSSEY_SHOP_BLOCK_ITEM = new class_1747(ODYSSEY_SHOP_BLOCK, new class_1792.class_1793());
    public static final class_2591<OdysseyShopBlockEntity> ODYSSEY_SHOP_BE = class_2591.class_2592.method_20528(
            OdysseyShopBlockEntity::new,
            ODYSSEY_SHOP_BLOCK
    ).method_11034(null);

    /**
     * Roulette block; its class_3620 value is shared only with ODYSSEY_ROULETTE_FOOTPRINT.
     */
    public static final class_2248 ODYSSEY_ROULETTE_BLOCK = new OdysseyRouletteBlock(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_16020).method_9632(3.0F).method_22488()
    );
    /**
     * Gym footprint, built from OdysseyRouletteFootprintBlock with 2 as the second argument; the
     * power spot and pokestop footprints pass 3 and 1, while ODYSSEY_ROULETTE_FOOTPRINT uses the
     * one-argument constructor. None of these four footprints has an item.
     */
    public static final class_2248 ODYSSEY_GYM_FOOTPRINT = new OdysseyRouletteFootprintBlock(
            class_4970.class_2251.method_9637().method_9632(4.0F).method_22488(),
            2
    );
    public static final class_2248 ODYSSEY_POWER_SPOT_FOOTPRINT = new OdysseyRouletteFootprintBlock(
            class_4970.class_2251.method_9637().method_9632(3.5F).method_22488(),
            3
    );
    public static final class_2248 ODYSSEY_POKESTOP_FOOTPRINT = new OdysseyRouletteFootprintBlock(
            class_4970.class_2251.method_9637().method_9632(3.0F).method_22488(),
            1
    );
    /**
     * Only footprint that calls method_31710, with the same class_3620 value as the roulette
     * block.
     */
    public static final class_2248 ODYSSEY_ROULETTE_FOOTPRINT = new OdysseyRouletteFootprintBlock(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_16020).method_9632(3.0F).method_22488()
    );
    public static final class_1747 ODYSSEY_ROULETTE_BLOCK_ITEM = new class_1747(ODYSSEY_ROULETTE_BLOCK, new class_1792.class_1793());
    public static final class_2591<OdysseyRouletteBlockEntity> ODYSSEY_ROULETTE_BE = class_2591.class_2592.method_20528(
            OdysseyRouletteBlockEntity::new,
            ODYSSEY_ROULETTE_BLOCK
    ).method_11034(null);

    /**
     * Has a block-entity type but no item and no catalog entry, so it never shows in the creative
     * tabs built from OdysseyCatalog.
     */
    public static final class_2248 ODYSSEY_ULTRAUMBRAL = new OdysseyUltraumbralBlock(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_16014).method_9626(class_2498.field_27197).method_9632(3.5F).method_22488()
    );
    public static final class_2591<OdysseyUltraumbralBlockEntity> ODYSSEY_ULTRAUMBRAL_BE = class_2591.class_2592.method_20528(
            OdysseyUltraumbralBlockEntity::new,
            ODYSSEY_ULTRAUMBRAL
    ).method_11034(null);

    /**
     * Holds only static state; the private constructor keeps it from being instantiated.
     */
    private OdysseyBlocks() {
    }

    /**
     * Blocks go to field_41175, items to field_41178 and block-entity types to field_41181, with
     * each block and its item sharing one ModIds path. Items reach OdysseyCatalog in the order
     * gym, power spot, pokestop, shop, roulette. Calling this a second time would append those
     * five items to the catalog again.
     */
    public static void register() {
        // Gym and power-spot footprints are registered first; the pokestop and roulette footprints
        // come later, beside the roulette block.
        class_2378.method_10230(class_7923.field_41175, ModIds.of("odyssey_gym_footprint"), ODYSSEY_GYM_FOOTPRINT);
        class_2378.method_10230(class_7923.field_41175, ModIds.of("odyssey_power_spot_footprint"), ODYSSEY_POWER_SPOT_FOOTPRINT);
        class_2378.method_10230(class_7923.field_41175, ModIds.of("odyssey_gym_marker"), ODYSSEY_GYM_MARKER);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("odyssey_gym_marker"), ODYSSEY_GYM_MARKER_ITEM);
        class_2378.method_10230(class_7923.field_41181, ModIds.of("odyssey_gym_be"), ODYSSEY_GYM_BE);
        // Each item is appended to the catalog only after it and its block-entity type are
        // registered.
        OdysseyCatalog.register(ODYSSEY_GYM_MARKER_ITEM);
        class_2378.method_10230(class_7923.field_41175, ModIds.of("odyssey_power_spot"), ODYSSEY_POWER_SPOT);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("odyssey_power_spot"), ODYSSEY_POWER_SPOT_ITEM);
        class_2378.method_10230(class_7923.field_41181, ModIds.of("odyssey_power_spot_be"), ODYSSEY_POWER_SPOT_BE);
        OdysseyCatalog.register(ODYSSEY_POWER_SPOT_ITEM);
        class_2378.method_10230(class_7923.field_41175, ModIds.of("odyssey_pokestop_marker"), ODYSSEY_POKESTOP_MARKER);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("odyssey_pokestop_marker"), ODYSSEY_POKESTOP_MARKER_ITEM);
        class_2378.method_10230(class_7923.field_41181, ModIds.of("odyssey_pokestop_be"), ODYSSEY_POKESTOP_BE);
        OdysseyCatalog.register(ODYSSEY_POKESTOP_MARKER_ITEM);
        class_2378.method_10230(class_7923.field_41175, ModIds.of("odyssey_shop_block"), ODYSSEY_SHOP_BLOCK);
        class_2378.method_10230(class_7923.field_41175, ModIds.of("odyssey_shop_footprint"), ODYSSEY_SHOP_FOOTPRINT);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("odyssey_shop_block"), ODYSSEY_SHOP_BLOCK_ITEM);
        class_2378.method_10230(class_7923.field_41181, ModIds.of("odyssey_shop_be"), ODYSSEY_SHOP_BE);
        OdysseyCatalog.register(ODYSSEY_SHOP_BLOCK_ITEM);
        class_2378.method_10230(class_7923.field_41175, ModIds.of("odyssey_roulette_block"), ODYSSEY_ROULETTE_BLOCK);
        // Pokestop footprint is registered here with the roulette blocks, not in the pokestop
        // group above.
        class_2378.method_10230(class_7923.field_41175, ModIds.of("odyssey_pokestop_footprint"), ODYSSEY_POKESTOP_FOOTPRINT);
        class_2378.method_10230(class_7923.field_41175, ModIds.of("odyssey_roulette_footprint"), ODYSSEY_ROULETTE_FOOTPRINT);
        class_2378.method_10230(class_7923.field_41178, ModIds.of("odyssey_roulette_block"), ODYSSEY_ROULETTE_BLOCK_ITEM);
        class_2378.method_10230(class_7923.field_41181, ModIds.of("odyssey_roulette_be"), ODYSSEY_ROULETTE_BE);
        OdysseyCatalog.register(ODYSSEY_ROULETTE_BLOCK_ITEM);

        // Ultraumbral gets only a block and a block-entity type: no item registration and no
        // OdysseyCatalog call.
        class_2378.method_10230(class_7923.field_41175, ModIds.of("odyssey_ultraumbral"), ODYSSEY_ULTRAUMBRAL);
        class_2378.method_10230(class_7923.field_41181, ModIds.of("odyssey_ultraumbral_be"), ODYSSEY_ULTRAUMBRAL_BE);
    }

}

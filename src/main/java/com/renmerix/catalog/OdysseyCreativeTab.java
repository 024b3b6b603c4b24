/*
 * Builds two creative tabs from the live OdysseyCatalog list and adds a few items to vanilla tabs
 * through Fabric's ItemGroupEvents. It must run after the item and block register methods have
 * filled the catalog. On an empty catalog it only logs and returns, so the vanilla-tab additions
 * are skipped too.
 */
package com.renmerix.catalog;

import com.renmerix.core.RenmeRix;
import com.renmerix.core.ModIds;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

/**
 * Pestaña creativa construida desde {@link OdysseyCatalog}.
 */
public final class OdysseyCreativeTab {

    private OdysseyCreativeTab() {
    }

    public static void registerIfCatalogNotEmpty() {
        if (OdysseyCatalog.isEmpty()) {
            RenmeRix.LOGGER.debug("Catálogo vacío: la pestaña creativa de Cobble GO Odyssey no se registra todavía.");
            return;
        }

        // The entries lambda reads OdysseyCatalog.entries() each time it runs, and that
        // unmodifiable view tracks the live list.
        final class_1761 tab = FabricItemGroup.builder()
                .method_47321(class_2561.method_43470("Cobble GO Odyssey"))
                .method_47320(() -> new class_1799(OdysseyBlocks.ODYSSEY_GYM_MARKER_ITEM))
                .method_47317((params, output) -> {
                    OdysseyCatalog.entries().forEach(entry -> {
                        class_1792 item = entry.method_8389();
                        // Active eggs are still in the catalog, so without this check they would
                        // appear here.
                        if (item instanceof RewardCapsuleItem || item == OdysseyItems.ACTIVE_EGG) {
                            return; // capsules go in the roulette rewards tab; active eggs are not listed
                        }
                        if (item == OdysseyItems.DORMANT_EGG) {
                            // one egg stack per distance
                            for (int km : EggTypes.DISTANCES) {
                                // The plain DORMANT_EGG stack itself is never added; only the
                                // createEgg results are.
                                output.method_45420(EggIncubation.createEgg(km));
                            }
                        } else {
                            // Every other catalog item gets a single default stack, in catalog
                            // order.
                            output.method_45420(new class_1799(item));
                        }
                    });
                })
                .method_47324();

        class_2378.method_10230(class_7923.field_44687, ModIds.of("main"), tab);

        // Lists only RewardCapsuleItem entries, the exact set the main tab skips, so each capsule
        // shows in one of the two tabs.
        final class_1761 rewardTab = FabricItemGroup.builder()
                .method_47321(class_2561.method_43470("Odyssey \u00b7 Premios de ruleta"))
                .method_47320(() -> new class_1799(OdysseyItems.ROULETTE_TICKET))
                .method_47317((params, output) -> {
                    OdysseyCatalog.entries().forEach(entry -> {
                        if (entry.method_8389() instanceof RewardCapsuleItem) {
                            output.method_45420(new class_1799(entry.method_8389()));
                        }
                    });
                })
                .method_47324();
        class_2378.method_10230(class_7923.field_44687, ModIds.of("roulette_rewards"), rewardTab);

        // Algunos ítems se añaden también a pestañas vanilla.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).register(entries -> {
            // ADMIN_PANEL is added to both field_41060 and field_41063, the phone only to
            // field_41060.
            entries.method_45421(OdysseyItems.ADMIN_PANEL);
            entries.method_45421(OdysseyItems.ODYSSEY_PHONE);
        });
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41063).register(entries ->
                entries.method_45421(OdysseyItems.ADMIN_PANEL));
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197).register(entries -> {
            // Only the gym, power spot and pokestop items go to field_40197; the shop and roulette
            // items stay in the mod's own tab.
            entries.method_45421(OdysseyBlocks.ODYSSEY_GYM_MARKER_ITEM);
            entries.method_45421(OdysseyBlocks.ODYSSEY_POWER_SPOT_ITEM);
            entries.method_45421(OdysseyBlocks.ODYSSEY_POKESTOP_MARKER_ITEM);
        });
    }
}

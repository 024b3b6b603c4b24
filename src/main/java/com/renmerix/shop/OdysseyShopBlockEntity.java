/*
 * Stores which vendor belongs to a shop block. The id is saved under the "shopVendor" tag only
 * when set, and it reads back as null when that tag is absent.
 */
package com.renmerix.shop;

import com.renmerix.catalog.OdysseyBlocks;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

public final class OdysseyShopBlockEntity extends class_2586 {
    /**
     * A null value means no vendor is linked. It is public so other shop code can assign it
     * directly.
     */
    public UUID vendorId;

    public OdysseyShopBlockEntity(class_2338 pos, class_2680 state) {
        super(OdysseyBlocks.ODYSSEY_SHOP_BE, pos, state);
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        if (vendorId != null) {
            tag.method_25927("shopVendor", vendorId);
        }
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        // Loading clears any earlier id when the tag is missing, so a stale vendor does not
        // survive a reload.
        vendorId = tag.method_25928("shopVendor") ? tag.method_25926("shopVendor") : null;
    }
}

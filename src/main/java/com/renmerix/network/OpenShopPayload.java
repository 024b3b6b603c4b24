/*
 * Carries the player's coin count, whether the shop was opened from the phone, a remote tax
 * percentage, the catalog as JSON, and coin-exchange settings. Encoding goes through the write
 * method and decoding through the buffer constructor. The shorter constructors fill in defaults.
 */
package com.renmerix.network;

import com.renmerix.shop.ShopService;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Opens the shop with the player's coins and the catalog JSON.
 */
public record OpenShopPayload(
        int currentCoins,
        boolean fromPhone,
        int remoteTaxPercent,
        String catalogJson,
        boolean exchangeEnabled,
        int exchangeRate,
        int exchangeDailyCap
) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("cobble_go_odyssey", "open_shop");
    public static final class_8710.class_9154<OpenShopPayload> TYPE = new class_8710.class_9154<>(ID);
    /**
     * The encoder lambda takes the value first and the buffer second, and it forwards to write;
     * the decoder is the buffer constructor.
     */
    public static final class_9139<class_2540, OpenShopPayload> CODEC = class_8710.method_56484(
            (payload, buf) -> payload.write(buf),
            OpenShopPayload::new
    );

    /**
     * Reads fields in exactly the order write emits them: int, boolean, int, catalog string capped
     * at 32767 chars, boolean, int, int.
     */
    public OpenShopPayload(class_2540 buf) {
        this(
                buf.readInt(),
                buf.readBoolean(),
                buf.readInt(),
                buf.method_10800(Short.MAX_VALUE),
                buf.readBoolean(),
                buf.readInt(),
                buf.readInt()
        );
    }

    /**
     * Pulls the current catalog JSON from ShopService at construction time and leaves exchange
     * disabled with a rate and daily cap of 0.
     */
    public OpenShopPayload(int currentCoins, boolean fromPhone, int remoteTaxPercent) {
        this(currentCoins, fromPhone, remoteTaxPercent, ShopService.catalogJson(), false, 0, 0);
    }

    /**
     * Defaults the remote tax to 50 and then goes through the three-argument constructor, so the
     * catalog and exchange defaults apply too.
     */
    public OpenShopPayload(int currentCoins, boolean fromPhone) {
        this(currentCoins, fromPhone, 50);
    }

    public void write(class_2540 buf) {
        buf.method_53002(currentCoins);
        buf.method_52964(fromPhone);
        buf.method_53002(remoteTaxPercent);
        // The 32767-character cap must match the limit passed to the read in the buffer
        // constructor.
        buf.method_10788(catalogJson, Short.MAX_VALUE);
        buf.method_52964(exchangeEnabled);
        buf.method_53002(exchangeRate);
        buf.method_53002(exchangeDailyCap);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

package com.renmerix.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * S2C packet sent after a shop purchase attempt (success or failure).
 *
 * @param success     Whether the purchase succeeded
 * @param currentCoins The player's coin balance after the transaction
 * @param message     Human-readable result message
 */
public record ShopPurchaseResultPayload(
        boolean success,
        int currentCoins,
        String message
) implements class_8710 {

    /**
     * Client and server must register the same namespace and path, or this packet will not be
     * matched to its handler.
     */
    public static final class_2960 ID =
            class_2960.method_60655("cobble_go_odyssey", "shop_purchase_result");

    public static final class_8710.class_9154<ShopPurchaseResultPayload> TYPE =
            new class_8710.class_9154<>(ID);

    /**
     * Write and the buffer constructor must handle success, coins, then message in this exact
     * order, because fields are read by position.
     */
    public static final class_9139<class_2540, ShopPurchaseResultPayload> CODEC =
            class_8710.method_56484(ShopPurchaseResultPayload::write, ShopPurchaseResultPayload::new);

    public ShopPurchaseResultPayload(class_2540 buf) {
        // Keep this 256 equal to the limit passed in write.
        this(buf.readBoolean(), buf.readInt(), buf.method_10800(256));
    }

    public void write(class_2540 buf) {
        buf.method_52964(this.success);
        buf.method_53002(this.currentCoins);
        buf.method_10788(this.message, 256);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

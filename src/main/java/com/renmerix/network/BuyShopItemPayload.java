/*
 * Defines a shop purchase payload of item id, quantity and a fromPhone flag. Unlike most payloads
 * here, its codec is built from an instance write method and a buffer-reading constructor. Those
 * two must keep the same field order.
 */
package com.renmerix.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Client -> Server request to buy a shop item by its internal id, in the given quantity.
 */
public record BuyShopItemPayload(String itemId, int quantity, boolean fromPhone) implements class_8710 {
    /**
     * ID is exposed separately so other code can refer to the identifier without going through
     * TYPE.
     */
    public static final class_2960 ID = class_2960.method_60655("cobble_go_odyssey", "buy_shop_item");
    public static final class_8710.class_9154<BuyShopItemPayload> TYPE = new class_8710.class_9154<>(ID);
    /**
     * method_56484 takes the writer as a method reference on the value and the reader as the
     * buffer constructor.
     */
    public static final class_9139<class_2540, BuyShopItemPayload> CODEC = class_8710.method_56484(
        BuyShopItemPayload::write,
        BuyShopItemPayload::new);

    /**
     * Reads the string, the int and the boolean in the same order write emits them. The quantity
     * is read with readInt, matching the method_53002 writer.
     */
    public BuyShopItemPayload(class_2540 buf) {
        this(buf.method_19772(), buf.readInt(), buf.readBoolean());
    }

    /**
     * The write order here fixes the wire layout, and the constructor above mirrors it.
     */
    public void write(class_2540 buf) {
        buf.method_10814(itemId);
        buf.method_53002(quantity);
        buf.method_52964(fromPhone);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}

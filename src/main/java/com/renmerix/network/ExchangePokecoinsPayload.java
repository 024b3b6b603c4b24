/*
 * Defines a payload carrying one int amount, under the id exchange_pokecoins. Like
 * BuyShopItemPayload, its codec pairs an instance write method with a buffer-reading constructor.
 */
package com.renmerix.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ExchangePokecoinsPayload(int amount) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("cobble_go_odyssey", "exchange_pokecoins");
    public static final class_8710.class_9154<ExchangePokecoinsPayload> TYPE = new class_8710.class_9154<>(ID);
    /**
     * The writer is passed as a method reference on the value and the reader as the constructor
     * taking a buffer.
     */
    public static final class_9139<class_2540, ExchangePokecoinsPayload> CODEC = class_8710.method_56484(
        ExchangePokecoinsPayload::write,
        ExchangePokecoinsPayload::new
    );

    /**
     * Reads with readInt to match the method_53002 write below. Nothing here restricts the sign or
     * size of amount.
     */
    public ExchangePokecoinsPayload(class_2540 buffer) {
        this(buffer.readInt());
    }

    public void write(class_2540 buffer) {
        buffer.method_53002(amount);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

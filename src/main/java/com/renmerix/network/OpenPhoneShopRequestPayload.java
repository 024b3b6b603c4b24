/*
 * Declares a field-less payload that asks for the shop to be opened from the phone, identified
 * only by its type id.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Requests opening the shop from the phone.
 */
public record OpenPhoneShopRequestPayload() implements class_8710 {
    /**
     * The id path is open_phone_shop, not a name derived from the class, so any registration or
     * handler lookup must use that exact path.
     */
    public static final class_8710.class_9154<OpenPhoneShopRequestPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobble_go_odyssey", "open_phone_shop")
    );
    /**
     * Nothing is serialized, and decoding always yields this single shared instance.
     */
    public static final class_9139<class_9129, OpenPhoneShopRequestPayload> CODEC =
        class_9139.method_56431(new OpenPhoneShopRequestPayload());

    @Override
    public class_8710.class_9154<OpenPhoneShopRequestPayload> method_56479() {
        return TYPE;
    }
}

/*
 * Declares a field-less payload that stands for a request to open the Odyssey phone; it is
 * identified only by its open_odyssey_phone_request type id.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Requests opening the Odyssey phone.
 */
public record OpenOdysseyPhoneRequestPayload() implements class_8710 {
    public static final class_8710.class_9154<OpenOdysseyPhoneRequestPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobble_go_odyssey", "open_odyssey_phone_request")
    );
    /**
     * The unit codec writes no bytes and decodes every packet to this one shared instance, which
     * is enough because the record holds no state.
     */
    public static final class_9139<class_9129, OpenOdysseyPhoneRequestPayload> CODEC =
        class_9139.method_56431(new OpenOdysseyPhoneRequestPayload());

    @Override
    public class_8710.class_9154<OpenOdysseyPhoneRequestPayload> method_56479() {
        return TYPE;
    }
}

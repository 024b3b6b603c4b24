/*
 * Defines a payload with no fields under the id enter_forest_lab. Sending it is itself the whole
 * message.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record EnterForestLabPayload() implements class_8710 {
    public static final class_8710.class_9154<EnterForestLabPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "enter_forest_lab"));
    /**
     * The codec is built from one shared instance. With no components, every instance is equal
     * under record equality.
     */
    public static final class_9139<class_9129, EnterForestLabPayload> CODEC =
            class_9139.method_56431(new EnterForestLabPayload());

    @Override
    public class_8710.class_9154<EnterForestLabPayload> method_56479() {
        return TYPE;
    }
}

/*
 * Defines a payload of two ints, an egg slot and an incubator slot, under the id
 * incubation_action. It is encoded with method_53002 and decoded with readInt, in that order.
 */
package com.renmerix.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record IncubationActionPayload(int eggSlot, int incubatorSlot) implements class_8710 {
    public static final class_8710.class_9154<IncubationActionPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobble_go_odyssey", "incubation_action"));

    /**
     * In method_56484 the lambda receives the payload before the buffer, the reverse of the
     * method_56437 lambdas elsewhere. Writing the egg slot first matches the constructor's first
     * readInt.
     */
    public static final class_9139<class_2540, IncubationActionPayload> CODEC = class_8710.method_56484(
        (payload, buf) -> {
            buf.method_53002(payload.eggSlot);
            buf.method_53002(payload.incubatorSlot);
        },
        buf -> new IncubationActionPayload(buf.readInt(), buf.readInt())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

/*
 * Defines a payload carrying one boolean, capture, under the id continue_to_catch. CODEC writes it
 * with method_52964 and reads it with readBoolean.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Player's choice whether to continue with the capture. */
public record ContinueToCatchPayload(boolean capture) implements class_8710 {
    public static final class_8710.class_9154<ContinueToCatchPayload> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "continue_to_catch"));
    /**
     * The single boolean is the only data sent, so both choices produce a packet of the same size.
     */
    public static final class_9139<class_9129, ContinueToCatchPayload> CODEC =
        class_9139.method_56437((b, v) -> b.method_52964(v.capture),
                        b -> new ContinueToCatchPayload(b.readBoolean()));
    @Override public class_8710.class_9154<ContinueToCatchPayload> method_56479() { return TYPE; }
}

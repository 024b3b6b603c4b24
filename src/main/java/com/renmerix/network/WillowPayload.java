/*
 * Holds one JSON string under the willow packet id. The codec writes and reads it with the same
 * 262144 limit.
 */
package com.renmerix.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Packet carrying Willow data serialized as JSON.
 */
public record WillowPayload(String json) implements class_8710 {

    public static final class_8710.class_9154<WillowPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "willow"));

    /**
     * The limit appears in both lambdas and must stay equal so that a string the sender writes is
     * accepted by the reader.
     */
    public static final class_9139<class_2540, WillowPayload> CODEC = class_8710.method_56484(
            (p, b) -> b.method_10788(p.json, 262144),
            b -> new WillowPayload(b.method_10800(262144)));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}

package com.renmerix.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Packet carrying the id of a Willow dialog event.
 *
 * @param eventId the event id, at most 128 characters
 */
public record WillowActionPayload(String eventId) implements class_8710 {

    public static final class_8710.class_9154<WillowActionPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "willow_action"));

    /**
     * The 128 limit on both sides matches the documented maximum for eventId. Change all three
     * together.
     */
    public static final class_9139<class_2540, WillowActionPayload> CODEC = class_8710.method_56484(
            (p, b) -> b.method_10788(p.eventId, 128),
            b -> new WillowActionPayload(b.method_10800(128)));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}

package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S Network Packet requesting the current mod status snapshot.
 * Empty payload — just a trigger.
 */
public record StatusRequestPayload() implements class_8710 {

    public static final class_8710.class_9154<StatusRequestPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobble_go_odyssey", "status_request"));

    /**
     * Nothing is written or read. The packet's arrival is the whole request, so adding a field
     * means replacing this codec.
     */
    public static final class_9139<class_9129, StatusRequestPayload> CODEC =
        class_9139.method_56431(new StatusRequestPayload());

    @Override
    public class_8710.class_9154<StatusRequestPayload> method_56479() {
        return TYPE;
    }
}

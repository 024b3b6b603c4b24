/*
 * Sends a placement id and a free-text reason under the staff_reject_placement packet id. The
 * codec writes the two strings in record order and reads them back into the constructor in the
 * same order.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S Network Packet to reject a pending placement.
 */
public record StaffRejectPlacementPayload(
    String placementId, 
    String reason
) implements class_8710 {

    public static final class_8710.class_9154<StaffRejectPlacementPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobble_go_odyssey", "staff_reject_placement"));

    public static final class_9139<class_9129, StaffRejectPlacementPayload> CODEC = class_9139.method_56437(
        (buf, payload) -> {
            // The id goes first and the reason second, and the decoder's two left-to-right reads
            // depend on this order.
            buf.method_10814(payload.placementId());
            buf.method_10814(payload.reason());
        },
        buf -> new StaffRejectPlacementPayload(buf.method_19772(), buf.method_19772())
    );

    @Override
    public class_8710.class_9154<StaffRejectPlacementPayload> method_56479() {
        return TYPE;
    }
}

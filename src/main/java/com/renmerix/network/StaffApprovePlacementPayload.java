/*
 * Serializes four strings under the staff_approve_placement packet id: placement id, category,
 * name and description. The codec writes them in field order and reads them back in that same
 * order into the record constructor.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S Network Packet to approve a pending placement.
 */
public record StaffApprovePlacementPayload(
    String placementId, 
    String category, 
    String name, 
    String description
) implements class_8710 {

    public static final class_8710.class_9154<StaffApprovePlacementPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobble_go_odyssey", "staff_approve_placement"));

    public static final class_9139<class_9129, StaffApprovePlacementPayload> CODEC = class_9139.method_56437(
        (buf, payload) -> {
            // This write order must match the decoder's read order because the strings carry no
            // field tags. Swapping two writes would swap name and description on the receiver.
            buf.method_10814(payload.placementId());
            buf.method_10814(payload.category());
            buf.method_10814(payload.name());
            buf.method_10814(payload.description());
        },
        buf -> new StaffApprovePlacementPayload(buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_19772())
    );

    @Override
    public class_8710.class_9154<StaffApprovePlacementPayload> method_56479() {
        return TYPE;
    }
}

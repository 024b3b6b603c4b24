/*
 * Pairs a block position with an int party slot under the station_power_spot packet id. The codec
 * writes the position, then the int, and reads them back in that order.
 */
package com.renmerix.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S Network Packet carrying a power spot position and a party slot.
 */
public record StationPowerSpotPayload(class_2338 spotPos, int partySlot) implements class_8710 {
    public static final class_8710.class_9154<StationPowerSpotPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobble_go_odyssey", "station_power_spot"));

    public static final class_9139<class_9129, StationPowerSpotPayload> CODEC = class_9139.method_56437(
        (buf, payload) -> {
            // The position is written before the slot because the decoder reads the position first
            // and then calls readInt. The slot value is sent as it is, with no range check here.
            buf.method_10807(payload.spotPos());
            buf.method_53002(payload.partySlot());
        },
        buf -> new StationPowerSpotPayload(buf.method_10811(), buf.readInt())
    );

    @Override
    public class_8710.class_9154<StationPowerSpotPayload> method_56479() {
        return TYPE;
    }
}

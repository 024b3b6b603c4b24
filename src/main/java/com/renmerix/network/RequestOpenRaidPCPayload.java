/*
 * Asks for the raid PC to be opened, with one flag that picks the Max Battle variant instead of
 * the regular one.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestOpenRaidPCPayload(boolean isMaxBattle) implements class_8710 {
    public static final class_8710.class_9154<RequestOpenRaidPCPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "request_open_raid_pc"));
    /**
     * Only the boolean is serialized, as a single byte, and it is read back into the record's only
     * component.
     */
    public static final class_9139<class_9129, RequestOpenRaidPCPayload> CODEC =
            class_9139.method_56437(
                (buf, payload) -> buf.method_52964(payload.isMaxBattle),
                buf -> new RequestOpenRaidPCPayload(buf.readBoolean())
            );

    @Override
    public class_8710.class_9154<RequestOpenRaidPCPayload> method_56479() { return TYPE; }
}

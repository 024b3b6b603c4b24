/*
 * Sends one gym id string under the withdraw_defender packet id. The codec writes that string and
 * reads it back into the record, so the gym id is the only data the receiver gets.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S Network Packet sent to remove a stationed defender from a gym.
 */
public record WithdrawDefenderPayload(String gymId) implements class_8710 {
    public static final class_8710.class_9154<WithdrawDefenderPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobble_go_odyssey", "withdraw_defender"));

    /**
     * A single string write paired with a single string read keeps the round trip symmetric.
     */
    public static final class_9139<class_9129, WithdrawDefenderPayload> CODEC = class_9139.method_56437(
        (buf, payload) -> buf.method_10814(payload.gymId()),
        buf -> new WithdrawDefenderPayload(buf.method_19772())
    );

    @Override
    public class_8710.class_9154<WithdrawDefenderPayload> method_56479() {
        return TYPE;
    }
}

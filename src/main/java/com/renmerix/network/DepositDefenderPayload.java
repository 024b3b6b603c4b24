/*
 * Defines a payload naming a gym id and a party slot, under the id deposit_defender. Its wire
 * layout matches ClaimGymPayload, so the two are told apart only by their identifiers.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DepositDefenderPayload(String gymId, int partySlot) implements class_8710 {
    public static final class_8710.class_9154<DepositDefenderPayload> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "deposit_defender"));
    /**
     * Writes the gym id and then the slot; the decoder reads them in the same order.
     */
    public static final class_9139<class_9129, DepositDefenderPayload> CODEC = class_9139.method_56437(
        (b, p) -> { b.method_10814(p.gymId); b.method_10804(p.partySlot); },
        b -> new DepositDefenderPayload(b.method_19772(), b.method_10816())
    );
    @Override public class_8710.class_9154<DepositDefenderPayload> method_56479() { return TYPE; }
}

/*
 * Defines a payload carrying a gym id and a party slot, under the id claim_gym. Its layout matches
 * the challenge and deposit payloads: a string first, then the slot.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ClaimGymPayload(String gymId, int partySlot) implements class_8710 {
    public static final class_8710.class_9154<ClaimGymPayload> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "claim_gym"));
    /**
     * The decoder passes values positionally to the constructor, so the string must be read before
     * the int.
     */
    public static final class_9139<class_9129, ClaimGymPayload> CODEC = class_9139.method_56437(
        (b, p) -> { b.method_10814(p.gymId); b.method_10804(p.partySlot); },
        b -> new ClaimGymPayload(b.method_19772(), b.method_10816())
    );
    @Override public class_8710.class_9154<ClaimGymPayload> method_56479() { return TYPE; }
}

/*
 * Defines a payload naming a gym id and the challenger's party slot, under the id challenge_gym.
 * CODEC writes the string, then the slot, and reads them back in that order.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ChallengeGymPayload(String gymId, int challengerPartySlot) implements class_8710 {
    public static final class_8710.class_9154<ChallengeGymPayload> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "challenge_gym"));
    /**
     * The slot uses the method_10804/method_10816 pair, the same one the other gym payloads use
     * for their slots.
     */
    public static final class_9139<class_9129, ChallengeGymPayload> CODEC = class_9139.method_56437(
        (b, p) -> { b.method_10814(p.gymId); b.method_10804(p.challengerPartySlot); },
        b -> new ChallengeGymPayload(b.method_19772(), b.method_10816())
    );
    @Override public class_8710.class_9154<ChallengeGymPayload> method_56479() { return TYPE; }
}

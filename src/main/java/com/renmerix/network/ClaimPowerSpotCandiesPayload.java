/*
 * Defines a payload carrying one block position, under the id claim_powerspot_candies. It shares
 * its one-field wire layout with the other power spot payloads and differs only in its identifier.
 */
package com.renmerix.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Request to claim the candies of the power spot at {@code spotPos}. */
public record ClaimPowerSpotCandiesPayload(class_2338 spotPos) implements class_8710 {
    public static final class_8710.class_9154<ClaimPowerSpotCandiesPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "claim_powerspot_candies"));

    /**
     * The position is written with method_10807 and read with method_10811. Only the TYPE
     * identifier distinguishes this packet from ConfirmMaxBattlePartyPayload on the wire.
     */
    public static final class_9139<class_9129, ClaimPowerSpotCandiesPayload> CODEC = class_9139.method_56437(
            (buf, value) -> buf.method_10807(value.spotPos),
            buf -> new ClaimPowerSpotCandiesPayload(buf.method_10811()));

    @Override
    public class_8710.class_9154<ClaimPowerSpotCandiesPayload> method_56479() { return TYPE; }
}

/*
 * Defines a payload of a single block position under the id confirm_max_battle_party. CODEC sends
 * only that position, so anything else the confirmation depends on must be looked up by the
 * receiver.
 */
package com.renmerix.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Confirms the max battle party for the power spot at {@code spotPos}. */
public record ConfirmMaxBattlePartyPayload(class_2338 spotPos) implements class_8710 {
    public static final class_8710.class_9154<ConfirmMaxBattlePartyPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "confirm_max_battle_party"));

    /**
     * Identical in shape to the claim and collect codecs; only TYPE separates these packets.
     */
    public static final class_9139<class_9129, ConfirmMaxBattlePartyPayload> CODEC = class_9139.method_56437(
            (buf, value) -> buf.method_10807(value.spotPos),
            buf -> new ConfirmMaxBattlePartyPayload(buf.method_10811()));

    @Override
    public class_8710.class_9154<ConfirmMaxBattlePartyPayload> method_56479() { return TYPE; }
}

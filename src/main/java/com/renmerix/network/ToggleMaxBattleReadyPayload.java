/*
 * Sends a block position, a ready flag and a selected-slots string under the
 * toggle_max_battle_ready packet id. The codec writes the three values in record order and reads
 * them back in the same order.
 */
package com.renmerix.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ToggleMaxBattleReadyPayload(class_2338 spotPos, boolean ready, String selectedSlots) implements class_8710 {
    public static final class_8710.class_9154<ToggleMaxBattleReadyPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobble_go_odyssey", "toggle_max_battle_ready"));

    public static final class_9139<class_9129, ToggleMaxBattleReadyPayload> CODEC = class_9139.method_56437(
        (buf, payload) -> {
            // The order is position, boolean, string, and the decoder reads in exactly this
            // sequence, so these three calls cannot be reordered on one side only.
            buf.method_10807(payload.spotPos());
            buf.method_52964(payload.ready());
            buf.method_10814(payload.selectedSlots());
        },
        buf -> new ToggleMaxBattleReadyPayload(buf.method_10811(), buf.readBoolean(), buf.method_19772())
    );

    @Override
    public class_8710.class_9154<ToggleMaxBattleReadyPayload> method_56479() { return TYPE; }
}

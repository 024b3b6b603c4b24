/*
 * Reports the outcome of a Pokéstop spin: a success flag, a reason string, a cooldown in seconds,
 * and a text summary of granted items. All fields are encoded in record order.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PokestopSpinResultPayload(
    boolean success,
    String reason,
    long cooldownSeconds,
    String grantedItemsSummary
) implements class_8710 {
    public static final class_8710.class_9154<PokestopSpinResultPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobble_go_odyssey", "pokestop_spin_result")
    );
    
    /**
     * Both strings are always written, so a receiver gets them even on failure; the sender has to
     * supply values for them either way.
     */
    public static final class_9139<class_9129, PokestopSpinResultPayload> CODEC = class_9139.method_56437(
        (buf, payload) -> {
            buf.method_52964(payload.success);
            buf.method_10814(payload.reason);
            // The cooldown uses the variable-length long encoding, which must match the read that
            // decodes the third argument.
            buf.method_10791(payload.cooldownSeconds);
            buf.method_10814(payload.grantedItemsSummary);
        },
        buf -> new PokestopSpinResultPayload(
            buf.readBoolean(),
            buf.method_19772(),
            buf.method_10792(),
            buf.method_19772()
        )
    );

    @Override
    public class_8710.class_9154<PokestopSpinResultPayload> method_56479() {
        return TYPE;
    }
}

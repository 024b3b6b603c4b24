/*
 * Wraps a pokestop id string in a packet under the spin_pokestop id. The codec writes that string
 * once and reads it once, so the record round-trips unchanged.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SpinPokestopPayload(String pokestopId) implements class_8710 {
    public static final class_8710.class_9154<SpinPokestopPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "spin_pokestop"));
    /**
     * The decoder rebuilds the record from the one string the encoder wrote, so adding a field
     * means changing both lambdas together.
     */
    public static final class_9139<class_9129, SpinPokestopPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> buf.method_10814(payload.pokestopId()),
            buf -> new SpinPokestopPayload(buf.method_19772())
    );
    @Override public class_8710.class_9154<SpinPokestopPayload> method_56479() { return TYPE; }
}

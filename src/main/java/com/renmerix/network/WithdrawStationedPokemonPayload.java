/*
 * Sends a target type, a location id and a Pokemon UUID as three strings under the
 * withdraw_stationed_pokemon packet id. The codec writes them in record order, and the decoder
 * reads them in the same order into the constructor.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S Network Packet sent to remove a stationed defender from a location.
 */
public record WithdrawStationedPokemonPayload(
        String targetType,
        String locationId,  // Gym ID, etc.
        String pokemonUuid  // Identifies the specific stationed Pokemon
) implements class_8710 {

    public static final class_8710.class_9154<WithdrawStationedPokemonPayload> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("cobble_go_odyssey", "withdraw_stationed_pokemon"));

    public static final class_9139<class_9129, WithdrawStationedPokemonPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> {
                // The UUID travels as plain text rather than in a binary UUID form, so the
                // receiver gets it as a string.
                buf.method_10814(payload.targetType());
                buf.method_10814(payload.locationId());
                buf.method_10814(payload.pokemonUuid());
            },
            buf -> new WithdrawStationedPokemonPayload(
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772()
            )
    );

    @Override
    public class_8710.class_9154<WithdrawStationedPokemonPayload> method_56479() {
        return TYPE;
    }
}

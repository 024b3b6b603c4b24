/*
 * Wraps a single class_2338 value, spotPos, as a payload registered under the
 * join_max_battle_lobby identifier; nothing else is sent.
 */
package com.renmerix.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record JoinMaxBattleLobbyPayload(class_2338 spotPos) implements class_8710 {

    public static final class_9154<JoinMaxBattleLobbyPayload> TYPE = new class_9154<>(
            class_2960.method_60655("cobble_go_odyssey", "join_max_battle_lobby")
    );

    /**
     * spotPos is encoded with method_10807 and decoded with method_10811; since the record holds
     * nothing else, this pair is the entire wire format.
     */
    public static final class_9139<class_9129, JoinMaxBattleLobbyPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> buf.method_10807(payload.spotPos),
            buf -> new JoinMaxBattleLobbyPayload(buf.method_10811())
    );

    @Override
    public class_9154<JoinMaxBattleLobbyPayload> method_56479() {
        return TYPE;
    }
}

/*
 * Sends a player's chosen action in a Rocket encounter, tied to a Pokéstop id.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * A battle action taken by the player in a Rocket encounter.
 */
public record RocketBattleActionPayload(
    String pokestopId,
    String action
) implements class_8710 {
    public static final class_8710.class_9154<RocketBattleActionPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobble_go_odyssey", "rocket_battle_action")
    );

    /**
     * The Pokéstop id is written before the action string, and the decoder reads them in that
     * order; both use the default string length limit.
     */
    public static final class_9139<class_9129, RocketBattleActionPayload> CODEC = class_9139.method_56437(
        (buf, payload) -> {
            buf.method_10814(payload.pokestopId);
            buf.method_10814(payload.action);
        },
        buf -> new RocketBattleActionPayload(buf.method_19772(), buf.method_19772())
    );

    @Override
    public class_8710.class_9154<RocketBattleActionPayload> method_56479() {
        return TYPE;
    }
}

/*
 * Carries a Max Battle outcome (the boss species, a gmax flag, an MP reward and a premier ball
 * count) under the open_max_battle_result identifier.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Opens the result screen after a Max Battle.
 */
public record OpenMaxBattleResultPayload(
        String bossSpecies,
        boolean isGmax,
        int mpReward,
        int premierBallsCount
) implements class_8710 {

    public static final class_9154<OpenMaxBattleResultPayload> TYPE = new class_9154<>(
            class_2960.method_60655("cobble_go_odyssey", "open_max_battle_result")
    );

    /**
     * Writes a string, a boolean and two ints via method_53002, then reads them back in the same
     * order with readBoolean and readInt. Because both ints share one type, mpReward must stay
     * before premierBallsCount on both sides or the values silently swap.
     */
    public static final class_9139<class_9129, OpenMaxBattleResultPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> {
                buf.method_10814(payload.bossSpecies);
                buf.method_52964(payload.isGmax);
                buf.method_53002(payload.mpReward);
                buf.method_53002(payload.premierBallsCount);
            },
            buf -> new OpenMaxBattleResultPayload(
                    buf.method_19772(),
                    buf.readBoolean(),
                    buf.readInt(),
                    buf.readInt()
            )
    );

    @Override
    public class_9154<OpenMaxBattleResultPayload> method_56479() {
        return TYPE;
    }
}

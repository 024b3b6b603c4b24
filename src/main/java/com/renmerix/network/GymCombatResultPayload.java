/*
 * Defines a payload reporting a gym combat outcome: a success flag, a winner, both species, the
 * round count, the motivation lost and a summary string. CODEC encodes all seven fields in
 * declaration order.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GymCombatResultPayload(boolean success, String winner, String challengerSpecies, String defenderSpecies,
                                     int rounds, int motivationLost, String summary) implements class_8710 {
    public static final class_8710.class_9154<GymCombatResultPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobble_go_odyssey", "gym_combat_result"));

    /**
     * The reader builds the record positionally, so any reordering or insertion must be mirrored
     * in both lambdas. Otherwise, for example, the rounds value would be read from string bytes.
     */
    public static final class_9139<class_9129, GymCombatResultPayload> CODEC = class_9139.method_56437(
        (buf, payload) -> {
            // The strings use method_10814 with no explicit length argument. The ints use
            // method_10804, which is read back with method_10816.
            buf.method_52964(payload.success);
            buf.method_10814(payload.winner);
            buf.method_10814(payload.challengerSpecies);
            buf.method_10814(payload.defenderSpecies);
            buf.method_10804(payload.rounds);
            buf.method_10804(payload.motivationLost);
            buf.method_10814(payload.summary);
        },
        buf -> new GymCombatResultPayload(buf.readBoolean(), buf.method_19772(), buf.method_19772(), buf.method_19772(),
            buf.method_10816(), buf.method_10816(), buf.method_19772())
    );

    @Override
    public class_8710.class_9154<GymCombatResultPayload> method_56479() { return TYPE; }
}

/*
 * Defines a payload naming a gym id, a defender index and a berry item id, under the id
 * feed_defender_berry. The encoder and decoder handle the three fields in declaration order.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record FeedDefenderBerryPayload(String gymId, int defenderIndex, String berryItemId) implements class_8710 {
    public static final class_8710.class_9154<FeedDefenderBerryPayload> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "feed_defender_berry"));
    /**
     * Only the berry id carries an explicit bound of 256, given on both sides. The gym id uses the
     * unbounded pair, and the index uses method_10804/method_10816.
     */
    public static final class_9139<class_9129, FeedDefenderBerryPayload> CODEC = class_9139.method_56437(
        (b, p) -> { b.method_10814(p.gymId); b.method_10804(p.defenderIndex); b.method_10788(p.berryItemId, 256); },
        b -> new FeedDefenderBerryPayload(b.method_19772(), b.method_10816(), b.method_10800(256))
    );
    @Override public class_8710.class_9154<FeedDefenderBerryPayload> method_56479() { return TYPE; }
}

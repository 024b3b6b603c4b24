/*
 * Defines a payload of two strings, a gym id and a Pokémon UUID sent as text, under the id
 * feed_own_defender. Its codec is built over class_2540 with method_56484.
 */
package com.renmerix.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record FeedOwnDefenderPayload(String gymId, String pokemonUuid) implements class_8710 {
    public static final class_8710.class_9154<FeedOwnDefenderPayload> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "feed_own_defender"));
    /**
     * With method_56484 the writer lambda takes the value first and the buffer second. Both
     * strings use the same bound of 64 when written and when read.
     */
    public static final class_9139<class_2540, FeedOwnDefenderPayload> CODEC = class_8710.method_56484(
        (v, b) -> { b.method_10788(v.gymId, 64); b.method_10788(v.pokemonUuid, 64); },
        b -> new FeedOwnDefenderPayload(b.method_10800(64), b.method_10800(64))
    );
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}

/*
 * Defines a network payload carrying a title and a coin count, registered under the id
 * cobble_go_odyssey:achievement_toast. CODEC writes both fields in order and reads them back in
 * the same order, and method_56479 returns TYPE so the payload can be matched to that codec.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record AchievementToastPayload(String title, int coins) implements class_8710 {
    public static final class_8710.class_9154<AchievementToastPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "achievement_toast"));
    /**
     * The title is written and read with the same bound of 64. Swapping the two writes without
     * swapping the reads would misread every packet.
     */
    public static final class_9139<class_9129, AchievementToastPayload> CODEC = class_9139.method_56437((b, p) -> { b.method_10788(p.title, 64); b.method_10804(p.coins); }, b -> new AchievementToastPayload(b.method_10800(64), b.method_10816()));
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}

/*
 * Defines a payload holding a single boolean flag, play, under the id balloon_music. CODEC writes
 * that one flag and reads it back with readBoolean.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BalloonMusicPayload(boolean play) implements class_8710 {
    public static final class_8710.class_9154<BalloonMusicPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "balloon_music"));
    /**
     * The method_52964 writer is paired with readBoolean on the reading side.
     */
    public static final class_9139<class_9129, BalloonMusicPayload> CODEC = class_9139.method_56437(
        (buf, v) -> buf.method_52964(v.play),
        buf -> new BalloonMusicPayload(buf.readBoolean())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

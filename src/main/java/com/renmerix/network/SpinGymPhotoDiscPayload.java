/*
 * Carries a single gym id string in a packet registered under the spin_gym_photo_disc id. The
 * codec writes that one string and reads it back to rebuild the record.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SpinGymPhotoDiscPayload(String gymId) implements class_8710 {
    public static final class_8710.class_9154<SpinGymPhotoDiscPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "spin_gym_photo_disc"));

    /**
     * The encoder and decoder each handle exactly one string, so the gym id is the whole wire
     * form.
     */
    public static final class_9139<class_9129, SpinGymPhotoDiscPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> buf.method_10814(payload.gymId()),
            buf -> new SpinGymPhotoDiscPayload(buf.method_19772()));

    @Override
    public class_8710.class_9154<SpinGymPhotoDiscPayload> method_56479() {
        return TYPE;
    }
}

/*
 * Carries a single gym id string, asking for that gym to be refreshed.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RefreshGymPayload(String gymId) implements class_8710 {
    public static final class_8710.class_9154<RefreshGymPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobble_go_odyssey", "refresh_gym")
    );
    /**
     * The id goes out as one string with the default length limit and is read back the same way.
     */
    public static final class_9139<class_9129, RefreshGymPayload> CODEC = class_9139.method_56437(
        (buf, payload) -> buf.method_10814(payload.gymId),
        buf -> new RefreshGymPayload(buf.method_19772())
    );

    @Override
    public class_8710.class_9154<RefreshGymPayload> method_56479() {
        return TYPE;
    }
}

/*
 * Renames a gym by pairing the gym's id with the new name.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SetGymNamePayload(String gymId, String newName) implements class_8710 {
    public static final class_8710.class_9154<SetGymNamePayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobble_go_odyssey", "set_gym_name")
    );
    /**
     * Writes the id and then the new name, each as a string with the default length limit, and the
     * decoder reads them in the same order.
     */
    public static final class_9139<class_9129, SetGymNamePayload> CODEC = class_9139.method_56437(
        (buf, payload) -> {
            buf.method_10814(payload.gymId);
            buf.method_10814(payload.newName);
        },
        buf -> new SetGymNamePayload(buf.method_19772(), buf.method_19772())
    );

    @Override
    public class_8710.class_9154<SetGymNamePayload> method_56479() {
        return TYPE;
    }
}

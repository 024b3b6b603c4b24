/*
 * Sends a gym id, a default name and a class_2338 position under the open_gym_naming identifier.
 */
package com.renmerix.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Opens the naming screen for a gym. */
public record OpenGymNamingPayload(String gymId, String defaultName, class_2338 pos) implements class_8710 {

    public static final class_9154<OpenGymNamingPayload> TYPE = new class_9154<>(
            class_2960.method_60655("cobble_go_odyssey", "open_gym_naming"));

    /**
     * The wire order is gymId, defaultName, then pos; the reader takes two strings and then the
     * position, so the writer must keep this sequence.
     */
    public static final class_9139<class_9129, OpenGymNamingPayload> CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_10814(p.gymId());
                buf.method_10814(p.defaultName());
                buf.method_10807(p.pos());
            },
            buf -> new OpenGymNamingPayload(buf.method_19772(), buf.method_19772(), buf.method_10811()));

    @Override
    public class_9154<OpenGymNamingPayload> method_56479() {
        return TYPE;
    }
}

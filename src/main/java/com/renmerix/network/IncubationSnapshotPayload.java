/*
 * Carries the incubation snapshot to the client as one JSON string under the incubation_snapshot
 * identifier.
 */
package com.renmerix.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record IncubationSnapshotPayload(String json) implements class_8710 {
    public static final class_8710.class_9154<IncubationSnapshotPayload> TYPE =
            new class_9154<>(class_2960.method_60655("cobble_go_odyssey", "incubation_snapshot"));
    /**
     * The string is written with method_10814 and read back with method_19772; these two calls
     * form the whole wire format and must stay paired.
     */
    public static final class_9139<class_2540, IncubationSnapshotPayload> CODEC =
            class_8710.method_56484((payload, buffer) -> buffer.method_10814(payload.json),
                    buffer -> new IncubationSnapshotPayload(buffer.method_19772()));

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

/*
 * Wraps one string component, json, as a payload registered under the lure_tooltips identifier.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record LureTooltipPayload(String json) implements class_8710 {
    public static final class_8710.class_9154<LureTooltipPayload> TYPE =
            new class_9154<>(class_2960.method_60655("cobble_go_odyssey", "lure_tooltips"));
    /**
     * Unlike the sibling payloads, this codec is assembled from the field_48554 codec plus the
     * record's accessor and constructor rather than from hand-written lambdas.
     */
    public static final class_9139<class_9129, LureTooltipPayload> CODEC =
            class_9139.method_56434(class_9135.field_48554, LureTooltipPayload::json, LureTooltipPayload::new);

    @Override
    public class_9154<LureTooltipPayload> method_56479() {
        return TYPE;
    }
}

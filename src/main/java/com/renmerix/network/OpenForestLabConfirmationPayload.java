/*
 * A record with no components, whose open_forest_lab_confirmation identifier is the whole content
 * of the message.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Opens the Forest Lab confirmation screen; carries no data. */
public record OpenForestLabConfirmationPayload() implements class_8710 {
    public static final class_8710.class_9154<OpenForestLabConfirmationPayload> TYPE =
            new class_9154<>(class_2960.method_60655("cobble_go_odyssey", "open_forest_lab_confirmation"));

    /**
     * method_56431 builds the codec from one fixed instance, which works because the record has no
     * component values that could differ between messages.
     */
    public static final class_9139<class_9129, OpenForestLabConfirmationPayload> CODEC =
            class_9139.method_56431(new OpenForestLabConfirmationPayload());

    @Override
    public class_9154<OpenForestLabConfirmationPayload> method_56479() {
        return TYPE;
    }
}

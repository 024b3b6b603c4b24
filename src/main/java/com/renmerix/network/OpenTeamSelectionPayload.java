/*
 * Declares a field-less payload that asks for the team selection screen to open; only its type id
 * identifies it.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenTeamSelectionPayload() implements class_8710 {
    public static final class_8710.class_9154<OpenTeamSelectionPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobble_go_odyssey", "open_team_selection")
    );
    /**
     * The unit codec sends no data and decodes to one shared instance.
     */
    public static final class_9139<class_9129, OpenTeamSelectionPayload> CODEC =
        class_9139.method_56431(new OpenTeamSelectionPayload());

    @Override
    public class_8710.class_9154<OpenTeamSelectionPayload> method_56479() {
        return TYPE;
    }
}

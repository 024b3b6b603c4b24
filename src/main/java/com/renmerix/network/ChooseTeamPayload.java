/*
 * Defines a payload carrying one team string, under the id choose_team. Its codec is composed from
 * a shared field codec instead of hand-written lambdas.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ChooseTeamPayload(String team) implements class_8710 {
    public static final class_8710.class_9154<ChooseTeamPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "choose_team"));
    /**
     * method_56434 takes the field codec class_9135.field_48554, the team accessor and the
     * canonical constructor, so encoding and decoding stay symmetric automatically.
     */
    public static final class_9139<class_9129, ChooseTeamPayload> CODEC = class_9139.method_56434(
        class_9135.field_48554, ChooseTeamPayload::team, ChooseTeamPayload::new
    );

    @Override
    public class_8710.class_9154<ChooseTeamPayload> method_56479() { return TYPE; }
}

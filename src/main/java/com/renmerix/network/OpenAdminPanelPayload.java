/*
 * Carries eight strings under the open_admin_panel identifier. Gym details, defender data, the gym
 * list, player data and server stats each travel as one opaque string.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenAdminPanelPayload(
        String gymId,
        String gymName,
        String gymTeam,
        String gymState,
        String defendersData,
        String gymsList,
        String playersData,
        String serverStats
) implements class_8710 {

    public static final class_9154<OpenAdminPanelPayload> TYPE = new class_9154<>(
            class_2960.method_60655("cobble_go_odyssey", "open_admin_panel")
    );

    /**
     * The eight strings are written in component order and read back by position into the
     * constructor. Adding, removing or reordering a component therefore means changing both
     * lambdas in step; otherwise every later field decodes into the wrong slot.
     */
    public static final class_9139<class_9129, OpenAdminPanelPayload> CODEC = class_9139.method_56437(
            (buf, pld) -> {
                buf.method_10814(pld.gymId());
                buf.method_10814(pld.gymName());
                buf.method_10814(pld.gymTeam());
                buf.method_10814(pld.gymState());
                buf.method_10814(pld.defendersData());
                buf.method_10814(pld.gymsList());
                buf.method_10814(pld.playersData());
                buf.method_10814(pld.serverStats());
            },
            buf -> new OpenAdminPanelPayload(
                    buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_19772(),
                    buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_19772()
            )
    );

    @Override
    public class_9154<OpenAdminPanelPayload> method_56479() { return TYPE; }
}

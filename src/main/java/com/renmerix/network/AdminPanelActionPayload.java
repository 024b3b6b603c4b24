/*
 * Defines a payload of three strings (action, targetId, extraData) under the id
 * admin_panel_action. The meaning of each string is left to whoever handles the payload. CODEC
 * sends all three in declaration order.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record AdminPanelActionPayload(String action, String targetId, String extraData) implements class_8710 {
    public static final class_8710.class_9154<AdminPanelActionPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "admin_panel_action"));
    /**
     * All three strings use the method_10814/method_19772 pair with no explicit bound. The
     * decoder's three reads map positionally to action, targetId and extraData, so the write order
     * must stay the same.
     */
    public static final class_9139<class_9129, AdminPanelActionPayload> CODEC = class_9139.method_56437(
        (b, p) -> { b.method_10814(p.action); b.method_10814(p.targetId); b.method_10814(p.extraData); },
        b -> new AdminPanelActionPayload(b.method_19772(), b.method_19772(), b.method_19772())
    );
    @Override public class_8710.class_9154<AdminPanelActionPayload> method_56479() { return TYPE; }
}

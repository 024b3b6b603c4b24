/*
 * Wraps a single block position under the use_phone_structure packet id. The codec writes that
 * position and reads it back to rebuild the record.
 */
package com.renmerix.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record UsePhoneStructurePayload(class_2338 pos) implements class_8710 {
    public static final class_8710.class_9154<UsePhoneStructurePayload> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("cobble_go_odyssey", "use_phone_structure"));

    /**
     * The whole wire form is one position, so adding a field means changing both lambdas together.
     */
    public static final class_9139<class_9129, UsePhoneStructurePayload> CODEC = class_9139.method_56437(
            (buf, payload) -> buf.method_10807(payload.pos()),
            buf -> new UsePhoneStructurePayload(buf.method_10811())
    );

    @Override
    public class_8710.class_9154<UsePhoneStructurePayload> method_56479() { return TYPE; }
}

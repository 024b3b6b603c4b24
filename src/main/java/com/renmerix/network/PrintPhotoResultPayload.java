/*
 * Answers a print request with its long request id, the same kind of id that PrintPhotoPayload
 * carries, plus a success flag and a short message.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PrintPhotoResultPayload(long requestId, boolean success, String message)
        implements class_8710 {

    public static final class_8710.class_9154<PrintPhotoResultPayload> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("cobble_go_odyssey", "print_photo_result"));

    public static final class_9139<class_9129, PrintPhotoResultPayload> CODEC =
            class_9139.method_56437(
                    (buf, p) -> {
                        buf.method_52974(p.requestId());
                        buf.method_52964(p.success());
                        // The message is limited to 160 characters on both encode and decode, so
                        // longer text must be shortened before this payload is built.
                        buf.method_10788(p.message(), 160);
                    },
                    buf -> new PrintPhotoResultPayload(buf.readLong(), buf.readBoolean(), buf.method_10800(160))
            );

    @Override
    public class_8710.class_9154<PrintPhotoResultPayload> method_56479() {
        return TYPE;
    }
}

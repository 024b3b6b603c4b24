/*
 * Asks for a saved photo by its UUID; the photo's bytes travel back in PhotoDataPayload chunks,
 * which use the same kind of id.
 */
package com.renmerix.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Solicita los bytes de una foto guardada.
 */
public record RequestPhotoPayload(UUID id) implements class_8710 {

    public static final class_8710.class_9154<RequestPhotoPayload> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("cobble_go_odyssey", "request_photo"));

    /**
     * The UUID is written as two longs and read back unchanged, so it can be used directly as a
     * lookup key.
     */
    public static final class_9139<class_9129, RequestPhotoPayload> CODEC =
            class_9139.method_56437(
                    (buf, p) -> buf.method_10797(p.id()),
                    buf -> new RequestPhotoPayload(buf.method_10790())
            );

    @Override
    public class_8710.class_9154<RequestPhotoPayload> method_56479() {
        return TYPE;
    }
}

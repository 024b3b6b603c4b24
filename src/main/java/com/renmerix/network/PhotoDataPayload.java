package com.renmerix.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Transmite un fragmento de los bytes de una foto guardada.
 * Las fotos grandes se reparten en varios paquetes (index/total).
 */
public record PhotoDataPayload(UUID id, int index, int total, byte[] bytes)
        implements class_8710 {

    public static final class_8710.class_9154<PhotoDataPayload> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("cobble_go_odyssey", "photo_data"));

    /**
     * The decoder's byte-array read is given PrintPhotoPayload.CHUNK_BYTES, so photos must be
     * split into chunks of at most that size.
     */
    public static final class_9139<class_9129, PhotoDataPayload> CODEC =
            class_9139.method_56437(
                    (buf, p) -> {
                        // The photo id repeats in every chunk, which keeps chunks of different
                        // photos apart.
                        buf.method_10797(p.id());
                        buf.method_10804(p.index());
                        buf.method_10804(p.total());
                        buf.method_10813(p.bytes());
                    },
                    buf -> new PhotoDataPayload(
                            buf.method_10790(), buf.method_10816(), buf.method_10816(), buf.method_10803(PrintPhotoPayload.CHUNK_BYTES))
            );

    @Override
    public class_8710.class_9154<PhotoDataPayload> method_56479() {
        return TYPE;
    }
}

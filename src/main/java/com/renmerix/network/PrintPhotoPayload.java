/*
 * Carries one chunk of a PNG to be printed. Each chunk holds the request id, its index, the total
 * chunk count, and its bytes, and a receiver puts the chunks back together using index and total.
 * The size constants bound chunk size, image dimension, total bytes, and chunk count.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Sends a PNG to be printed, split into chunks.
 */
public record PrintPhotoPayload(long requestId, int index, int total, byte[] bytes)
        implements class_8710 {

    /**
     * Also used as the read limit when PhotoDataPayload is decoded, so changing it changes both
     * payloads' maximum chunk size.
     */
    public static final int CHUNK_BYTES = 24000;
    public static final int MAX_DIMENSION = 1920;
    public static final int MAX_BYTES = 12_000_000; // 12 MB
    /**
     * 500 chunks of 24000 bytes come to 12,000,000 bytes, the same as MAX_BYTES.
     */
    public static final int MAX_CHUNKS = 500;

    public static final class_8710.class_9154<PrintPhotoPayload> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("cobble_go_odyssey", "print_photo_png"));

    public static final class_9139<class_9129, PrintPhotoPayload> CODEC =
            class_9139.method_56437(
                    (buf, p) -> {
                        buf.method_52974(p.requestId());
                        buf.method_10804(p.index());
                        buf.method_10804(p.total());
                        // The byte array is written with its length prefix; the decoder rejects
                        // arrays longer than CHUNK_BYTES.
                        buf.method_10813(p.bytes());
                    },
                    buf -> new PrintPhotoPayload(
                            buf.readLong(), buf.method_10816(), buf.method_10816(), buf.method_10803(CHUNK_BYTES))
            );

    @Override
    public class_8710.class_9154<PrintPhotoPayload> method_56479() {
        return TYPE;
    }
}

/*
 * Pairs an entity id with an int action code for a photo edit. Unlike the other payloads here, it
 * builds its type id through ModIds.of.
 */
package com.renmerix.network;

import com.renmerix.core.ModIds;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PhotoEditPayload(int entityId, int action) implements class_8710 {
    /**
     * Both numbers travel as variable-length ints, so small ids and action codes take one or two
     * bytes each.
     */
    public static final class_8710.class_9154<PhotoEditPayload> TYPE = new class_8710.class_9154<>(ModIds.of("photo_edit"));

    public static final class_9139<class_9129, PhotoEditPayload> CODEC =
            class_9139.method_56437(
                    (buf, payload) -> {
                        // The entity id is written first and read first; the decoder reads the two
                        // values in the same order.
                        buf.method_10804(payload.entityId());
                        buf.method_10804(payload.action());
                    },
                    buf -> new PhotoEditPayload(buf.method_10816(), buf.method_10816())
            );

    @Override
    public class_8710.class_9154<PhotoEditPayload> method_56479() {
        return TYPE;
    }
}

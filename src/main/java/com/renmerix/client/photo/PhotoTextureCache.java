/*
 * Caches photo textures on the client, keyed by photo id. On a miss, get sends a request, at most
 * once per 75 ms overall and once per 5 s for the same id. receive gathers the reply chunks with
 * PhotoTransfer, decodes them into an image and registers a dynamic texture. Only 8 textures are
 * kept; the least recently used is released first, and every map is cleared on disconnect.
 */
package com.renmerix.client.photo;

import com.renmerix.core.RenmeRix;
import com.renmerix.network.PhotoDataPayload;
import com.renmerix.network.PrintPhotoPayload;
import com.renmerix.network.RequestPhotoPayload;
import com.renmerix.photo.PhotoTransfer;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class PhotoTextureCache {
    /**
     * The map is built in access order, so each get moves its entry to the end. Iteration
     * therefore starts at the least recently used texture, and eviction depends on that.
     */
    private static final LinkedHashMap<UUID, class_2960> TEXTURES = new LinkedHashMap<>(32, 0.75F, true);
    private static final Map<UUID, PhotoTransfer> TRANSFERS = new HashMap<>();
    /**
     * Records when each id was last requested, for per-id throttling.
     */
    private static final Map<UUID, Long> REQUESTS = new HashMap<>();
    /**
     * The earliest time any new request may be sent.
     */
    private static long nextRequest;

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(PhotoDataPayload.TYPE,
                (payload, context) -> context.client().execute(() -> receive(payload)));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());
    }

    public static class_2960 get(UUID id) {
        if (id == null) {
            return null;
        }
        class_2960 texture = TEXTURES.get(id);
        if (texture != null) {
            return texture;
        }
        long now = System.currentTimeMillis();
        // For example, an id requested at t=1000 is not requested again until after 6000, and no
        // other id can be requested before 1075. The canSend check skips servers that lack the
        // request channel.
        if (now >= nextRequest && now - REQUESTS.getOrDefault(id, 0L) > 5000L
                && ClientPlayNetworking.canSend(RequestPhotoPayload.TYPE)) {
            // Entries older than 30 s are pruned here, so the map only grows with recent requests.
            REQUESTS.entrySet().removeIf(e -> now - e.getValue() > 30000L);
            REQUESTS.put(id, now);
            nextRequest = now + 75L;
            ClientPlayNetworking.send(new RequestPhotoPayload(id));
        }
        return null;
    }

    private static void receive(PhotoDataPayload payload) {
        try {
            TRANSFERS.entrySet().removeIf(ex -> ex.getValue().expired());
            // Chunk 0 starts, or restarts, the transfer for its id. More than 32 open transfers
            // throws, and the catch below drops this id.
            if (payload.index() == 0) {
                if (TRANSFERS.size() >= 32) {
                    throw new IllegalArgumentException("Too many photo transfers");
                }
                TRANSFERS.put(payload.id(), new PhotoTransfer(payload.total()));
            }
            PhotoTransfer transfer = TRANSFERS.get(payload.id());
            // Chunks for an id with no open transfer are ignored. The method goes on only when
            // append returns true, which it treats as the transfer being complete.
            if (transfer == null || !transfer.append(payload.index(), payload.total(), payload.bytes())) {
                return;
            }
            TRANSFERS.remove(payload.id());
            class_1011 image = class_1011.method_4309(new ByteArrayInputStream(transfer.bytes()));
            // Width and height are checked after decoding. The image is closed before the
            // rejection so its memory is released.
            if (image.method_4307() > PrintPhotoPayload.MAX_DIMENSION || image.method_4323() > PrintPhotoPayload.MAX_DIMENSION) {
                image.close();
                throw new IllegalArgumentException("Invalid photo dimensions");
            }
            class_1060 manager = class_310.method_1551().method_1531();
            // Any earlier texture for the same id is released before its replacement is
            // registered, so none is left behind.
            class_2960 old = TEXTURES.remove(payload.id());
            if (old != null) {
                manager.method_4615(old);
            }
            class_2960 id = manager.method_4617("odyssey_paper_photo", new class_1043(image));
            TEXTURES.put(payload.id(), id);
            // Removing the timestamp lets the id be requested again right away if its texture is
            // later evicted.
            REQUESTS.remove(payload.id());
            // Evicts from the least recently used end until 8 textures remain.
            while (TEXTURES.size() > 8) {
                var first = TEXTURES.entrySet().iterator();
                var entry = first.next();
                manager.method_4615(entry.getValue());
                first.remove();
            }
        } catch (Exception e) {
            // Any failure drops the partial transfer and logs a warning. A new attempt happens
            // only when get's throttle next allows a request.
            TRANSFERS.remove(payload.id());
            RenmeRix.LOGGER.warn("Could not load paper photo {}", payload.id(), e);
        }
    }

    public static void clear() {
        class_1060 manager = class_310.method_1551().method_1531();
        TEXTURES.values().forEach(manager::method_4615);
        TEXTURES.clear();
        TRANSFERS.clear();
        REQUESTS.clear();
        nextRequest = 0L;
    }
}

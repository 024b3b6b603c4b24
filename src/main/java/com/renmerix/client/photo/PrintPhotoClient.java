/*
 * Sends a local image file to the server to be printed and tracks a single outstanding request.
 * print scales the file down so its longer side is at most 1920 pixels, encodes it as PNG and
 * sends it in CHUNK_BYTES pieces tagged with a new request id. A PrintPhotoResultPayload with the
 * matching id clears the pending state and stores the server's message. isPending gives up after
 * 30 s, and feedback exposes the latest status text. register also sets up PhotoTextureCache's
 * receivers.
 */
package com.renmerix.client.photo;

import com.renmerix.network.PrintPhotoPayload;
import com.renmerix.network.PrintPhotoResultPayload;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

@Environment(EnvType.CLIENT)
public final class PrintPhotoClient {
    private static long nextRequestId;
    private static long pendingSince;
    /**
     * The value -1 means nothing is pending. Request ids start at 1 from nextRequestId, so they
     * never equal it.
     */
    private static long pendingRequestId = -1L;
    private static String lastFeedback = "";

    public static void register() {
        PhotoTextureCache.register();
        ClientPlayNetworking.registerGlobalReceiver(PrintPhotoResultPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    // Results with any other id, such as ones that arrive after a timeout, are
                    // ignored.
                    if (payload.requestId() == pendingRequestId) {
                        pendingRequestId = -1L;
                        lastFeedback = payload.message();
                    }
                }));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            pendingRequestId = -1L;
            lastFeedback = "";
        });
    }

    public static boolean print(Path path) {
        // Only one print can be in flight. While one is pending, the call returns false and leaves
        // the feedback unchanged.
        if (isPending()) {
            return false;
        }
        if (path == null || !ClientPlayNetworking.canSend(PrintPhotoPayload.TYPE)) {
            lastFeedback = "Conéctate a un servidor Odyssey actualizado.";
            return false;
        }
        try {
            BufferedImage source = ImageIO.read(path.toFile());
            if (source == null) {
                throw new IllegalArgumentException("Unreadable photo");
            }
            // For example, a 4000×3000 file gets a scale of 0.48 and becomes 1920×1440. Smaller
            // images keep a scale of 1 and their original size.
            double scale = Math.min(1920.0 / Math.max(source.getWidth(), source.getHeight()), 1.0);
            BufferedImage image = new BufferedImage(Math.max(1, (int) Math.round(source.getWidth() * scale)),
                    Math.max(1, (int) Math.round(source.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            try {
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g.drawImage(source, 0, 0, image.getWidth(), image.getHeight(), null);
            } finally {
                g.dispose();
            }
            var output = new ByteArrayOutputStream();
            ImageIO.write(image, "png", output);
            byte[] bytes = output.toByteArray();
            // The size limit is checked on the encoded PNG, because its byte count depends on the
            // image content.
            if (bytes.length > PrintPhotoPayload.MAX_BYTES) {
                throw new IllegalArgumentException("Photo exceeds transfer size");
            }
            // The pending state is set only after encoding succeeds, so a bad file never blocks
            // later prints.
            pendingRequestId = ++nextRequestId;
            pendingSince = System.currentTimeMillis();
            lastFeedback = "Imprimiendo foto…";
            // This is ceiling division. For example, 10 bytes in 4-byte chunks gives 3 chunks
            // holding 4, 4 and 2 bytes, and the last slice is cut short by the Math.min bound.
            int total = (bytes.length + PrintPhotoPayload.CHUNK_BYTES - 1) / PrintPhotoPayload.CHUNK_BYTES;
            for (int i = 0; i < total; i++) {
                ClientPlayNetworking.send(new PrintPhotoPayload(pendingRequestId, i, total,
                        Arrays.copyOfRange(bytes, i * PrintPhotoPayload.CHUNK_BYTES,
                                Math.min(bytes.length, (i + 1) * PrintPhotoPayload.CHUNK_BYTES))));
            }
            return true;
        } catch (Exception e) {
            // A failure during sending also clears the pending state, but any chunks already sent
            // stay sent.
            pendingRequestId = -1L;
            lastFeedback = "No se pudo preparar la foto para imprimir.";
            return false;
        }
    }

    public static boolean isPending() {
        // After 30 s without a reply the request is given up. The message warns that the print may
        // still have gone through.
        if (pendingRequestId >= 0L && System.currentTimeMillis() - pendingSince > 30_000L) {
            pendingRequestId = -1L;
            lastFeedback = "No llegó la confirmación. Revisa tu inventario antes de reintentar.";
        }
        return pendingRequestId >= 0L;
    }

    public static String feedback() { return lastFeedback; }
}

/*
 * Handles three client requests on the server thread: edits to a placed photo entity, chunked PNG
 * uploads to print, and downloads of stored PNGs by id. Upload chunks gather in a per-player
 * PhotoTransfer in UPLOADS until the last one arrives. print then checks the image, finds paper,
 * stores the bytes under a UUID derived from their content, swaps one paper for a photo item and
 * streams the image back. Every finished or failed upload is answered with a
 * PrintPhotoResultPayload echoing the client's request id.
 */
package com.renmerix.photo;

import com.renmerix.catalog.OdysseyPhoneItem;
import com.renmerix.core.RenmeRix;
import com.renmerix.network.PhotoDataPayload;
import com.renmerix.network.PhotoEditPayload;
import com.renmerix.network.PrintPhotoPayload;
import com.renmerix.network.PrintPhotoResultPayload;
import com.renmerix.network.RateLimiter;
import com.renmerix.network.RequestPhotoPayload;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_5218;

/** Receives photos uploaded from the phone, stores the original PNG and prints it onto paper. */
public final class PhotoPrintService {
  /**
   * Holds one pending upload per player UUID, and chunk 0 replaces any earlier one. An entry
   * leaves on completion, on any failure, on disconnect, or when the next upload call prunes
   * expired ones. The map is only touched inside server().execute tasks.
   */
  private static final Map<UUID, Upload> UPLOADS = new HashMap<>();
  /**
   * Both limiters are keyed by player UUID with the current time. The print limiter is checked
   * only on chunk 0, so later chunks of an accepted upload are never throttled, while every
   * download request is checked.
   */
  private static final RateLimiter PRINT_LIMITER = new RateLimiter(1_000L);
  private static final RateLimiter DOWNLOAD_LIMITER = new RateLimiter(50L);

  /** Registers shared packet types. */
  public static void registerTypes() {
    PayloadTypeRegistry.playC2S().register(PhotoEditPayload.TYPE, PhotoEditPayload.CODEC);
    PayloadTypeRegistry.playS2C().register(PhotoEditPayload.TYPE, PhotoEditPayload.CODEC);
    PayloadTypeRegistry.playC2S().register(PrintPhotoPayload.TYPE, PrintPhotoPayload.CODEC);
    PayloadTypeRegistry.playS2C().register(PrintPhotoResultPayload.TYPE, PrintPhotoResultPayload.CODEC);
    PayloadTypeRegistry.playC2S().register(RequestPhotoPayload.TYPE, RequestPhotoPayload.CODEC);
    PayloadTypeRegistry.playS2C().register(PhotoDataPayload.TYPE, PhotoDataPayload.CODEC);
  }

  /** Registers the server-side handlers. */
  public static void registerServerHandlers() {
    ServerPlayNetworking.registerGlobalReceiver(PhotoEditPayload.TYPE,
      (payload, context) -> context.server().execute(() -> {
        var entity = context.player().method_37908().method_8469(payload.entityId());
        // The edit goes ahead only when the id resolves to a PaperPhotoEntity and all four
        // following checks on the entity and player pass; otherwise the packet is ignored with no
        // reply.
        if (entity instanceof PaperPhotoEntity photo && photo.method_5805()
            && photo.method_5829().method_1014(6.0).method_1006(context.player().method_33571())
            && context.player().method_7294()
            && context.player().method_37908().method_8505(context.player(), photo.method_24515())) {
          photo.edit(context.player(), payload.action());
        }
      }));
    ServerPlayNetworking.registerGlobalReceiver(PrintPhotoPayload.TYPE,
      (payload, context) -> context.server().execute(() -> upload(context.player(), payload)));
    ServerPlayNetworking.registerGlobalReceiver(RequestPhotoPayload.TYPE,
      (payload, context) -> context.server().execute(() -> download(context.player(), payload.id())));
    ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> UPLOADS.remove(handler.field_14140.method_5667()));
  }

  /**
   * Because id is a UUID, the file name is always <uuid>.png inside odyssey_photos under the
   * directory method_27050 returns.
   */
  private static Path path(class_3222 player, UUID id) {
    return player.field_13995.method_27050(class_5218.field_24188).resolve("odyssey_photos").resolve(id + ".png");
  }

  private static void upload(class_3222 player, PrintPhotoPayload payload) {
    try {
      UPLOADS.entrySet().removeIf(entry -> entry.getValue().transfer().expired());
      if (!OdysseyPhoneItem.isHoldingPhone(player)) throw new IOException("Sujeta el teléfono para imprimir.");
      // Chunk 0 opens a new transfer, and PhotoTransfer throws if total is out of range. Example:
      // total 3 means chunks 0, 1 and 2 with the same requestId, and the third append returns
      // true.
      if (payload.index() == 0) {
        if (!PRINT_LIMITER.tryAcquire(player.method_5667(), System.currentTimeMillis()))
          throw new IOException("Espera un segundo antes de imprimir otra foto.");
        UPLOADS.put(player.method_5667(), new Upload(payload.requestId(), new PhotoTransfer(payload.total())));
      }
      var upload = UPLOADS.get(player.method_5667());
      if (upload == null || upload.request() != payload.requestId())
        throw new IOException("La transferencia de la foto ha caducado.");
      if (!upload.transfer().append(payload.index(), payload.total(), payload.bytes())) return;
      // Removed before print so that a failing print leaves no finished transfer behind.
      UPLOADS.remove(player.method_5667());
      print(player, payload.requestId(), upload.transfer().bytes());
    } catch (Exception exception) {
      UPLOADS.remove(player.method_5667());
      reply(player, payload.requestId(), false,
          exception instanceof IOException ? exception.getMessage() : "No se pudo imprimir la foto.");
      RenmeRix.LOGGER.warn("Photo print rejected: {}", exception.toString());
    }
  }

  private static void print(class_3222 player, long request, byte[] png) throws IOException {
    int width;
    int height;
    // The image is fully checked before the disk or inventory are touched, so a rejected photo
    // consumes no paper.
    try (ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(png))) {
      var readers = ImageIO.getImageReaders(input);
      if (!readers.hasNext()) throw new IOException("La foto no es una imagen válida.");
      var reader = readers.next();
      try {
        reader.setInput(input);
        width = reader.getWidth(0);
        height = reader.getHeight(0);
        // The format comes from the reader that matched the bytes, not from the client, and each
        // side must lie in 1..1920. read(0) then decodes the whole image, so damage past the
        // header is caught as an exception or a null.
        if (!reader.getFormatName().equalsIgnoreCase("png") || width < 1 || height < 1
            || width > 1_920 || height > 1_920) {
          throw new IOException("Formato de foto inválido.");
        }
        if (reader.read(0) == null) throw new IOException("La foto está dañada.");
      } finally {
        reader.dispose();
      }
    }
    var inventory = player.method_31548();
    int paperSlot = -1;
    for (int index = 0; index < inventory.field_7547.size(); index++) {
      if (inventory.field_7547.get(index).method_31574(class_1802.field_8407)) { paperSlot = index; break; }
    }
    if (paperSlot < 0) throw new IOException("Necesitas una hoja de papel para imprimir.");
    var paper = inventory.field_7547.get(paperSlot);
    // The paper's own slot is reused when method_7947 returns 1; otherwise method_7376 picks a
    // slot, and a negative result aborts before any file is written or paper taken.
    int outputSlot = paper.method_7947() == 1 ? paperSlot : inventory.method_7376();
    if (outputSlot < 0) throw new IOException("Deja un espacio libre en el inventario.");

    // nameUUIDFromBytes hashes the bytes, so the same PNG always maps to the same id and file.
    UUID id = UUID.nameUUIDFromBytes(png);
    Path target = path(player, id);
    Files.createDirectories(target.getParent());
    // Identical bytes are content-addressed; they must not replace the stored original.
    if (!Files.exists(target)) {
      // Writing to a temporary file in the same directory and then moving it keeps partial bytes
      // out of target. After a successful move, deleteIfExists finds nothing; after a failure, it
      // removes the leftover.
      Path temporary = Files.createTempFile(target.getParent(), "photo_", ".tmp");
      try {
        Files.write(temporary, png);
        Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
      } finally {
        Files.deleteIfExists(temporary);
      }
    }
    class_1799 photo = NativePhotoContent.create(id, width, height);
    // Inventory changes happen only once the file exists, so a storage IOException leaves the
    // inventory as it was.
    paper.method_7934(1);
    inventory.method_5447(outputSlot, photo);
    inventory.method_5431();
    player.field_7512.method_7623();
    send(player, id, png);
    RenmeRix.LOGGER.info("Native paper photo printed: {} ({}x{})", id, width, height);
    reply(player, request, true, "Foto impresa en papel. Original conservado.");
  }

  private static void download(class_3222 player, UUID id) {
    // Throttled requests, and files that are missing or larger than MAX_BYTES, get no response at
    // all.
    if (!DOWNLOAD_LIMITER.tryAcquire(player.method_5667(), System.currentTimeMillis())) return;
    try {
      Path file = path(player, id);
      if (Files.isRegularFile(file) && Files.size(file) <= PrintPhotoPayload.MAX_BYTES)
        send(player, id, Files.readAllBytes(file));
    } catch (IOException exception) {
      RenmeRix.LOGGER.warn("Could not read photograph {}", id, exception);
    }
  }

  private static void send(class_3222 player, UUID id, byte[] bytes) {
    // Ceiling division splits the bytes into 24_000-byte chunks. Example: 50_000 bytes gives total
    // 3, with slices 0-24000, 24000-48000 and 48000-50000. An empty array sends nothing.
    int total = (bytes.length + 24_000 - 1) / 24_000;
    for (int index = 0; index < total; index++) {
      ServerPlayNetworking.send(player, new PhotoDataPayload(id, index, total, Arrays.copyOfRange(
          bytes, index * 24_000,
          Math.min(bytes.length, (index + 1) * 24_000))));
    }
  }

  private static void reply(class_3222 player, long request, boolean success, String message) {
    ServerPlayNetworking.send(player, new PrintPhotoResultPayload(request, success, message));
  }

  /**
   * Pairs the client's request id with its transfer, so chunks carrying a different id are
   * rejected as expired.
   */
  private record Upload(long request, PhotoTransfer transfer) {}
}

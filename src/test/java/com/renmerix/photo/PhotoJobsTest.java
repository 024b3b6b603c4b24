/*
 * Drives a client and server at game pace through the phone's camera, its gallery, printing and
 * paper photos, clicking at points scaled onto the phone and gallery canvases. The ordered tests
 * share one player and one album. The first shot seeds the album, the second test fills it to
 * thirty and trims it to seven, and the gallery deletes one to leave six. Printing stores a
 * server-side PNG whose id a later test fetches, and a printed photo is hung and edited. The
 * PhotoTransfer test needs no game and checks the chunk rules alone.
 */
package com.renmerix.photo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;
import com.renmerix.client.camera.OdysseyCameraCaptureService;
import com.renmerix.client.photo.PhotoTextureCache;
import com.renmerix.network.PrintPhotoPayload;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The phone's camera, its gallery, printing a photo, the paper photo on a wall and fetching photos by id. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PhotoJobsTest extends GameTest {
    // Gallery buttons on its 240x384 canvas, drawn at 0.59375 scale from (142, 6).
    static final String FIRST_TILE = gallery(67, 106), LEFT = gallery(69, 330), RIGHT = gallery(171, 330);

    /**
     * The folder where the client saves shots, set once the run directory exists.
     */
    static Path album;
    /**
     * The id of the first print, read from the server's stored file name and reused by the
     * fetch-by-id test.
     */
    static UUID printed;

    @BeforeAll
    static void setUp() {
        // Ash starts with the phone and two sheets of paper, exactly enough for two prints before
        // the paper check fails.
        startAtGamePace(null, "join Ash op", "give Ash odyssey_phone", "give Ash paper 2");
        album = runDir.resolve("screenshots/odyssey");
    }

    /**
     * Maps a point on the gallery canvas to screen coordinates: x 67 becomes 142 + 67 × 0.59375 =
     * 181.78. Locale.ROOT keeps the decimal separator a dot whatever the machine's locale.
     */
    static String gallery(int x, int y) {
        return String.format(Locale.ROOT, "mouse %.2f %.2f", 142 + x * 0.59375, 6 + y * 0.59375);
    }

    /**
     * The same mapping for the phone's 360-unit canvas drawn 224 wide from (139, 8). For example,
     * (51, 168) becomes (170.73, 112.53).
     */
    static String phone(int x, int y) {
        return String.format(Locale.ROOT, "mouse %.2f %.2f", 139 + x * 224 / 360.0, 8 + y * 224 / 360.0);
    }

    /** The phone's camera tab; then a button of it. */
    static String cameraTab(int buttonY) {
        // Each call opens the phone again with use, so the phone must be held and no screen open.
        // The tab sits at (51, 168).
        return run("use Ash", "wait 350", "tick", phone(51, 168), phone(120, buttonY));
    }

    static List<Path> photos() throws IOException {
        // A missing album counts as empty, since the client has not saved a shot yet.
        if (!Files.isDirectory(album)) {
            return List.of();
        }
        // Sorting by path keeps the index order the same between calls. try-with-resources closes
        // the stream that Files.list opens.
        try (var files = Files.list(album)) {
            return files.sorted().toList();
        }
    }

    /** A left click in camera mode, then frames until the shot is on disk (or two seconds pass). */
    static String shoot(int expected) throws IOException {
        // The loop returns without failing if the count is never reached. That lets the
        // thirty-photo test ask for 31 and then assert that only 30 exist.
        String out = run("mouse 10 10", "tick");
        for (int i = 0; i < 40 && photos().size() < expected; i++) {
            out += run("wait 50");
        }
        return out;
    }

    @Test
    @Order(1)
    void theCameraShootsTogglesSelfieZoomsAndGoesBack() throws IOException {
        // Button y 92 closes the phone into camera mode.
        assertTrue(cameraTab(92).contains("[screen closed]"));
        assertTrue(OdysseyCameraCaptureService.isCameraActive());
        String out = shoot(1);
        assertTrue(out.contains("[mouse] button 0 taken by the mod's mixin"), out);
        assertEquals(1, photos().size());
        assertTrue(photos().get(0).getFileName().toString().matches("odyssey_phone_.*\\.png"));

        // F switches to selfie and a right click (button 1) switches back. Three scroll steps then
        // push the zoom past 1.2.
        run("key F");
        assertTrue(OdysseyCameraCaptureService.isSelfie());
        run("mouse 10 10 1");
        assertFalse(OdysseyCameraCaptureService.isSelfie());
        run("scroll 3", "tick 3");
        assertTrue(OdysseyCameraCaptureService.zoomFactor() > 1.2);
        // B leaves camera mode for the phone screen, whose counter now shows one of thirty.
        out = run("key B", "screen");
        assertTrue(out.contains("[screen opened] com.renmerix.client.OdysseyPhoneScreen")
                && out.contains("[text] Fotos guardadas: 1 / 30"), out);
        assertFalse(OdysseyCameraCaptureService.isCameraActive());
        out = run(phone(120, 92), "key G");
        assertTrue(out.contains("[screen opened] com.renmerix.client.camera.OdysseyPhotoGalleryScreen"), out);
        run("key ESCAPE", "key ESCAPE");
    }

    @Test
    @Order(2)
    void theCameraClosesWithThePhoneAwayAndStopsAtThirtyPhotos() throws IOException {
        // Switching the held slot away from the phone and back ends camera mode.
        cameraTab(92);
        run("select Ash 1", "tick", "select Ash 0");
        assertFalse(OdysseyCameraCaptureService.isCameraActive());
        // Copies the one real shot 29 times to reach the thirty-photo limit without shooting.
        for (int i = 1; i < 30; i++) {
            Files.copy(photos().get(0), album.resolve(String.format("odyssey_phone_0000_%02d.png", i)));
        }
        cameraTab(92);
        // The album holds 30, so a request for 31 makes shoot wait its full time. The album still
        // has 30 and the service's count agrees.
        shoot(31);
        assertEquals(30, photos().size());
        assertEquals(30, OdysseyCameraCaptureService.capturedPhotoCount());
        run("key B", "key ESCAPE");
        // Deleting the first 23 files in sorted order leaves seven for the gallery test.
        for (Path extra : photos().subList(0, 23)) {
            Files.delete(extra);
        }
    }

    @Test
    @Order(3)
    void theGalleryPagesShowsOneAndDeletesAfterConfirmation() throws IOException {
        // Button y 124 opens the gallery straight from the phone, and seven photos span two pages.
        String out = run("use Ash", "wait 350", "tick", phone(51, 168), phone(120, 124), "screen");
        assertTrue(out.contains("[text] 7 / 30 fotos") && out.contains("[text] 1 / 2"), out);
        // (173, 330) moves to page two, whose first tile opens photo 7.
        out = run(gallery(173, 330), "screen", FIRST_TILE, "screen");
        assertTrue(out.contains("[text] 2 / 2") && out.contains("[text] Foto 7") && out.contains("[text] IMPRIMIR"), out);
        // (72, 226) only asks for confirmation and nothing is deleted yet; (168, 226) confirms on
        // the second pass.
        out = run(RIGHT, "screen", gallery(72, 226), "screen");
        assertTrue(out.contains("¿Eliminar esta foto?"), out);
        assertEquals(7, photos().size());
        out = run(RIGHT, "screen", gallery(168, 226), "screen");
        assertTrue(out.contains("[text] Foto eliminada.") && out.contains("[text] 6 / 30 fotos"), out);
        assertEquals(6, photos().size());
    }

    @Test
    @Order(4)
    void printingTakesOnePaperStoresThePngAndGivesAPrintedPhoto() throws IOException {
        // LEFT in the single-photo view prints. The client sends the image and the server replies,
        // leaving one paper and one printed photo.
        String out = run("screen", FIRST_TILE, "screen", LEFT, "inv Ash");
        assertTrue(out.contains("[payload C2S Ash] PrintPhotoPayload") && out.contains("[payload S2C Ash] PrintPhotoResultPayload"), out);
        assertTrue(out.contains("1 minecraft:paper") && out.contains("cobble_go_odyssey:printed_photo"), out);
        // The server stores each print under a UUID file name, and the test parses that name back
        // into printed.
        try (var stored = Files.list(runDir.resolve("world/odyssey_photos"))) {
            printed = UUID.fromString(stored.toList().get(0).getFileName().toString().replace(".png", ""));
        }
        // A second print right away hits the cooldown.
        out = run("screen", LEFT, "screen");
        assertTrue(out.contains("Espera un segundo antes de imprimir otra foto."), out);
        // Each 1.1-second wait clears the cooldown: the second print uses the last paper and the
        // third finds none.
        out = run("wait 1100", "screen", LEFT, "wait 1100", "screen", LEFT, "screen");
        assertTrue(out.contains("Necesitas una hoja de papel para imprimir."), out);
        // With slot 3 held instead of the phone, the print is refused. Slot 0 is selected again
        // before both screens close.
        out = run("wait 1100", "select Ash 3", "screen", LEFT, "screen", "select Ash 0", "key ESCAPE", "key ESCAPE");
        assertTrue(out.contains("Sujeta el teléfono para imprimir."), out);
        // The phone never sends more than 1920 pixels a side; the server refuses a client that does.
        var wide = new ByteArrayOutputStream();
        // A 2000-pixel-wide PNG is sent straight over the client channel, bypassing the phone, to
        // reach the server's own check.
        ImageIO.write(new BufferedImage(2000, 4, BufferedImage.TYPE_INT_RGB), "png", wide);
        run("wait 1100");
        ClientPlayNetworking.send(new PrintPhotoPayload(99L, 0, 1, wide.toByteArray()));
        out = run("tick", "inv Ash");
        assertTrue(out.contains("Photo print rejected: java.io.IOException: Formato de foto inválido."), out);
        // split with limit -1 keeps trailing empty strings, so the piece count minus one counts
        // every printed_photo, here exactly the two earlier prints.
        assertEquals(2, out.split("printed_photo", -1).length - 1, out);
    }

    @Test
    @Order(5)
    void aPrintedPhotoHangsOnAWallAndItsEditorSetsSizeGlowAndFixed() {
        String out = run("select Ash 2", "place Ash quartz_block 5 65 5", "use Ash 5 65 5 up", "key ESCAPE",
                "use Ash 5 65 5 north", "entities Ash");
        // The two uses on the placed block together leave exactly one PaperPhotoEntity, whose
        // number is read next.
        assertEquals(1, out.split("PaperPhotoEntity", -1).length - 1, out);
        int id = Integer.parseInt(out.replaceAll("(?s).*\\[entity\\] #(\\d+) PaperPhotoEntity.*", "$1"));
        // The editor clicks grow the frame to 2 × 2 and turn on glow and fixed. The server-side
        // entity is then read directly to confirm the edit payload was applied.
        out = run("tp Ash 5 64 2", "interact Ash " + id, "click ↑", "click →", "click Brillante", "click Fija", "screen");
        assertTrue(out.contains("[payload C2S Ash] PhotoEditPayload") && out.contains("[text] Tamaño: 2 × 2"), out);
        PaperPhotoEntity photo = (PaperPhotoEntity) game.player("Ash").method_51469().method_8469(id);
        assertTrue(photo.frameWidth() == 2 && photo.frameHeight() == 2 && photo.pictureGlowing() && photo.fixed());
        run("key ESCAPE");
    }

    @Test
    @Order(6)
    void aPhotoNotYetSeenIsFetchedById() {
        // After a reconnect the client has no textures; viewing a printed photo asks the server for it.
        run("leave Ash", "join Ash op");
        // Slot 0 gets the photo the server stored, and slot 1 a new random id it never saw, both
        // with content size 854 by 480.
        game.player("Ash").method_31548().method_5447(0, NativePhotoContent.create(printed, 854, 480));
        game.player("Ash").method_31548().method_5447(1, NativePhotoContent.create(UUID.randomUUID(), 854, 480));
        String out = run("use Ash", "screen", "tick", "screen");
        assertTrue(out.contains("[screen opened] com.renmerix.client.photo.PhotoPaperPreviewScreen")
                && out.contains("[payload C2S Ash] RequestPhotoPayload") && out.contains("[payload S2C Ash] PhotoDataPayload"), out);
        assertNotNull(PhotoTextureCache.get(printed));
        // An id the server never stored gets no answer.
        out = run("key ESCAPE", "select Ash 1", "use Ash", "wait 100", "screen", "tick", "screen");
        assertTrue(out.contains("RequestPhotoPayload") && !out.contains("PhotoDataPayload") && out.contains("Cargando foto"), out);
    }

    @Test
    void aTransferTakesWholeChunksInOrderWithinItsLimits() throws IOException {
        // The chunk count must be between 1 and 500, so 0 and 501 both throw.
        assertThrows(IOException.class, () -> new PhotoTransfer(0));
        assertThrows(IOException.class, () -> new PhotoTransfer(501));
        PhotoTransfer transfer = new PhotoTransfer(2);
        // Chunks must arrive in order, so chunk 1 before chunk 0 throws.
        assertThrows(IOException.class, () -> transfer.append(1, 2, new byte[1]));
        // Chunk 0 of 2 at 24,000 bytes is accepted but does not complete the transfer, so append
        // returns false.
        assertFalse(transfer.append(0, 2, new byte[24_000]));
        // The total must match the count given at construction, and a chunk above 24,000 bytes
        // throws. Neither failure advances the transfer.
        assertThrows(IOException.class, () -> transfer.append(1, 3, new byte[1]));
        assertThrows(IOException.class, () -> transfer.append(1, 2, new byte[24_001]));
        // The final chunk completes it: 24,000 + 5 = 24,005 bytes, joined in order.
        assertTrue(transfer.append(1, 2, new byte[5]));
        assertEquals(24_005, transfer.bytes().length);
    }
}

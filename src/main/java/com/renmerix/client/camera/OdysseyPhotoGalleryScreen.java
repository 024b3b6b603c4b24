/*
 * Shows the saved photos in a phone-style window laid out on a fixed 240x384 grid that is scaled
 * and centred to fit the screen. The photo paths come from OdysseyCameraCaptureService, and only
 * the visible ones are turned into textures: up to six per page in the grid, or the single
 * selected photo in the detail view, with old textures released before each reload. Rendering
 * rebuilds the list of clickable controls every frame in layout coordinates, and the click handler
 * tests the mouse against that same list after converting it back the same way. The detail view
 * offers printing through PrintPhotoClient, deletion behind a confirmation overlay and a return to
 * the grid.
 */
package com.renmerix.client.camera;

import com.renmerix.client.OdysseyVisualKit;
import com.renmerix.client.photo.PrintPhotoClient;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.OdysseySounds;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class OdysseyPhotoGalleryScreen extends class_437 {

    private final class_437 parent;
    private List<Path> photos = List.of();
    /**
     * Kept index-aligned with the visible slots: entry i belongs to photo start+i, and a null
     * entry marks a photo that could not be read.
     */
    private final List<PhotoTexture> textures = new ArrayList<>();
    private int page;
    /**
     * Index into photos of the photo shown in the detail view, or -1 while the paged grid is
     * shown.
     */
    private int selected = -1;
    private boolean confirmDelete;
    private String galleryFeedback = "";
    private float scale;
    private int left;
    private int top;
    /**
     * Rebuilt on every render call, so it only ever holds the controls drawn in the latest frame.
     */
    private final List<Control> controls = new ArrayList<>();

    public OdysseyPhotoGalleryScreen() {
        this(null);
    }

    public OdysseyPhotoGalleryScreen(class_437 parent) {
        super(class_2561.method_43470("Galería Odyssey"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Fit the 240x384 phone layout into the screen, centred
        scale = Math.min((field_22789 - 12f) / 240f, (field_22790 - 12f) / 384f);
        // Example: a 480x270 screen gives min(468/240, 258/384) = 0.671875, so the window is about
        // 161x258 and sits at left 159, top 6.
        left = Math.round((field_22789 - 240f * scale) / 2f);
        top = Math.round((field_22790 - 384f * scale) / 2f);
        photos = OdysseyCameraCaptureService.photos();
        // The photo list may have shrunk since the last init, so a stale selection falls back to
        // the grid.
        if (selected >= photos.size()) {
            selected = -1;
        }
        load();
    }

    private void load() {
        release();
        // In the detail view only the selected photo is loaded, so textures.get(0) is the one
        // shown; otherwise the page's six-photo slice is loaded, cut short on the last page.
        int start = selected >= 0 ? selected : page * 6;
        int end = selected >= 0 ? selected + 1 : Math.min(photos.size(), start + 6);
        for (int i = start; i < end; i++) {
            try (InputStream input = Files.newInputStream(photos.get(i))) {
                class_1011 image = class_1011.method_4309(input);
                int iw = image.method_4307();
                int ih = image.method_4323();
                class_2960 id = field_22787.method_1531().method_4617("odyssey_gallery", new class_1043(image));
                textures.add(new PhotoTexture(id, iw, ih));
            } catch (Exception e) {
                RenmeRix.LOGGER.warn("No se pudo leer la foto {}", photos.get(i), e);
                // Adding null instead of skipping keeps later textures aligned with their photo
                // index.
                textures.add(null);
            }
        }
    }

    private void release() {
        // Without a client set there is nothing to unregister from, but the list is still cleared.
        if (field_22787 != null) {
            for (PhotoTexture texture : textures) {
                if (texture != null) {
                    field_22787.method_1531().method_4615(texture.id());
                }
            }
        }
        textures.clear();
    }

    private void refreshGallery() {
        photos = OdysseyCameraCaptureService.photos();
        // Adding 5 rounds up and the max keeps at least one page: 0 photos give 1 page, 7 give 2,
        // 12 give 2.
        int pages = Math.max(1, (photos.size() + 5) / 6);
        // Clamping matters after a delete: with 7 photos on page 2, deleting one leaves 6 photos
        // and 1 page, so page drops back to the first.
        page = Math.min(page, pages - 1);
        selected = -1;
        confirmDelete = false;
        load();
    }

    private void deleteSelectedPhoto() {
        if (selected < 0 || selected >= photos.size()) {
            confirmDelete = false;
            galleryFeedback = "La foto ya no está disponible.";
            return;
        }
        try {
            OdysseyCameraCaptureService.deletePhoto(photos.get(selected));
            galleryFeedback = "Foto eliminada. Espacio liberado.";
            // refreshGallery does not clear galleryFeedback, so the deletion message stays visible
            // in the grid it returns to.
            refreshGallery();
        } catch (Exception exception) {
            confirmDelete = false;
            galleryFeedback = "No se pudo eliminar la foto.";
            RenmeRix.LOGGER.warn("No se pudo eliminar la foto {}", photos.get(selected), exception);
        }
    }

    @Override
    public void method_25432() {
        release();
        super.method_25432();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    private void photo(class_332 g, PhotoTexture photo, int x, int y, int w, int h) {
        OdysseyVisualKit.drawV2(g, "well", x, y, w, h);
        if (photo == null) {
            g.method_25300(field_22793, "No se pudo leer", x + w / 2, y + h / 2, 0xFFDC8888);
            return;
        }
        // The 8 subtracted leaves a 4-unit margin on each side. Example: a 1920x1080 photo in a
        // 98x60 well gives factor min(90/1920, 52/1080) = 0.046875, so it is drawn 90x51 and
        // offset by 4 on both axes to centre it.
        float factor = Math.min((w - 8f) / photo.width(), (h - 8f) / photo.height());
        int rw = Math.max(1, Math.round(photo.width() * factor));
        int rh = Math.max(1, Math.round(photo.height() * factor));
        g.method_25293(photo.id(), x + (w - rw) / 2, y + (h - rh) / 2,
                rw, rh, 0, 0, photo.width(), photo.height(), photo.width(), photo.height());
    }

    private void button(class_332 g, int px, int py, int x, int y, int w, int h, String label, boolean enabled, Runnable action) {
        Control control = new Control(x, y, w, h, label, action, enabled);
        controls.add(control);
        // The hover sprite is used only when the control is enabled and the layout-space mouse
        // point lies inside it.
        OdysseyVisualKit.drawV2(g, "action_phone_" + (enabled && control.contains(px, py) ? "hover" : "normal"), x, y, w, h);
        g.method_25300(field_22793, label, x + w / 2, y + (h - 8) / 2, enabled ? 0xFFEAF7FF : 0xFF99B0BF);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // The mouse is mapped into layout units by undoing the left/top offset and the scale
        // applied to the pose stack below, the same mapping the click handler uses.
        int px = (int) ((mouseX - left) / scale);
        int py = (int) ((mouseY - top) / scale);
        controls.clear();
        g.method_25294(0, 0, field_22789, field_22790, 0x99000000);
        g.method_51448().method_22903();
        g.method_51448().method_46416(left, top, 0);
        g.method_51448().method_22905(scale, scale, 1);
        OdysseyVisualKit.drawV2(g, "window", 0, 0, 240, 384);
        OdysseyVisualKit.drawV2(g, "well", 8, 8, 224, 368);
        OdysseyVisualKit.drawV2(g, "title_phone", 14, 14, 182, 26);
        g.method_51433(field_22793, "GALERÍA", 22, 23, 0xFFEAF7FF, false);
        button(g, px, py, 202, 14, 24, 26, "×", true, this::method_25419);
        g.method_51433(field_22793, photos.size() + " / 30 fotos", 20, 49, 0xFFFFD470, false);
        if (selected >= 0) {
            photo(g, textures.isEmpty() ? null : textures.get(0), 18, 68, 204, 160);
            g.method_25300(field_22793, "Foto " + (selected + 1), 120, 237, 0xFFEAF7FF);
            g.method_25300(field_22793, "Imprimir usa 1 papel", 120, 255, 0xFF99B0BF);
            g.method_25300(field_22793, "Foto en papel · A todo color", 120, 269, 0xFF99B0BF);
            // A local message from this screen takes precedence over the print client's feedback;
            // the text is wrapped to 196 wide and at most three lines are drawn.
            String feedback = galleryFeedback.isBlank() ? PrintPhotoClient.feedback() : galleryFeedback;
            if (!feedback.isBlank()) {
                List<class_5481> lines = field_22793.method_1728(class_2561.method_43470(feedback), 196);
                for (int i = 0; i < Math.min(3, lines.size()); i++) {
                    g.method_51430(field_22793, lines.get(i), 22, 284 + i * 10, 0xFFFFD470, false);
                }
            }
            button(g, px, py, 20, 318, 98, 24, PrintPhotoClient.isPending() ? "IMPRIMIENDO…" : "IMPRIMIR",
                    !PrintPhotoClient.isPending() && !textures.isEmpty() && textures.get(0) != null, () -> {
                        galleryFeedback = "";
                        PrintPhotoClient.print(photos.get(selected));
                    });
            button(g, px, py, 122, 318, 98, 24, "ELIMINAR", true, () -> confirmDelete = true);
            button(g, px, py, 20, 348, 200, 24, "TODAS LAS FOTOS", true, () -> {
                selected = -1;
                load();
            });
        } else {
            if (photos.isEmpty()) {
                g.method_25300(field_22793, "Todavía no hay fotos", 120, 146, 0xFFEAF7FF);
                g.method_25300(field_22793, "Toma una desde Cámara", 120, 165, 0xFF99B0BF);
                g.method_25300(field_22793, "Guardar no usa papel", 120, 184, 0xFF99B0BF);
            }
            for (int i = 0; i < textures.size(); i++) {
                // Two columns at x 18 and 124, and rows at y 70, 146 and 222 for the six slots of
                // a page.
                int x = 18 + (i % 2) * 106;
                int y = 70 + (i / 2) * 76;
                // choice is captured per slot, so each control selects the absolute photo index
                // rather than the slot number.
                int choice = page * 6 + i;
                photo(g, textures.get(i), x, y, 98, 60);
                g.method_25300(field_22793, "Foto " + (choice + 1), x + 49, y + 63, 0xFFEAF7FF);
                // The hit area is 73 tall, covering both the 60-tall thumbnail and the caption
                // beneath it.
                controls.add(new Control(x, y, 98, 73, "", () -> {
                    galleryFeedback = "";
                    selected = choice;
                    load();
                }, true));
            }
            if (!galleryFeedback.isBlank()) {
                List<class_5481> lines = field_22793.method_1728(class_2561.method_43470(galleryFeedback), 196);
                for (int i = 0; i < Math.min(2, lines.size()); i++) {
                    g.method_35719(field_22793, lines.get(i), 120, 276 + i * 10, 0xFFFFD470);
                }
            }
            int pages = Math.max(1, (photos.size() + 5) / 6);
            g.method_25300(field_22793, (page + 1) + " / " + pages, 120, 304, 0xFF99B0BF);
            button(g, px, py, 18, 318, 98, 24, "ANTERIOR", page > 0, () -> {
                page--;
                load();
            });
            button(g, px, py, 124, 318, 98, 24, "SIGUIENTE", page + 1 < pages, () -> {
                page++;
                load();
            });
            button(g, px, py, 20, 348, 200, 24, "VOLVER AL TELÉFONO", true, this::method_25419);
        }
        if (confirmDelete) {
            // Clearing the controls drawn so far leaves only the two dialog buttons clickable
            // while the confirmation is shown.
            controls.clear();
            OdysseyVisualKit.drawV2(g, "well", 20, 128, 200, 128);
            g.method_25300(field_22793, "¿Eliminar esta foto?", 120, 148,
                    0xFFEAF7FF);
            g.method_25300(field_22793, "Esto libera un espacio.", 120, 166,
                    0xFF99B0BF);
            g.method_25300(field_22793, "La copia impresa no se elimina.", 120, 180,
                    0xFF99B0BF);
            button(g, px, py, 30, 214, 84, 24, "CANCELAR", true, () -> confirmDelete = false);
            button(g, px, py, 126, 214, 84, 24, "ELIMINAR", true, this::deleteSelectedPhoto);
        }
        g.method_51448().method_22909();
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button is handled; any other button is reported as not consumed.
        if (button != 0) {
            return false;
        }
        double px = (mouseX - left) / scale;
        double py = (mouseY - top) / scale;
        // Iterating over a copy keeps the loop independent of any change an action makes to the
        // list; the first enabled control containing the point wins.
        for (Control control : List.copyOf(controls)) {
            if (control.enabled() && control.contains(px, py)) {
                field_22787.method_1483().method_4873(class_1109.method_4758(
                        OdysseySounds.PHONE_TAP, 1.0f));
                control.action().run();
                return true;
            }
        }
        // Left clicks that hit no control are still consumed.
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape while the delete confirmation is open only dismisses the dialog instead of
        // reaching the default key handling.
        if (confirmDelete && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            confirmDelete = false;
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Environment(EnvType.CLIENT)
    private record PhotoTexture(class_2960 id, int width, int height) {
    }

    @Environment(EnvType.CLIENT)
    private record Control(int x, int y, int w, int h, String label, Runnable action, boolean enabled) {
        /**
         * Bounds are half-open: a point on the right or bottom edge lies outside the control.
         */
        boolean contains(double px, double py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }
}

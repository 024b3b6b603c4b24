/*
 * Draws a camera viewfinder over the game view, but only while OdysseyCameraCaptureService reports
 * the camera active: four corner brackets, a centre cross, title and control hints at the bottom
 * left, zoom factor and album count at the top right, and any status text centred at the top.
 * Every value shown is read from the capture service on each call, so the overlay keeps no state
 * of its own.
 */
package com.renmerix.client.camera;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class OdysseyCameraHud {

    private OdysseyCameraHud() {
    }

    public static void render(class_332 graphics) {
        if (!OdysseyCameraCaptureService.isCameraActive()) {
            return;
        }
        class_310 client = class_310.method_1551();
        class_327 font = client.field_1772;
        int width = graphics.method_51421();
        int height = graphics.method_51443();
        int color = 0xEAF3FFFF;
        int inset = 12;
        int length = 26;
        // Each call passes a corner point plus a sign per axis, +1 or -1, telling which way the
        // two arms run from that point.
        corner(graphics, inset, inset, 1, 1, length, color);
        corner(graphics, width - inset, inset, -1, 1, length, color);
        corner(graphics, inset, height - inset, 1, -1, length, color);
        corner(graphics, width - inset, height - inset, -1, -1, length, color);
        int cx = width / 2;
        int cy = height / 2;
        graphics.method_25294(cx - 11, cy, cx + 12, cy + 1, 0x99D6F4FF);
        graphics.method_25294(cx, cy - 11, cx + 1, cy + 12, 0x99D6F4FF);
        graphics.method_51433(font, "CÁMARA ODYSSEY", 22, height - 44, color, true);
        graphics.method_51433(font, "Clic foto · F selfie · Rueda zoom · Esc volver", 22, height - 29, 0xC4C3D5DF, false);
        String zoom = String.format(Locale.ROOT, "%.1f×", OdysseyCameraCaptureService.zoomFactor());
        // Subtracting the measured text width keeps the right edge of the zoom label 22 in from
        // the screen edge, whatever its length.
        graphics.method_51433(font, zoom, width - font.method_1727(zoom) - 22, 22, color, true);
        String status = OdysseyCameraCaptureService.statusText();
        if (!status.isEmpty()) {
            graphics.method_25300(font, status, width / 2, 22, color);
        }
        String album = OdysseyCameraCaptureService.capturedPhotoCount() + " / 30";
        graphics.method_51433(font, album, width - font.method_1727(album) - 22, 37, 0xE5FFD36E, true);
    }

    private static void corner(class_332 graphics, int x, int y, int horizontal, int vertical, int length, int color) {
        int thickness = 2;
        // Example: the top-right corner at x = width-12 with horizontal -1 and length 26 gives
        // horizontalEnd = x-26; min/max order the ends so the bar spans x-26 to x+2, and adding
        // thickness on the far side lets both arms overlap at the corner point.
        int horizontalEnd = x + horizontal * length;
        int verticalEnd = y + vertical * length;
        graphics.method_25294(Math.min(x, horizontalEnd), y, Math.max(x, horizontalEnd) + thickness, y + thickness, color);
        graphics.method_25294(x, Math.min(y, verticalEnd), x + thickness, Math.max(y, verticalEnd) + thickness, color);
    }
}

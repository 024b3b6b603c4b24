/*
 * Shows a full-screen preview of a printed photo item that does not pause the game. It copies the
 * stack and reads its photo id once; on each frame it fits the image inside the screen on a
 * paper-coloured backing. It shows a loading message until PhotoTextureCache returns the texture.
 */
package com.renmerix.client.photo;

import com.renmerix.photo.NativePhotoContent;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
final class PhotoPaperPreviewScreen extends class_437 {
    private final class_1799 photo;
    private final UUID id;

    PhotoPaperPreviewScreen(class_1799 photo) {
        super(class_2561.method_43470("Foto impresa"));
        // The copy means later changes to the held stack do not change what the preview shows.
        this.photo = photo.method_7972();
        this.id = NativePhotoContent.photoId(this.photo);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_25294(0, 0, field_22789, field_22790, 0xE0101418);
        int iw = NativePhotoContent.imageWidth(photo);
        int ih = NativePhotoContent.imageHeight(photo);
        // The scale fits the image into the screen minus 64 horizontally and 88 vertically while
        // keeping its aspect ratio. For example, a 480×270 screen with a 1600×900 image gives
        // min(0.26, 0.202) = 0.202, which draws 323×182. Small images get a scale above 1 and are
        // enlarged.
        float scale = Math.min((field_22789 - 64.0F) / iw, (field_22790 - 88.0F) / ih);
        int w = Math.max(1, (int)(iw * scale));
        int h = Math.max(1, (int)(ih * scale));
        int x = (field_22789 - w) / 2;
        int y = (field_22790 - h) / 2;
        // The backing extends 7 pixels on the top and sides and 15 pixels below, so the bottom
        // edge is wider.
        graphics.method_25294(x - 7, y - 7, x + w + 7, y + h + 15, 0xFFF5F3EB);
        // On a miss, get also sends a throttled request for the photo, so drawing each frame is
        // what starts and finishes the loading.
        class_2960 texture = PhotoTextureCache.get(id);
        if (texture != null) {
            graphics.method_25293(texture, x, y, w, h, 0.0F, 0.0F, iw, ih, iw, ih);
        } else {
            graphics.method_25300(field_22793, "Cargando foto…", field_22789 / 2, field_22790 / 2, 0xFF555555);
        }
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, 12, -1);
        graphics.method_25300(field_22793,
                "Clic en pared: colocar · Clic en foto: ajustes · Esc: cerrar",
                field_22789 / 2, field_22790 - 23, 0xFFD0D5DB);
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25421() { return false; }
}

/*
 * Holds the drawing code shared by placed photos and photo items. It can lay a white paper quad at
 * the full outer size. Once the image texture is cached, it lays a second quad that fits inside
 * the border and keeps the image's aspect ratio. Both quads are centred on the current pose origin
 * and face +z.
 */
package com.renmerix.client.photo;

import com.renmerix.photo.NativePhotoContent;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

@Environment(EnvType.CLIENT)
final class PhotoPaperRenderer {
    static final class_2960 PAPER = class_2960.method_60656("textures/block/white_concrete.png");

    private PhotoPaperRenderer() {}

    static void render(class_1799 stack, float outerWidth, float outerHeight, float border,
                       class_4587 pose, class_4597 buffers, int light) {
        // Placed photos pass zero border, so they get no paper backing.
        if (border > 0.0F) {
            quad(pose, buffers, PAPER, outerWidth, outerHeight, 0.0F, light);
        }
        UUID id = NativePhotoContent.photoId(stack);
        // Textures come only from the cache. On a miss only the paper is drawn this frame, and the
        // cache's request lets a later frame show the image.
        class_2960 texture = id == null ? null : PhotoTextureCache.get(id);
        if (texture != null) {
            // For example, a 0.96×0.575 item with a 0.04 border and a 1600×900 image gives
            // min(0.88/1600, 0.495/900) = 0.00055, so the image is drawn at 0.88×0.495. That fills
            // the inner area exactly, because the outer size was already built from the aspect
            // ratio.
            float scale = Math.min((outerWidth - border * 2.0F) / NativePhotoContent.imageWidth(stack),
                    (outerHeight - border * 2.0F) / NativePhotoContent.imageHeight(stack));
            quad(pose, buffers, texture, NativePhotoContent.imageWidth(stack) * scale,
                    NativePhotoContent.imageHeight(stack) * scale, 0.002F, light);
        }
    }

    /**
     * Emits one textured rectangle of the given size centred on the origin at depth z. Each vertex
     * is white with no overlay, uses the given light and has a normal along +z.
     */
    private static void quad(class_4587 pose, class_4597 buffers, class_2960 texture,
                             float width, float height, float z, int light) {
        class_4588 consumer = buffers.getBuffer(class_1921.method_23578(texture));
        class_4587.class_4665 entry = pose.method_23760();
        // v=1 is placed at -y and v=0 at +y, so the top row of the texture appears at the top of
        // the quad.
        consumer.method_22918(entry.method_23761(), -width / 2.0F, -height / 2.0F, z).method_39415(-1)
                .method_22913(0.0F, 1.0F).method_22922(class_4608.field_21444).method_60803(light)
                .method_60831(entry, 0.0F, 0.0F, 1.0F);
        consumer.method_22918(entry.method_23761(), width / 2.0F, -height / 2.0F, z).method_39415(-1)
                .method_22913(1.0F, 1.0F).method_22922(class_4608.field_21444).method_60803(light)
                .method_60831(entry, 0.0F, 0.0F, 1.0F);
        consumer.method_22918(entry.method_23761(), width / 2.0F, height / 2.0F, z).method_39415(-1)
                .method_22913(1.0F, 0.0F).method_22922(class_4608.field_21444).method_60803(light)
                .method_60831(entry, 0.0F, 0.0F, 1.0F);
        consumer.method_22918(entry.method_23761(), -width / 2.0F, height / 2.0F, z).method_39415(-1)
                .method_22913(0.0F, 0.0F).method_22922(class_4608.field_21444).method_60803(light)
                .method_60831(entry, 0.0F, 0.0F, 1.0F);
    }
}

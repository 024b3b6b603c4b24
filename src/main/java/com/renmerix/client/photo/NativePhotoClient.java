/*
 * Hooks the photo feature into the client: a receiver that opens the edit screen for a photo
 * entity, a renderer for placed photo entities, a built-in renderer for printed photo items, and a
 * use-item hook that opens a preview. registerClient should run once during client setup, because
 * each registration is global and a second call would add duplicate handlers.
 */
package com.renmerix.client.photo;

import com.renmerix.network.PhotoEditPayload;
import com.renmerix.photo.NativePhotoContent;
import com.renmerix.photo.PaperPhotoEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class NativePhotoClient {
    private NativePhotoClient() {}

    public static void registerClient() {
        // Action -1 asks the client to open the editor for the given photo entity.
        ClientPlayNetworking.registerGlobalReceiver(PhotoEditPayload.TYPE, (payload, context) -> context.client().execute(() -> {
            if (payload.action() == -1 && context.client().field_1687 != null) {
                // The entity is looked up by id in the loaded world. If it is missing or is not a
                // paper photo, nothing opens.
                class_1297 entity = context.client().field_1687.method_8469(payload.entityId());
                if (entity instanceof PaperPhotoEntity photo) {
                    context.client().method_1507(new PhotoPaperEditScreen(photo));
                }
            }
        }));

        EntityRendererRegistry.register(NativePhotoContent.PAPER_PHOTO, PaperPhotoRenderer::new);
        BuiltinItemRendererRegistry.INSTANCE.register(NativePhotoContent.PRINTED_PHOTO,
                (stack, mode, poseStack, buffers, light, overlay) -> {
                    // The paper size keeps the image's aspect ratio, with the longer side always
                    // 0.96. For example, a 1600×900 image gives a width of 0.08 + 0.88·1 = 0.96
                    // and a height of 0.08 + 0.88·0.5625 = 0.575, and the 0.04 border leaves a
                    // white margin around the picture.
                    int iw = NativePhotoContent.imageWidth(stack);
                    int ih = NativePhotoContent.imageHeight(stack);
                    float maxSide = Math.max(iw, ih);
                    poseStack.method_22903();
                    // This centres the quads, which are drawn around the origin, inside the item's
                    // unit cube.
                    poseStack.method_22904(0.5, 0.5, 0.5);
                    PhotoPaperRenderer.render(stack, (0.08F + 0.88F * iw / maxSide),
                            (0.08F + 0.88F * ih / maxSide), 0.04F, poseStack, buffers, light);
                    poseStack.method_22909();
                });
        UseItemCallback.EVENT.register((player, level, hand) -> {
            class_1799 stack = player.method_5998(hand);
            // The hook only acts on the client-side level, and only for a printed photo that
            // already carries an id. It returns a different result in every other case, so other
            // use handling goes on as normal.
            if (level.field_9236 && stack.method_31574(NativePhotoContent.PRINTED_PHOTO)
                    && NativePhotoContent.photoId(stack) != null) {
                class_310.method_1551().method_1507(new PhotoPaperPreviewScreen(stack));
                return class_1271.method_22427(stack);
            }
            return class_1271.method_22430(stack);
        });
    }
}

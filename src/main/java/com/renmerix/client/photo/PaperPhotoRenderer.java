/*
 * Draws a placed paper photo entity. It turns the pose to the entity's facing, moves the picture
 * slightly forward, and passes quad drawing to PhotoPaperRenderer with zero border, so no paper
 * backing is drawn. It then lets the base renderer run with the same light value.
 */
package com.renmerix.client.photo;

import com.renmerix.photo.PaperPhotoEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

@Environment(EnvType.CLIENT)
public final class PaperPhotoRenderer extends class_897<PaperPhotoEntity> {
    public PaperPhotoRenderer(class_5617.class_5618 context) { super(context); }

    @Override
    public void method_3936(PaperPhotoEntity entity, float yaw, float tick, class_4587 pose,
                       class_4597 buffers, int light) {
        pose.method_22903();
        // The facing's horizontal index times 90 degrees gives the turn around the vertical axis.
        // The 0.016 forward offset lifts the picture just off the surface it hangs on.
        pose.method_22907(class_7833.field_40716.rotationDegrees(-entity.method_5735().method_10161() * 90.0F));
        pose.method_22904(0.0, 0.0, 0.016);
        PhotoPaperRenderer.render(entity.photo(), entity.paperWidth(), entity.paperHeight(),
                0.0F, pose, buffers, entity.pictureGlowing() ? 0xF000F0 : light);
        pose.method_22909();
        super.method_3936(entity, yaw, tick, pose, buffers, entity.pictureGlowing() ? 0xF000F0 : light);
    }

    @Override
    public class_2960 method_3931(PaperPhotoEntity entity) { return PhotoPaperRenderer.PAPER; }
}

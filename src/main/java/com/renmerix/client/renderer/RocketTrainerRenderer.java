/*
 * Picks a model and a skin for each rocket trainer entity from its trainer() string. Before each
 * draw, the renderer sets field_4737 to either the model built in the constructor or a second one
 * built with the true flag, then delegates to the superclass. method_3931 maps the same string to
 * a texture under textures/entity/rocket/.
 */
package com.renmerix.client.renderer;

import com.renmerix.core.ModIds;
import com.renmerix.rocket.RocketTrainerEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_927;

@Environment(EnvType.CLIENT)
public final class RocketTrainerRenderer extends class_927<RocketTrainerEntity, class_591<RocketTrainerEntity>> {

    /**
     * Keeps the model given to the super constructor, so it can be put back after field_4737 has
     * been set to slim.
     */
    private final class_591<RocketTrainerEntity> classic = field_4737;
    private final class_591<RocketTrainerEntity> slim;

    public RocketTrainerRenderer(class_5617.class_5618 context) {
        super(context, new class_591<>(context.method_32167(class_5602.field_27577), false), 0.4f);
        slim = new class_591<>(context.method_32167(class_5602.field_27581), true);
    }

    @Override
    public void method_4054(RocketTrainerEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        // The field is assigned on every call, so one entity's choice never carries over to the
        // next. "arlo", "cliff", "sierra" and "jessie" get slim, and every other name gets
        // classic.
        field_4737 = entity.trainer().equals("arlo") || entity.trainer().equals("cliff")
                || entity.trainer().equals("sierra") || entity.trainer().equals("jessie") ? slim : classic;
        super.method_4054(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    @Override
    public class_2960 method_3931(RocketTrainerEntity entity) {
        // "cliff" and "sierra" reuse the "arlo" texture, and unknown names fall back to "proton",
        // so "grunt" yields textures/entity/rocket/proton.png.
        String skin = switch (entity.trainer()) {
            case "proton" -> "proton";
            case "petrel" -> "petrel";
            case "arlo", "cliff", "sierra" -> "arlo";
            case "giovanni" -> "giovanni";
            case "jessie" -> "jessie";
            case "james" -> "james";
            default -> "proton";
        };
        return ModIds.of("textures/entity/rocket/" + skin + ".png");
    }
}

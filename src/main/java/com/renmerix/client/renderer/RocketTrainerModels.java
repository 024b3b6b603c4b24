/*
 * Holds two humanoid models built once from the supplied root parts, one per arm width, and draws
 * one of them with a skin texture chosen by name. Each render call picks a model, resets its
 * shared flags and part values, pushes a stack level, offsets and flips it, draws with the given
 * light, then pops the level.
 */
package com.renmerix.client.renderer;

import com.renmerix.core.ModIds;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_630;

@Environment(EnvType.CLIENT)
final class RocketTrainerModels {
    /**
     * Both instances are reused across calls, so values written to them persist between draws.
     * That is why render resets them every time.
     */
    private final class_591<class_1309> classic;
    private final class_591<class_1309> slim;

    RocketTrainerModels(class_630 classicRoot, class_630 slimRoot) {
        this.classic = new class_591<>(classicRoot, false);
        this.slim = new class_591<>(slimRoot, true);
    }

    void render(String skin, boolean slimArms, class_4587 stack, class_4597 buffers, int light,
                float x, float y, float z, float scale) {
        class_591<class_1309> model = slimArms ? slim : classic;
        model.field_3448 = false;
        model.field_3449 = false;
        model.field_3400 = false;
        model.field_3447 = 0.0F;
        // Zeroes the same three values on each of the twelve listed parts, so that values left by
        // an earlier use of this shared model are not drawn.
        for (class_630 part : new class_630[]{
                model.field_3398, model.field_3394, model.field_3391, model.field_3483,
                model.field_27433, model.field_3401, model.field_3484, model.field_3486,
                model.field_3397, model.field_3392, model.field_3482, model.field_3479
        }) {
            part.field_3654 = 0.0F;
            part.field_3675 = 0.0F;
            part.field_3674 = 0.0F;
        }

        // The skin name becomes part of the path. For example, "grunt" gives
        // "textures/entity/rocket/grunt.png", resolved through ModIds.of.
        class_2960 texture = ModIds.of("textures/entity/rocket/" + skin + ".png");
        stack.method_22903();
        stack.method_46416(x, y + 1.5F * scale, z);
        // The offset first lifts the origin by 1.5 × scale, which is 1.5 blocks at scale 1. The
        // negative x and y then flip the model's y-down layout upright, at the given size.
        stack.method_22905(-scale, -scale, scale);
        model.method_60879(stack, buffers.getBuffer(class_1921.method_23578(texture)), light, class_4608.field_21444);
        stack.method_22909();
    }
}

/*
 * Draws the rocket balloon entity on the client. Its state selects one animation clip and a local
 * time for it, and the shared "rocket_balloon" structure model is sampled at that time and drawn
 * turned by the entity's yaw. While the balloon is airborne or leaving, two trainer figures are
 * drawn inside the model's basket bone using that bone's attachment transform.
 */
package com.renmerix.client.renderer;

import com.renmerix.core.ModIds;
import com.renmerix.rocket.RocketBalloonEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

/**
 * Renderer cliente del rocket_balloon: dibuja la estructura animada y, mientras el globo no ha
 * aterrizado o se retira, a los dos entrenadores en el attachment "cesta_mimbre".
 */
@Environment(EnvType.CLIENT)
public final class ApprovedRocketBalloonRenderer extends class_897<RocketBalloonEntity> {
    /**
     * Both trainer models are baked once, here, from the two model layers the context supplies.
     */
    private final RocketTrainerModels trainers;

    public ApprovedRocketBalloonRenderer(class_5617.class_5618 context) {
        super(context);
        this.trainers = new RocketTrainerModels(
                context.method_32167(class_5602.field_27577),
                context.method_32167(class_5602.field_27581));
    }

    @Override
    public class_2960 method_3931(RocketBalloonEntity balloon) {
        return ModIds.of("textures/structures/rocket_balloon/0.png");
    }

    @Override
    public void method_3936(RocketBalloonEntity balloon, float yaw, float tickDelta,
                       class_4587 matrices, class_4597 consumers, int light) {
        // Everything up to the matching pop at the end is rotated by the entity's yaw. The pop
        // comes before the super call, so whatever the base renderer draws is not rotated.
        matrices.method_22903();
        matrices.method_22907(class_7833.field_40716.rotationDegrees(balloon.method_36454()));
        // World ticks plus the partial tick, divided by 20, gives seconds; the idle clip uses this
        // so that every balloon idles in step with the world clock.
        double time = (balloon.method_37908().method_8510() + tickDelta) / 20.0;
        ApprovedStructureModel model = ApprovedStructureModel.get("rocket_balloon");
        // A balloon that is rising away always plays the departure clip. Otherwise the arrival
        // clip covers the first 80 ticks (4 seconds), and the resting clip plays after that.
        String clip = balloon.isRisingAway()
                ? "retirada"
                : balloon.field_6012 < 80 ? "llegada"
                : "reposo";
        // Each clip has its own clock. For example, at an entity age of 40 ticks with tickDelta
        // 0.5, the arrival clip is sampled at 40.5 / 20 = 2.025 s.
        double clipTime = balloon.isRisingAway()
                ? balloon.getRisingTicks() / 20.0
                : balloon.field_6012 < 80 ? (balloon.field_6012 + tickDelta) / 20.0 : time;
        float[][] pose = model.sample(clip, clipTime);
        model.render(matrices, consumers, light, pose);
        // The trainers are hidden only while the balloon is landed and not leaving.
        if (!balloon.isLanded() || balloon.isRisingAway()) {
            model.renderAtAttachment(matrices, pose, "cesta_mimbre", () -> {
                // The two figures sit 0.14 blocks to either side of the basket origin on X, 0.06
                // blocks up, and are both drawn at 0.38 scale.
                this.trainers.render("jessie", true, matrices, consumers, light, -0.14f, 0.06f, 0f, 0.38f);
                this.trainers.render("james", true, matrices, consumers, light, 0.14f, 0.06f, 0f, 0.38f);
            });
        }
        matrices.method_22909();
        super.method_3936(balloon, yaw, tickDelta, matrices, consumers, light);
    }
}

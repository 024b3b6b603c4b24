// Stand-in for Cobblemon's PosableModel: a posable Pokémon model with its profile placement; it draws nothing.
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

public class PosableModel {
    public RenderContext context = new RenderContext();
    private final Object rootPart;

    public PosableModel(Object rootPart) {
        this.rootPart = rootPart;
    }

    /** The model's root bone. */
    public Object getRootPart() {
        return rootPart;
    }

    public float getProfileScale() {
        return 1.0F;
    }

    public class_243 getProfileTranslation() {
        return new class_243(0.0, 0.0, 0.0);
    }

    public Float getProfileSummaryScale() {
        return null;
    }

    public class_243 getProfileSummaryTranslation() {
        return null;
    }

    /**
     * Ignores every argument here and poses no bones, whereas Cobblemon's model applies the
     * state's pose and animations.
     */
    public void applyAnimations(class_1297 entity, PosableState state, float limbSwing, float limbSwingAmount,
            float ageInTicks, float headYaw, float headPitch) {
    }

    public void render(RenderContext context, class_4587 stack, class_4588 buffer, int packedLight, int packedOverlay, int color) {
    }
}

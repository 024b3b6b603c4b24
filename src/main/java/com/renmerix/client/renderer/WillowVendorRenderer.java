/*
 * Draws the vendor entity with one of three models and a matching texture. Before each draw it
 * sets field_4737 to the choi model, to a slim model for the "valor" and "mystic" leaders, or to
 * the model given to the super constructor, then delegates to the superclass. method_3931 follows
 * the same priority when it picks the texture in the cobble_go_odyssey namespace.
 */
package com.renmerix.client.renderer;

import com.renmerix.shop.WillowVendorEntity;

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
public final class WillowVendorRenderer extends class_927<WillowVendorEntity, class_591<WillowVendorEntity>> {

    private final class_591<WillowVendorEntity> willowModel;
    private final class_591<WillowVendorEntity> slimLeaderModel;
    private final ChoiVendorModel choiModel;

    public WillowVendorRenderer(class_5617.class_5618 context) {
        super(context, new class_591<>(context.method_32167(class_5602.field_27577), false), 0.45f);
        // Keeps the constructor-built model so it can be put back after field_4737 has been
        // reassigned.
        this.willowModel = field_4737;
        this.slimLeaderModel = new class_591<>(context.method_32167(class_5602.field_27581), true);
        // ChoiVendorModel is built from the same layer as the default model, not from the slim
        // layer.
        this.choiModel = new ChoiVendorModel(context.method_32167(class_5602.field_27577));
    }

    @Override
    public void method_4054(
        WillowVendorEntity entity,
        float yaw,
        float tickDelta,
        class_4587 matrices,
        class_4597 vertexConsumers,
        int light
    ) {
        // hasChoiSkin is checked first, so it overrides any team leader. "instinct" is not slim,
        // so it gets the default model with the spark texture.
        field_4737 = entity.hasChoiSkin()
            ? choiModel
            : isSlimLeader(entity) ? slimLeaderModel : willowModel;
        super.method_4054(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    @Override
    public class_2960 method_3931(WillowVendorEntity entity) {
        String teamLeader = entity.teamLeader();
        // Leader names that match no case fall back to willow_vendor.png.
        String path = entity.hasChoiSkin()
            ? "textures/entity/choi_vendor.png"
            : switch (teamLeader) {
                case "valor" -> "textures/entity/leaders/candela.png";
                case "mystic" -> "textures/entity/leaders/blanche.png";
                case "instinct" -> "textures/entity/leaders/spark.png";
                default -> "textures/entity/willow_vendor.png";
            };
        return class_2960.method_60655("cobble_go_odyssey", path);
    }

    private static boolean isSlimLeader(WillowVendorEntity vendor) {
        // Calling equals on the literal means a null leader simply counts as not slim.
        return "valor".equals(vendor.teamLeader()) || "mystic".equals(vendor.teamLeader());
    }
}

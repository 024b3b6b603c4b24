// Stand-in for Minecraft's MobEntityRenderer (class_927): a mob renderer with its model and shadow size.
package net.minecraft;

public abstract class class_927<T extends class_1308, M> extends class_897<T> {
    protected M field_4737;

    public class_927(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.field_4737 = model;
        this.field_4673 = shadowRadius;
    }

    public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers,
            int light) {
        // This only calls the empty base render, so no model, leash or label is drawn as the
        // game's mob renderer would draw them.
        super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }
}

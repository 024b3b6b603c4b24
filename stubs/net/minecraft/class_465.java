// Stand-in for Minecraft's HandledScreen (class_465): a screen over a screen handler, centred by its background size.
// It implements the mod's accessor mixin ContainerScreenBounds (left and top), as the applied mixin would.
package net.minecraft;

import com.renmerix.mixin.client.ContainerScreenBounds;

public abstract class class_465<T extends class_1703> extends class_437 implements ContainerScreenBounds {
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    protected int field_25270;
    protected int field_2776;
    protected int field_2800;
    protected final T field_2797;
    protected final class_2561 field_29347;

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
        // A fixed literal here; vanilla uses the player inventory's display name.
        this.field_29347 = class_2561.method_43470("Inventory");
        this.field_25270 = field_2779 - 94;
    }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_2389(context, delta, mouseX, mouseY);
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51448().method_22903();
        context.method_51448().method_46416(field_2776, field_2800, 0.0F);
        method_2388(context, mouseX, mouseY);
        context.method_51448().method_22909();
    }

    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    @Override
    public int odyssey$left() {
        return field_2776;
    }

    @Override
    public int odyssey$top() {
        return field_2800;
    }

    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51439(field_22793, field_22785, 8, 6, 0xFF404040, false);
        context.method_51439(field_22793, field_29347, 8, field_25270, 0xFF404040, false);
    }

    /**
     * Empty here; vanilla draws the tooltip of the hovered slot.
     */
    protected void method_2380(class_332 context, int mouseX, int mouseY) {
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}

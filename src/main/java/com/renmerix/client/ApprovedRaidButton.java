/*
 * Draws a raid-styled button whose texture and label are laid out in a smaller canvas space and
 * scaled up by a fixed factor to fill the button's screen area. Each frame it picks one of four
 * texture states from the enabled flag, the hover test and whether the mouse button is held.
 */
package com.renmerix.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
final class ApprovedRaidButton extends OdysseyGuiButton {
    private final float canvasScale;

    ApprovedRaidButton(int x, int y, int width, int height, float canvasScale, String label,
            Runnable onPress) {
        super(x, y, width, height, class_2561.method_43470(label),
                button -> onPress.run(), OdysseyGuiButton.ButtonStyle.BLUE);
        this.canvasScale = canvasScale;
    }

    @Override
    public void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        class_310 client = class_310.method_1551();
        // Disabled wins over hover, and hovering only counts as pressed while the mouse button is
        // down.
        String state = !this.field_22763 ? "disabled"
                : method_25367() ? (client.field_1729.method_1608() ? "pressed" : "hover") : "normal";
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(method_46426(), method_46427(), 0.0f);
        graphics.method_51448().method_22905(canvasScale, canvasScale, 1.0f);
        // Dividing by the scale makes the drawn size fill the button after scaling; a 150-pixel
        // width at scale 1.5 draws 100 canvas units.
        int renderWidth = Math.round(method_25368() / canvasScale), renderHeight = Math.round(method_25364() / canvasScale);
        OdysseyVisualKit.drawV2(graphics, "action_raid_" + state, 0, 0, renderWidth, renderHeight);
        graphics.method_27534(client.field_1772, method_25369(), renderWidth / 2,
                (renderHeight - 8) / 2, this.field_22763 ? 0xffffffff : 0xffaaaaaa);
        graphics.method_51448().method_22909();
    }
}

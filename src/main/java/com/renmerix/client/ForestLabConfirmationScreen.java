/*
 * Shows a centred 280 by 142 confirmation dialog before entering the Guarida de Giovanni, which
 * the player can cancel or confirm with the mouse or keyboard. Confirming sends an
 * EnterForestLabPayload and closes the screen; cancelling only closes it. The render and click
 * handlers each recompute the same button rectangles from the current screen size, so a change to
 * one must be copied to the other.
 */
package com.renmerix.client;

import com.renmerix.network.EnterForestLabPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class ForestLabConfirmationScreen extends class_437 {
    private static final int DIALOG_WIDTH = 280;
    private static final int DIALOG_HEIGHT = 142;

    public ForestLabConfirmationScreen() {
        super(class_2561.method_43470("Guarida de Giovanni"));
    }

    /**
     * Returning false keeps the game running behind the dialog.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // A black fill with 0x99 alpha dims the whole screen before the dialog is drawn over it.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x99000000);

        // Integer division centres the dialog: on a 480 by 270 screen, startX is 100 and startY is
        // 64.
        int startX = (this.field_22789 - DIALOG_WIDTH) / 2;
        int startY = (this.field_22790 - DIALOG_HEIGHT) / 2;

        OdysseyVisualKit.drawV2(context, "window", startX, startY, DIALOG_WIDTH, DIALOG_HEIGHT);
        OdysseyVisualKit.drawV2(context, "title_rocket", startX + 8, startY + 8, 264, 26);
        context.method_25300(this.field_22793, "\u00a7f\u00a7lGuarida de Giovanni", startX + DIALOG_WIDTH / 2, startY + 17, 0xFFFFFF);

        OdysseyVisualKit.drawV2(context, "card_normal", startX + 12, startY + 38, 256, 58);
        context.method_25300(this.field_22793, "\u00a7f\u00bfSeguro que quieres entrar?", startX + DIALOG_WIDTH / 2, startY + 50, 0xFFFFFF);
        context.method_25300(this.field_22793, "\u00a77Si pierdes o sales, la expedici\u00f3n termina.", startX + DIALOG_WIDTH / 2, startY + 68, 0xCCCCCC);

        // Cancel button
        int cancelX = startX + 18;
        int cancelY = startY + 104;
        int cancelWidth = 110;
        int cancelHeight = 24;
        // Hover bounds are inclusive on both edges, matching the click test in method_25402.
        boolean hoverCancel = mouseX >= cancelX && mouseX <= cancelX + cancelWidth && mouseY >= cancelY && mouseY <= cancelY + cancelHeight;
        OdysseyVisualKit.drawV2(context, hoverCancel ? "card_hover" : "card_normal", cancelX, cancelY, cancelWidth, cancelHeight);
        context.method_25300(this.field_22793, hoverCancel ? "\u00a7c\u00a7lCancelar" : "\u00a77Cancelar", cancelX + cancelWidth / 2, cancelY + 8, 0xFFFFFF);

        // Enter button
        int enterX = startX + DIALOG_WIDTH - 18 - 110;
        // The enter button sits 18 pixels in from the right edge, so x runs from startX + 152 to
        // startX + 262. With startX 100 it covers 252 to 362, while cancel covers 118 to 228.
        int enterY = startY + 104;
        int enterWidth = 110;
        int enterHeight = 24;
        boolean hoverEnter = mouseX >= enterX && mouseX <= enterX + enterWidth && mouseY >= enterY && mouseY <= enterY + enterHeight;
        OdysseyVisualKit.drawV2(context, hoverEnter ? "action_max_hover" : "action_max_normal", enterX, enterY, enterWidth, enterHeight);
        context.method_25300(this.field_22793, hoverEnter ? "\u00a7a\u00a7lEntrar" : "\u00a7f\u00a7lEntrar", enterX + enterWidth / 2, enterY + 8, 0xFFFFFF);

        // The superclass render runs last, so anything it draws lands over the custom dialog.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here; other buttons, and clicks outside both rectangles, go to
        // the superclass.
        if (button == 0) {
            int startX = (this.field_22789 - DIALOG_WIDTH) / 2;
            int startY = (this.field_22790 - DIALOG_HEIGHT) / 2;

            // Cancel button check
            int cancelX = startX + 18;
            int cancelY = startY + 104;
            int cancelWidth = 110;
            int cancelHeight = 24;
            if (mouseX >= cancelX && mouseX <= cancelX + cancelWidth && mouseY >= cancelY && mouseY <= cancelY + cancelHeight) {
                playClickSound();
                this.method_25419();
                return true;
            }

            // Enter button check
            int enterX = startX + DIALOG_WIDTH - 18 - 110;
            int enterY = startY + 104;
            int enterWidth = 110;
            int enterHeight = 24;
            if (mouseX >= enterX && mouseX <= enterX + enterWidth && mouseY >= enterY && mouseY <= enterY + enterHeight) {
                playClickSound();
                // Confirming sends the payload and then closes at once; the screen does not wait
                // for any server reply.
                ClientPlayNetworking.send(new EnterForestLabPayload());
                this.method_25419();
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { // Escape
            playClickSound();
            this.method_25419();
            return true;
        }
        // Either Enter key confirms exactly like the Entrar button, with no mouse needed.
        if (keyCode == 257 || keyCode == 335) { // Enter / Return
            playClickSound();
            ClientPlayNetworking.send(new EnterForestLabPayload());
            this.method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    private void playClickSound() {
        // The sound is skipped while field_22787 is null, and the callers still close the screen.
        if (this.field_22787 != null) {
            this.field_22787.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
        }
    }
}

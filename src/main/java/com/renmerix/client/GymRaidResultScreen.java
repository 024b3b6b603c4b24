/*
 * Shows the outcome after a raid boss is defeated. It draws the boss model and messages chosen by
 * the shadow, mega and special-boss flags, and offers close and continue buttons. It uses the same
 * 512x336 fit-and-centre layout as the lobby. The sent flag makes sure the server gets exactly one
 * continue-or-decline answer, whichever button or close path ends the screen.
 */
package com.renmerix.client;

import com.renmerix.gym.RaidBossForm;
import com.renmerix.network.ContinueToCatchPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class GymRaidResultScreen extends class_437 {
    private final String species;
    private final boolean mega;
    private final boolean shadow;
    /**
     * Set the first time an answer is sent, and it is never reset.
     */
    private boolean sent;
    private float scale;
    private int left;
    private int top;

    public GymRaidResultScreen(final String species, final boolean mega, final boolean shadow) {
        super(class_2561.method_43470("Incursión completada"));
        this.species = species;
        this.mega = mega;
        this.shadow = shadow;
    }

    @Override
    protected void method_25426() {
        // The same fit rule as the lobby: never above 1, with a 16-pixel margin on each side.
        this.scale = Math.min(1.0F, Math.min((this.field_22789 - 32.0F) / 512.0F, (this.field_22790 - 32.0F) / 336.0F));
        this.left = (this.field_22789 - Math.round(512.0F * scale)) / 2;
        this.top = (this.field_22790 - Math.round(336.0F * scale)) / 2;
        action(8, 306, 100, "CERRAR", this::method_25419);
        // Shadow bosses are labelled as a rescue instead of a capture; both lead to the same
        // continue action.
        action(346, 306, 158, shadow ? "IR A RESCATAR" : "IR A CAPTURA", this::continueToCatch);
    }

    private void action(final int x, final int y, final int width, final String label, final Runnable onPress) {
        // Height is fixed at 24 logical units, e.g. round(24 × 0.71875) = 17 pixels at that scale.
        method_37063(new ApprovedRaidButton(left + Math.round(x * scale), top + Math.round(y * scale),
            Math.round(width * scale), Math.round(24.0F * scale), scale, label, onPress));
    }

    /**
     * Marks the answer as sent before closing, so the close override sees the flag and does not
     * also send a decline.
     */
    private void continueToCatch() {
        if (!sent) {
            sent = true;
            ClientPlayNetworking.send(new ContinueToCatchPayload(true));
        }
        this.method_25419();
    }

    @Override
    public void method_25419() {
        // The server gets exactly one answer: closing without continuing declines the catch.
        if (!sent) {
            // The flag is set before sending, so re-entering close cannot send a second decline.
            sent = true;
            ClientPlayNetworking.send(new ContinueToCatchPayload(false));
        }
        super.method_25419();
    }

    @Override
    public void method_25394(final class_332 graphics, final int mouseX, final int mouseY, final float delta) {
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA081420);
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(left, top, 0.0F);
        graphics.method_51448().method_22905(scale, scale, 1F);
        OdysseyVisualKit.drawV2(graphics, "window", 0, 0, 512, 336);
        OdysseyVisualKit.drawV2(graphics, "title_raid", 8, 8, 448, 36);
        final var icon = class_2960.method_60655("cobble_go_odyssey", "textures/gui/odyssey_v2/reutilizados/raid_pass.png");
        graphics.method_25293(icon, 16, 10, 32, 32, 0.0F, 0.0F, 32, 32, 32, 32);
        graphics.method_51433(field_22793, "JEFE DEBILITADO", 56, 13, 0xFFFFFFFF, false);
        graphics.method_51433(field_22793, "COBBLE ODYSSEY", 57, 31, 0xFFFFFFFF, false);
        OdysseyVisualKit.drawV2(graphics, "well", 8, 51, 178, 239);
        OdysseyVisualKit.drawV2(graphics, "card_normal", 20, 64, 154, 125);
        // Shadow takes priority over mega when choosing which model to render.
        if (shadow) {
            CobblemonModelWidgetHelper.renderShadowSlot(graphics, species, 26, 70, 142, 113);
        } else {
            CobblemonModelWidgetHelper.renderRaidSlot(graphics, species, 26, 70, 142, 113, mega);
        }
        graphics.method_51433(field_22793, "¡Debilitado!", 23, 205, 0xFFEFCC68, false);
        graphics.method_51433(field_22793, field_22793.method_27523(RaidBossForm.displayName(species), 150), 23, 259, 0xFFFFFFFF, false);
        OdysseyVisualKit.drawV2(graphics, "well", 194, 51, 310, 239);
        // The headline is chosen in order: shadow first, then mega, then a special boss, then the
        // default text.
        graphics.method_51433(field_22793, shadow ? "POKÉMON OSCURO" : mega ? "MEGA DEBILITADO"
                : RaidBossForm.isLostLore(species) ? "JEFE ESPECIAL DEBILITADO" : "ENCUENTRO DEBILITADO",
            208, 62, 0xFFEFCC68, false);
        graphics.method_51433(field_22793, "El Pokémon debilitado", 208, 93, 0xFFFFFFFF, false);
        graphics.method_51433(field_22793, shadow ? "espera en la zona de rescate." : "en la zona de captura.", 208, 109, 0xFFFFFFFF, false);
        graphics.method_51433(field_22793, shadow ? "Continúa para rescatarlo." : "Continúa para intentar capturarlo.", 208, 145, 0xFFB1C8D2, false);
        // The pop comes before the buttons are drawn, because their bounds are already in screen
        // pixels.
        graphics.method_51448().method_22909();
        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() { return false; }
}

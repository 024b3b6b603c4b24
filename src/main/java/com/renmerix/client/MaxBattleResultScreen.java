/*
 * Shows the result after a max battle as a 512 by 336 canvas scaled to fit the window, with a
 * victory sound played once. Clicks are mapped back into canvas coordinates. The left button
 * declines and the right one captures, and each sends a ContinueToCatchPayload at most once.
 * Closing the screen without a choice counts as a decline.
 */
package com.renmerix.client;

import com.renmerix.core.OdysseySounds;
import com.renmerix.network.ContinueToCatchPayload;
import com.renmerix.network.OpenMaxBattleResultPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class MaxBattleResultScreen extends class_437 {

    private final OpenMaxBattleResultPayload payload;
    /**
     * Set by the first choice, so only one ContinueToCatchPayload is sent for each screen.
     */
    private boolean sent;
    /**
     * Stops the sound from replaying when method_25426 runs again on a resize.
     */
    private boolean sounded;
    private float scale;
    private int ox;
    private int oy;

    public MaxBattleResultScreen(OpenMaxBattleResultPayload payload) {
        super(class_2561.method_43470("Resultado Combate Max"));
        this.payload = payload;
    }

    private void transform() {
        // The scale is capped at 1 and leaves an 8 px margin on each side. For a 400 by 300 window
        // it takes the smaller of 384/512 = 0.75 and 284/336 ≈ 0.845, so 0.75. That gives ox =
        // round(16 / 2) = 8 and oy = round(48 / 2) = 24.
        scale = Math.min(1, Math.min((field_22789 - 16) / 512f, (field_22790 - 16) / 336f));
        ox = Math.round((field_22789 - 512 * scale) / 2);
        oy = Math.round((field_22790 - 336 * scale) / 2);
    }

    @Override protected void method_25426() {
        transform();
        if (!sounded && field_22787 != null) {
            field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.MAX_BATTLE_VICTORY, 1));
            sounded = true;
        }
    }

    private void capture() {
        if (!sent) {
            sent = true;
            ClientPlayNetworking.send(new ContinueToCatchPayload(true));
        }
        // Since sent is already true, the close override does not decline again.
        method_25419();
    }

    private void decline() {
        if (!sent) {
            sent = true;
            ClientPlayNetworking.send(new ContinueToCatchPayload(false));
        }
        method_25419();
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float partialTick) {
        transform();
        context.method_25294(0, 0, field_22789, field_22790, 0x99000000);
        context.method_51448().method_22903();
        context.method_51448().method_46416(ox, oy, 0);
        context.method_51448().method_22905(scale, scale, 1);
        // The line mapper swaps the canvas text for the payload's premier ball count and the boss
        // species, and the boss model fills the given rectangle inset by 8 px.
        ApprovedGymCanvas.render(context, field_22793, "node_result", "NEUTRAL", "COMBATE MAX COMPLETADO",
            "COBBLE ODYSSEY", "", (c, r) -> CobblemonModelWidgetHelper.renderMaxSlot(context, payload.bossSpecies(),
            r[0] + 8, r[1] + 8, r[2] - 16, r[3] - 16, payload.isGmax()), l -> l
            .replace("Honor Balls: 10", "Premier Ball temporal x" + payload.premierBallsCount())
            .replace("Datos de ejemplo", payload.bossSpecies()), 0, 1);
        context.method_51448().method_22909();
    }

    @Override public boolean method_25402(double mx, double my, int button) {
        // This undoes transform. At scale 0.75 with ox 8, a click at mx 14 maps to lx 8, which
        // falls inside the decline range.
        int lx = (int)((mx - ox) / scale), ly = (int)((my - oy) / scale);
        if (ly >= 306 && ly <= 330) {
            if (lx >= 8 && lx <= 108) { decline(); return true; }
            if (lx >= 346 && lx <= 504) { capture(); return true; }
        }
        return super.method_25402(mx, my, button);
    }

    @Override public boolean method_25421() { return false; }
    /**
     * Any close path without a choice first sends a decline.
     */
    @Override public void method_25419() { if (!sent) decline(); super.method_25419(); }
}

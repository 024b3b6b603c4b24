/*
 * Shows a rocket encounter as a fixed 512 by 336 canvas, scaled to fit the window and centred,
 * with the shadow Pokémon model drawn into a template slot. Each render recomputes the scale and
 * offset. The click handler maps the mouse back through lx and ly into canvas coordinates to
 * hit-test its buttons. The buttons send a battle action or a team-select request to the server.
 * Once the rocket is already defeated, fleeing sends nothing and the fight button becomes a
 * rescue.
 */
package com.renmerix.client;

import com.renmerix.core.OdysseySounds;
import com.renmerix.network.OpenRocketEncounterPayload;
import com.renmerix.network.RequestOpenRaidPCPayload;
import com.renmerix.network.RocketBattleActionPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Pantalla de encuentro con el Team GO Rocket.
 * Permite huir, seleccionar equipo, o combatir / rescatar.
 */
@Environment(EnvType.CLIENT)
public final class RocketEncounterScreen extends class_437 {
    private final OpenRocketEncounterPayload data;
    /**
     * Canvas-to-screen scale and offsets. transform writes them during render, and lx and ly read
     * them on click, so clicks use the values from the last rendered frame.
     */
    private float scale;
    private int ox;
    private int oy;

    public RocketEncounterScreen(OpenRocketEncounterPayload payload) {
        super(class_2561.method_43470("Encuentro Team GO Rocket"));
        this.data = payload;
    }

    @Override
    protected void method_25426() {
        if (this.field_22787 != null) {
            this.field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.ROCKET_BALLOON, 1.0f));
        }
    }

    /**
     * Fits the canvas with a 16 px margin per side, capping the scale at 1 with a floor of 0.4.
     * For example, a 400x300 window gives scale = min(368/512, 268/336) = 0.71875, ox = 16 and oy
     * = round(29.25) = 29.
     */
    private void transform() {
        this.scale = Math.min(1.0f, Math.min((this.field_22789 - 32f) / 512f, (this.field_22790 - 32f) / 336f));
        if (this.scale < 0.4f) {
            this.scale = 0.4f;
        }
        this.ox = Math.round((this.field_22789 - 512f * this.scale) / 2f);
        this.oy = Math.round((this.field_22790 - 336f * this.scale) / 2f);
    }

    /**
     * Inverse of the render transform. With the values above, screen x 200 maps to round((200 -
     * 16) / 0.71875) = 256.
     */
    private int lx(double screenX) {
        return (int) Math.round((screenX - this.ox) / this.scale);
    }

    private int ly(double screenY) {
        return (int) Math.round((screenY - this.oy) / this.scale);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        transform();

        // Superponer fondo negro translúcido oscuro para el menú emergente
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x88081420);

        // The push and the pop at the end keep the offset and scale limited to the canvas.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(this.ox, this.oy, 0);
        graphics.method_51448().method_22905(scale, scale, 1.0f);

        // A defeated rocket switches both the template and the banner text.
        String templateId = data.alreadyDefeated() ? "rocket_defeated" : "rocket_encounter";
        String shadowLabel = data.shadowSpecies() + (data.shadowShiny() ? " §6★ SHINY" : "");

        // The text mapper swaps the template's sample strings for this encounter's species (with a
        // shiny marker), level and leader name. The slot callback insets the model 8 px from the
        // slot origin and passes the third and fourth bounds reduced by 16.
        ApprovedGymCanvas.render(
                graphics,
                this.field_22793,
                templateId,
                "ROCKET",
                data.alreadyDefeated() ? "ROCKET DERROTADO" : "TEAM GO ROCKET",
                "COBBLE ODYSSEY",
                "",
                (ctx, bounds) -> CobblemonModelWidgetHelper.renderShadowSlot(
                        graphics, data.shadowSpecies(), data.shadowShiny(),
                        bounds[0] + 8, bounds[1] + 8, bounds[2] - 16, bounds[3] - 16
                ),
                text -> text.replace("Rattata", shadowLabel)
                        .replace("Nivel 20", "Nivel " + data.pokemonLevel())
                        .replace("Recluta Rocket", data.leaderName()),
                0f, 0f
        );

        graphics.method_51448().method_22909();
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Hit areas are in canvas coordinates, so they match the drawn buttons at any scale.
        int gx = lx(mouseX);
        int gy = ly(mouseY);

        // Botón de cierre superior derecho
        if (gx >= 462 && gx < 504 && gy >= 8 && gy < 44) {
            this.method_25419();
            return true;
        }

        // Interacciones con el panel inferior
        if (gy >= 306 && gy <= 330) {
            // Botón de Huir
            if (gx >= 8 && gx <= 108) {
                // Fleeing from an already defeated rocket closes the screen without telling the
                // server.
                if (!data.alreadyDefeated()) {
                    ClientPlayNetworking.send(new RocketBattleActionPayload(data.pokestopId(), "DECLINE"));
                }
                this.method_25419();
                return true;
            }

            // Botón Central de Seleccionar Equipo
            if (!data.alreadyDefeated() && gx >= 118 && gx <= 228) {
                // Unlike the other buttons, this one leaves the screen open after sending its
                // request.
                ClientPlayNetworking.send(new RequestOpenRaidPCPayload(false));
                return true;
            }

            // Botón de Combatir o Liberar Rehén
            if (gx >= 346 && gx <= 504) {
                // The same area fights an active rocket or rescues after a defeat, each with its
                // own sound.
                String action = data.alreadyDefeated() ? "RESCUE" : "BATTLE";
                if (this.field_22787 != null) {
                    this.field_22787.method_1483().method_4873(class_1109.method_4758(
                            data.alreadyDefeated() ? OdysseySounds.UI_COMPLETE : OdysseySounds.ROCKET_BATTLE, 1.0f
                    ));
                }
                ClientPlayNetworking.send(new RocketBattleActionPayload(data.pokestopId(), action));
                this.method_25419();
                return true;
            }

            // Clicks in the bottom band that land between buttons fall through to the default
            // handling.
            return super.method_25402(mouseX, mouseY, button);
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}

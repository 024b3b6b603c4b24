/*
 * Adds raid team selection to Cobblemon's PC screen while RaidPartySelectContext reports a raid.
 * Init adds a confirm button near the top right, and each render draws one centred instruction
 * line. Pressing the button counts party slots whose Pokémon has health above zero; in max battles
 * only those CobblemonPartyAccessorImpl marks as Dynamax raid mons count. A zero count shows an
 * action-bar warning and leaves the screen open; otherwise the screen closes and the context
 * confirms.
 */
package com.renmerix.mixin.client;

import com.renmerix.client.RaidPartySelectContext;
import com.renmerix.cobblemon.CobblemonPartyAccessorImpl;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(PCGUI.class)
public abstract class PCGUIMixin extends class_437 {
    /**
     * Required only because the mixin extends class_437, which lets the inherited fields used
     * below compile; it is not called to build screens.
     */
    protected PCGUIMixin(class_2561 title) {
        super(title);
    }

    /**
     * Inyectamos el botón de confirmación justo al final de la inicialización de la interfaz de la PC (PCGUI).
     */
    @Inject(method = "method_25426", at = @At("TAIL"))
    private void onInit(CallbackInfo ci) {
        // Outside a raid the PC screen is left exactly as Cobblemon builds it.
        if (RaidPartySelectContext.isInRaid()) {
            int buttonWidth = 140;
            int buttonHeight = 22;
            // With a field_22789 of 400, the button starts at x = 400 - 140 - 12 = 248.
            int x = this.field_22789 - buttonWidth - 12; // Pegado al borde derecho con un pequeño margen
            int y = 8; // Cerca del borde superior

            class_4185 button = class_4185.method_46430(class_2561.method_43470("§a§l✔ CONFIRMAR EQUIPO"), pressed -> {
                // Validar que haya al menos 1 Pokémon válido con vida en la party
                int count = 0;
                // The party is read at press time, so team changes made in the PC before pressing
                // are counted.
                ClientParty party = CobblemonClient.INSTANCE.getStorage().getParty();
                if (party != null) {
                    // Slots 0 to 5 are read by index, and null entries are skipped.
                    for (int i = 0; i < 6; i++) {
                        Pokemon pk = party.get(i);
                        if (pk != null && pk.getCurrentHealth() > 0) {
                            // Example: in a max battle, a party of three healthy Pokémon with none
                            // marked Dynamax counts 0 and is rejected.
                            if (RaidPartySelectContext.isMaxBattle()) {
                                boolean isDyna = CobblemonPartyAccessorImpl.isDynamaxRaidMon(pk);
                                if (isDyna) {
                                    count++;
                                }
                            } else {
                                count++;
                            }
                        }
                    }
                }

                if (count == 0) {
                    // The warning needs both the client and its player to be non-null; otherwise
                    // the press does nothing visible.
                    if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                        if (RaidPartySelectContext.isMaxBattle()) {
                            // Passing true to method_7353 sends the text to the action bar rather
                            // than to chat.
                            this.field_22787.field_1724.method_7353(class_2561.method_43470("§c¡Necesitas al menos 1 Pokémon con factor Dinamax y con vida en tu equipo!"), true);
                        } else {
                            this.field_22787.field_1724.method_7353(class_2561.method_43470("§c¡Tu equipo debe tener al menos 1 Pokémon con vida para la Incursión!"), true);
                        }
                    }
                } else {
                    // Todo correcto: confirmamos y cerramos la PC
                    this.method_25419();
                    // confirmAndExit runs after method_25419 has already closed the screen.
                    RaidPartySelectContext.confirmAndExit();
                }
            }).method_46434(x, y, buttonWidth, buttonHeight).method_46431();

            // Without this registration through method_37063, the button would be neither drawn
            // nor clickable.
            this.method_37063(button);
        }
    }

    /**
     * Dibujamos las instrucciones de selección sobre la parte superior de la PC
     */
    @Inject(method = "method_25394", at = @At("TAIL"))
    private void onRender(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Drawn at TAIL so the text lies over the PC contents, centred at half of field_22789 with
        // y fixed at 10; max battles use the 0xFFFFAA colour and other raids white.
        if (RaidPartySelectContext.isInRaid()) {
            if (RaidPartySelectContext.isMaxBattle()) {
                context.method_25300(this.field_22793,
                        "§d§l[NODO DE PODER] §fAcomoda tu equipo libremente. Pulsa §a§l✔ CONFIRMAR EQUIPO §fpara volver.",
                        this.field_22789 / 2, 10, 0xFFFFAA);
            } else {
                context.method_25300(this.field_22793,
                        "§e§l[SALA DE INCURSIÓN] §fAcomoda tu equipo de 6 Pokémon y pulsa §a§l✔ CONFIRMAR EQUIPO",
                        this.field_22789 / 2, 10, 0xFFFFFF);
            }
        }
    }
}

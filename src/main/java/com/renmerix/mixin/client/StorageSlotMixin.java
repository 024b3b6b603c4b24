/*
 * After Cobblemon draws a storage slot, overlays status icons for its Pokémon based on aspects and
 * boolean flags in its persistent data. At most one reward badge is drawn, chosen in the order
 * mega raid, max battle, lore, ultra, raid. A defender shield, a power-spot icon and a shadow orb
 * are independent and can stack with it. All drawing happens inside one pushed pose translated
 * forward in z and popped at the end.
 */
package com.renmerix.mixin.client;

import com.renmerix.cobblemon.CobblemonPartyAccessorImpl;
import com.cobblemon.mod.common.client.gui.pc.StorageSlot;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(StorageSlot.class)
public abstract class StorageSlotMixin {

    /**
     * Shadowed getter of the slot; a null result means the slot is empty.
     */
    @Shadow
    public abstract Pokemon getPokemon();

    @Inject(method = "renderSlot", at = @At("TAIL"))
    private void onRenderSlot(class_332 context, int x, int y, float opacity, CallbackInfo ci) {
        Pokemon pokemon = this.getPokemon();
        // This returns before the pose push, so no pop is owed on this path.
        if (pokemon == null) return;

        StorageSlot slot = (StorageSlot) (Object) this;

        int startX = x;
        int startY = y;

        class_310 client = class_310.method_1551();

        // The flag is read only when persistent data exists; a mega raid Pokémon is never checked
        // for the max reward.
        boolean isMegaRaidMon = pokemon.getPersistentData() != null &&
                pokemon.getPersistentData().method_10577("mega_raid_reward");
        boolean isMaxBattleMon = !isMegaRaidMon && CobblemonPartyAccessorImpl.isOdysseyMaxReward(pokemon);
        // Each of these flags is true if it is present either as an aspect or as a set
        // persistent-data boolean.
        boolean isDefender = pokemon.getAspects().contains("gym_defender") ||
                (pokemon.getPersistentData() != null && pokemon.getPersistentData().method_10577("gym_defender"));
        boolean isPowerSpotCharging = pokemon.getAspects().contains("powerspot_charging") ||
                (pokemon.getPersistentData() != null && pokemon.getPersistentData().method_10577("powerspot_charging"));

        // Usamos una traslación en Z altísima para garantizar que estos íconos se pinten por encima de sprites internos y brillos
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 600.0F);

        // Example: a Pokémon flagged with both mega_raid_reward and odyssey_lore_reward shows only
        // the mega badge.
        if (isMegaRaidMon) {
            drawMegaRaidBadge(context, startX + 2, startY + 15);
        } else if (isMaxBattleMon) {
            drawBadge(context, "dynamax", startX + 1, startY + 14, 10, 16);
        } else if (pokemon.getPersistentData() != null) {
            if (pokemon.getPersistentData().method_10577("odyssey_lore_reward")) {
                drawBadge(context, "crown", startX + 1, startY + 14, 10, 16);
            } else if (pokemon.getPersistentData().method_10577("odyssey_ultra_reward")) {
                // The ultra badge reuses the raid_pass texture with a blue tint via method_51422;
                // resetting to white afterwards keeps the later icons untinted.
                context.method_51422(0.55F, 0.6F, 1.0F, 1.0F);
                drawBadge(context, "raid_pass", startX + 1, startY + 14, 10, 32);
                context.method_51422(1.0F, 1.0F, 1.0F, 1.0F);
            } else if (pokemon.getPersistentData().method_10577("odyssey_raid_reward")) {
                drawBadge(context, "raid_pass", startX + 1, startY + 14, 10, 32);
            }
        }

        // The shield sits at offset 14,14, so it can appear beside a reward badge at 1,14.
        if (isDefender) {
            drawDefenderShield(context, startX + 14, startY + 14);
        }

        if (isPowerSpotCharging) {
            // Se usa un tamaño de 10, igual que los demás íconos de recompensa.
            drawBadge(context, "power_spot", startX + 1, startY + 7, 10, 32);
        }
        boolean isShadow = pokemon.getAspects().contains("shadow");
        boolean isPurified = pokemon.getAspects().contains("purified");

        // Purified overrides shadow: only a Pokémon with the shadow aspect and without purified
        // gets the orb.
        if(isShadow && !isPurified) {
            int orbX = startX + 18;
            int orbY = startY + 1;
            int orbWidth = 6;
            int orbHeight = 6;
            int color = -7798601;
            int innerColor = -4369153;

            // Three fills build the orb: a 6x6 black square at x+18, y+1, a 4x4 coloured interior
            // one pixel inside it, and a 2x2 highlight in its top-left corner.
            context.method_25294(
                    orbX,
                    orbY,
                    orbX + orbWidth,
                    orbY + orbHeight,
                    0xFF000000
            );
            context.method_25294(
                    orbX + 1,
                    orbY + 1,
                    orbX + orbWidth - 1,
                    orbY + orbHeight - 1,
                    color
            );
            context.method_25294(
                    orbX + 1,
                    orbY + 1,
                    orbX + 3,
                    orbY + 3,
                    innerColor
            );
        }

        // Matches the single push; every path past the null check reaches this line.
        context.method_51448().method_22909();
    }

    /**
     * Draws a size-by-size square from the whole texDim-by-texDim texture starting at UV 0,0, so
     * for example a 32 px power_spot source shrinks to 10 px.
     */
    private static void drawBadge(class_332 context, String name, int drawX, int drawY, int size, int texDim) {
        net.minecraft.class_2960 tex = net.minecraft.class_2960.method_60655("cobble_go_odyssey", "textures/gui/odyssey_v2/reutilizados/" + name + ".png");
        context.method_25293(tex, drawX, drawY, size, size, 0.0F, 0.0F, texDim, texDim, texDim, texDim);
    }

    /**
     * Mega and defender icons are drawn at a fixed 8 px from 32 px textures under the
     * textures/gui/icons path, not the reused badge folder.
     */
    private static void drawMegaRaidBadge(class_332 context, int drawX, int drawY) {
        net.minecraft.class_2960 tex = net.minecraft.class_2960.method_60655("cobble_go_odyssey", "textures/gui/icons/mega_evolution_badge.png");
        context.method_25293(tex, drawX, drawY, 8, 8, 0.0F, 0.0F, 32, 32, 32, 32);
    }

    private static void drawDefenderShield(class_332 context, int drawX, int drawY) {
        net.minecraft.class_2960 tex = net.minecraft.class_2960.method_60655("cobble_go_odyssey", "textures/gui/icons/gym_defender_shield.png");
        context.method_25293(tex, drawX, drawY, 8, 8, 0.0F, 0.0F, 32, 32, 32, 32);
    }
}

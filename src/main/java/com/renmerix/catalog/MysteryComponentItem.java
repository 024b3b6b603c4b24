/*
 * Item that, when used in the air with at least six in the stack, trades six of them for one
 * Rocket radar item, with sounds, particles and an action-bar message. With fewer than six it only
 * reports the count out of six. The tooltip explains the six-to-one recipe.
 */
package com.renmerix.catalog;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class MysteryComponentItem extends class_1792 {
    public MysteryComponentItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // Server only; the client returns the stack unchanged.
        if (level.method_8608()) {
            return class_1271.method_22427(stack);
        }
        if (player instanceof class_3222 serverPlayer) {
            int count = stack.method_7947();
            // One radar per use: a stack of 14 yields one radar and keeps 8.
            if (count >= 6) {
                class_1799 radar = new class_1799(OdysseyItems.ROCKET_RADAR);
                // If the inventory is full, the radar is dropped at the player instead. It is stored
                // before the components are taken, so it never goes into the hand slot they empty.
                if (!player.method_31548().method_7394(radar)) {
                    player.method_7328(radar, false);
                }
                stack.method_7934(6);

                // Sounds and particles
                level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14559, class_3419.field_15248, 1.0f, 1.2f);
                level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_26980, class_3419.field_15248, 1.0f, 1.6f);

                if (level instanceof class_3218 serverLevel) {
                    // Twenty particles one block above the player's feet, spread 0.4 on each axis.
                    serverLevel.method_14199(class_2398.field_11215, player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 20, 0.4, 0.4, 0.4, 0.5);
                }

                serverPlayer.method_7353(class_2561.method_43470("§5[Síntesis] §a¡6 Componentes Misteriosos ensamblados en 1 Radar Rocket!"), true);
                return class_1271.method_22428(stack);
            } else {
                // Below six nothing is consumed, and the message shows the count, e.g. 4/6.
                level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14701, class_3419.field_15248, 0.8f, 1.2f);
                serverPlayer.method_7353(class_2561.method_43470("§5[Componentes Misteriosos] §fTienes §e" + count + "§7/§e6§f. Reúne 6 para forjar un Radar Rocket."), true);
                return class_1271.method_22428(stack);
            }
        }
        // Reached only on a server-side level when the player is not a server player.
        return class_1271.method_22430(stack);
    }

    /**
     * Adds three descriptive lines before the base item's tooltip.
     */
    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltipComponents, class_1836 tooltipFlag) {
        tooltipComponents.add(class_2561.method_43470("§dComponente Misterioso Rocket"));
        tooltipComponents.add(class_2561.method_43470("§7Fragmento tecnológico arrojado por Reclutas."));
        tooltipComponents.add(class_2561.method_43470("§6▶ Clic derecho con 6: §fEnsamblar en Radar Rocket"));
        super.method_7851(stack, context, tooltipComponents, tooltipFlag);
    }
}

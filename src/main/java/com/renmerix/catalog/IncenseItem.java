/*
 * Handles the incense item. On the server, using it starts the player's incense through the
 * incense service, plays two sounds, tells the player how many minutes it lasts and consumes one
 * item. The tooltip repeats that duration.
 */
package com.renmerix.catalog;

import com.renmerix.core.IncenseService;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class IncenseItem extends class_1792 {
    public IncenseItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // Only a server-side player triggers activation, so client calls and other player types
        // just return the stack unchanged.
        if (!level.method_8608() && player instanceof class_3222 sp) {
            IncenseService.activateIncense(sp);
            level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_17483, class_3419.field_15248, 1.0F, 1.0F);
            level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_26980, class_3419.field_15248, 1.0F, 1.4F);

            // The minutes come from the service, so the message and the tooltip follow whatever
            // duration it reports.
            player.method_43496(class_2561.method_43470("§d✨ ¡Has encendido un Incienso de Aventura! Atraerá Pokémon salvajes a tu paso durante " + IncenseService.durationMinutes() + " minutos."));
            // One item is spent per activation, and the shrunk stack is returned as the result.
            stack.method_7934(1);
            return class_1271.method_22428(stack);
        }
        return class_1271.method_22427(stack);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltipComponents, class_1836 tooltipFlag) {
        tooltipComponents.add(class_2561.method_43470("§d§lIncienso de Aventura"));
        tooltipComponents.add(class_2561.method_43470("§7Fragancia aromática para exploradores."));
        tooltipComponents.add(class_2561.method_43470("§a✦ Efecto: §fAtrae Pokémon salvajes hacia ti por " + IncenseService.durationMinutes() + " min."));
        tooltipComponents.add(class_2561.method_43470("§6▶ Clic derecho: §fActivar incienso personal"));
        super.method_7851(stack, context, tooltipComponents, tooltipFlag);
    }
}

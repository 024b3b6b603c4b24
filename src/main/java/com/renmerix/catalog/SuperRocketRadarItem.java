/*
 * On right-click, the server sends the holder a payload that opens the expedition confirmation
 * screen on their client. The item itself is not consumed or changed here, so any use or cost has
 * to be handled after the player confirms.
 */
package com.renmerix.catalog;

import com.renmerix.network.OpenForestLabConfirmationPayload;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class SuperRocketRadarItem extends class_1792 {
    public SuperRocketRadarItem(class_1792.class_1793 properties) { super(properties); }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // The client returns early, so only the server sends the payload.
        if (level.method_8608()) {
            return class_1271.method_22427(stack);
        }

        if (player instanceof class_3222 serverPlayer) {
            // The returned stack is unchanged; the payload only asks the client to show the
            // confirmation.
            ServerPlayNetworking.send(serverPlayer, new OpenForestLabConfirmationPayload());
            return class_1271.method_22428(stack);
        }
        return class_1271.method_22430(stack);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltipComponents, class_1836 tooltipFlag) {
        tooltipComponents.add(class_2561.method_43470("§5§lSuper Radar Rocket"));
        tooltipComponents.add(class_2561.method_43470("§7Abre la Guarida de Giovanni: cinco retos y un jefe final."));
        tooltipComponents.add(class_2561.method_43470("§6▶ Clic derecho: §fAbrir confirmación de expedición"));
    }
}

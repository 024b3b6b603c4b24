/*
 * Handles both incubator items. Using one finds the first dormant egg in the inventory and passes
 * it, with the held stack as the incubator, to the incubation start. The tooltip shows the item's
 * kind, its remaining uses and its effects.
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
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public class EggIncubatorItem extends class_1792 {
    public EggIncubatorItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // On the client side it returns at once without acting, so incubation only runs where the
        // level is not client-side.
        if (level.method_8608()) {
            return class_1271.method_22427(stack);
        }

        // Only the first dormant egg in slot order is used, and with none the player gets a
        // message and the use fails.
        int eggSlot = -1;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            if (player.method_31548().method_5438(i).method_31574(OdysseyItems.DORMANT_EGG)) {
                eggSlot = i;
                break;
            }
        }
        if (eggSlot == -1) {
            player.method_43496(class_2561.method_43470(
                    "§cNo tienes ningún Huevo Pokémon en tu inventario para incubar. Puedes obtener huevos girando Poképaradas."));
            return class_1271.method_22431(stack);
        }
        if (!EggIncubation.start(player, player.method_31548().method_5438(eggSlot), stack)) {
            return class_1271.method_22431(stack);
        }
        // The hand is read again because start may have shrunk, split or consumed the held
        // incubator.
        return class_1271.method_22428(player.method_5998(hand));
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltipComponents, class_1836 tooltipFlag) {
        // The kind comes from comparing this item with the registered super incubator, since both
        // incubators share this class.
        boolean superIncubator = this == OdysseyItems.SUPER_EGG_INCUBATOR;
        tooltipComponents.add(class_2561.method_43470(superIncubator
                ? "§d§lSuperincubadora"
                : "§e§lIncubadora de Huevos"));
        class_2487 tag = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        // A zero or missing count is shown as 3/3, the same as a fresh incubator.
        int remaining = tag.method_10550("UsesRemaining");
        tooltipComponents.add(class_2561.method_43470("§7Usos restantes: §f" + (remaining > 0 ? remaining : 3) + "/3"));
        if (superIncubator) {
            tooltipComponents.add(class_2561.method_43470("§7Distancia requerida: §f2/3"));
        }
        tooltipComponents.add(class_2561.method_43470("§b✦ Team Mystic: §fIncubación un 33% más rápida."));
        tooltipComponents.add(class_2561.method_43470("§6▶ Clic derecho: §fIncubar Huevo del inventario"));
        super.method_7851(stack, context, tooltipComponents, tooltipFlag);
    }
}

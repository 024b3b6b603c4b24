/*
 * Shows a dormant Pokémon egg whose name and tooltip give its km read from custom data after
 * EggTypes.normalize. Using it on the server hands the stack to EggIncubation.start: a false
 * result fails the use, and a true one succeeds with whatever stack is then in the hand.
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

public class DormantEggItem extends class_1792 {

    public DormantEggItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        class_9279 data = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
        class_2487 tag = data.method_57461();
        return class_2561.method_43470("Huevo Pokémon · " + EggTypes.normalize(tag.method_10550("EggKm")) + " km");
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // The client only passes, and incubation starts solely on the server.
        if (level.method_8608()) return class_1271.method_22427(stack);
        if (!EggIncubation.start(player, stack)) return class_1271.method_22431(stack);
        // The hand is read again because EggIncubation.start may have changed or replaced the
        // stack held there.
        return class_1271.method_22428(player.method_5998(hand));
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltipComponents, class_1836 tooltipFlag) {
        tooltipComponents.add(class_2561.method_43470("§eHuevo Pokémon"));
        class_9279 data = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
        class_2487 tag = data.method_57461();
        tooltipComponents.add(class_2561.method_43470("§7Distancia: §f" + EggTypes.normalize(tag.method_10550("EggKm")) + " km"));
        tooltipComponents.add(class_2561.method_43470("§6▶ Clic derecho: §fUsar incubadora infinita"));
        super.method_7851(stack, context, tooltipComponents, tooltipFlag);
    }
}

/*
 * Turns three held components into one radar item on right-click, run only on the server. With
 * fewer than three, the player gets a count of what they hold instead. Sounds, particles and an
 * action-bar message confirm either outcome, and the tooltip explains the recipe.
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

public final class SuperMysteryComponentItem extends class_1792 {
    public SuperMysteryComponentItem(class_1792.class_1793 properties) { super(properties); }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // The client returns at once with the stack unchanged, so crafting, consumption and
        // feedback all happen only once, on the server.
        if (level.method_8608()) return class_1271.method_22427(stack);
        if (player instanceof class_3222 serverPlayer) {
            int count = stack.method_7947();
            // The count is read before any shrink, and only one radar is made per use. For
            // example, a stack of 5 becomes 2 after one use, and a second use then reports 2/3.
            if (count >= 3) {
                // Craft 1 radar rocket and consume 3 components
                class_1799 radar = new class_1799(OdysseyItems.SUPER_ROCKET_RADAR);
                // If the radar does not fit in the inventory, it is dropped at the player instead
                // of being lost. It is stored before the components are taken, so it never goes
                // into the hand slot they empty.
                if (!player.method_31548().method_7394(radar)) {
                    player.method_7328(radar, false);
                }
                // Taking three from the held stack is what spends the components. The radar was
                // already placed or dropped above.
                stack.method_7934(3);
                
                // Passing a null player makes the sound play for everyone nearby, including the
                // user.
                level.method_43128((class_1657) null, player.method_23317(), player.method_23318(), player.method_23321(),
                        class_3417.field_14559, class_3419.field_15248, 1.0F, 1.2F);
                level.method_43128((class_1657) null, player.method_23317(), player.method_23318(), player.method_23321(),
                        class_3417.field_26980, class_3419.field_15248, 1.0F, 1.6F);
                if (level instanceof class_3218 sl) {
                    sl.method_14199(class_2398.field_11215, player.method_23317(), player.method_23318() + 1, player.method_23321(),
                            20, 0.4D, 0.4D, 0.4D, 0.5D);
                }
                
                // The true flag shows the message on the action bar rather than in chat.
                serverPlayer.method_7353(class_2561.method_43470(
                        "§5[Síntesis Avanzada] §a¡3 Super Componentes ensamblados en 1 Super Radar Rocket!"), true);
                return class_1271.method_22428(stack);
            } else {
                // Below three, nothing is consumed. The player only hears a sound and sees their
                // current count against the three needed.
                level.method_43128((class_1657) null, player.method_23317(), player.method_23318(), player.method_23321(),
                        class_3417.field_14701, class_3419.field_15248, 0.8F, 1.2F);
                serverPlayer.method_7353(class_2561.method_43470(
                        "§5[Super Componentes] §fTienes §e" + count + "§7/§e3§f. Reúne 3 para forjar un Super Radar Rocket."), true);
                return class_1271.method_22428(stack);
            }
        }
        // Server-side players that are not of the server player type get the plain result with no
        // action.
        return class_1271.method_22430(stack);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltipComponents, class_1836 tooltipFlag) {
        // Custom lines come first, then any lines the base item adds.
        tooltipComponents.add(class_2561.method_43470("§5§lSuper Componente Misterioso"));
        tooltipComponents.add(class_2561.method_43470("§7Chip cuántico de alta frecuencia dejado por Líderes Rocket."));
        tooltipComponents.add(class_2561.method_43470("§6▶ Clic derecho con 3: §fEnsamblar en Super Radar Rocket"));
        super.method_7851(stack, context, tooltipComponents, tooltipFlag);
    }
}

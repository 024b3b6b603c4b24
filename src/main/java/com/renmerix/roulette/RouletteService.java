/*
 * Spends one roulette ticket and grants one weighted random reward. It scans the player's
 * inventory for the first ticket stack and shrinks it by one. Without a ticket it sends an error
 * message and returns false without rolling. With one, it rolls, builds the reward stack and gives
 * it to the player, then plays a sound and announces the reward name.
 */
package com.renmerix.roulette;

import com.renmerix.catalog.OdysseyItems;

import java.util.Random;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class RouletteService {
    private static final Random RANDOM = new Random();

    public static boolean spinRoulette(class_3222 player) {
        // Find and consume one ticket from the player's inventory
        boolean hasTicket = false;
        // The loop stops at the first slot holding a ticket, so only one ticket is consumed per
        // spin. The ticket is spent before the roll, so nothing after this point gives it back.
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_7909() == OdysseyItems.ROULETTE_TICKET) {
                stack.method_7934(1);
                hasTicket = true;
                break;
            }
        }

        if (!hasTicket) {
            player.method_43496(class_2561.method_43470("§cNo tienes un Ticket de Ruleta."));
            return false;
        }

        // The roll lies in [0, 1) and is checked against cumulative thresholds, so each band's
        // width is its chance. For example, 0.03 fails < 0.01 but passes < 0.05, which gives 3
        // raid passes.
        double roll = RANDOM.nextDouble();
        class_1799 reward;
        String rewardName;

        if (roll < 0.01) { // 1%
            reward = new class_1799(OdysseyItems.SUPER_ROCKET_RADAR);
            rewardName = "§5Super Radar Rocket";
        } else if (roll < 0.05) { // 4%
            reward = new class_1799(OdysseyItems.RAID_PASS, 3);
            rewardName = "§d3x Pases de Incursión";
        } else if (roll < 0.20) { // 15%
            reward = new class_1799(OdysseyItems.MYSTERY_COMPONENT, 5);
            rewardName = "§e5x Componentes Misteriosos";
        } else if (roll < 0.50) { // 30%
            reward = new class_1799(class_1802.field_8477, 2); // Diamantes
            rewardName = "§b2x Diamantes";
        } else { // 50%
            reward = new class_1799(class_1802.field_8397, 10); // Pepitas de Oro
            rewardName = "§610x Pepitas de Oro";
        }

        // When inserting into the inventory returns false, the stack is passed to method_7328
        // instead, so a full inventory still results in a reward call.
        if (!player.method_31548().method_7394(reward)) {
            player.method_7328(reward, false);
        }
        player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14709, class_3419.field_15248, 1.0F, 1.0F);
        player.method_43496(class_2561.method_43470("§a¡La ruleta ha girado! Has ganado: " + rewardName));
        
        return true;
    }
}

/*
 * Performs one roulette spin for a server player. It checks the block entity and the ticket, takes
 * eight PRIZES in shuffled order and picks one of them as the winner. The winner's capsule, its
 * index and the eight shown entries go to the roulette's startSpin. The ticket is shrunk only
 * after every check has passed, so any early false return leaves it untouched.
 */
package com.renmerix.catalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

public final class RouletteService {
    private RouletteService() {}

    public static boolean spin(class_3222 player, class_1799 ticket, class_2586 blockEntity) {
        if (!(blockEntity instanceof OdysseyRouletteBlockEntity roulette) || ticket.method_7960() || !ticket.method_31574(OdysseyItems.ROULETTE_TICKET)) {
            return false;
        }
        // A wheel already in motion rejects the spin before any random draw.
        if (roulette.isSpinning()) {
            player.method_7353(class_2561.method_43470("§eLa ruleta ya está girando."), true);
            return false;
        }
        ArrayList<RouletteTicketItem.PrizeCandidate> shown = new ArrayList<>(RouletteTicketItem.PRIZES);
        // The shuffle is seeded from a long drawn from the player's random source.
        Collections.shuffle(shown, new Random(player.method_59922().method_43055()));
        // Needs at least eight PRIZES; the copy gives the wheel a list of its own, apart from the
        // sublist view.
        shown = new ArrayList<>(shown.subList(0, 8));
        // The index from 0 to 7 points into shown and is passed to startSpin, so the wheel lands
        // on the winner.
        int index = player.method_59922().method_43048(8);
        RouletteTicketItem.PrizeCandidate prize = shown.get(index);
        class_2960 prizeId = class_2960.method_12829(prize.id());
        if (prizeId == null || !class_7923.field_41178.method_10250(prizeId)) {
            player.method_43496(class_2561.method_43470("§cLa Poké Ball de este premio no está registrada; no se consumió el boleto."));
            return false;
        }
        class_1792 item = class_7923.field_41178.method_10223(prizeId);
        if (item == null || item == class_1802.field_8162) {
            player.method_43496(class_2561.method_43470("§cLa Poké Ball de este premio no está disponible; no se consumió el boleto."));
            return false;
        }
        int count = prize.minCount() + player.method_59922().method_43048(prize.maxCount() - prize.minCount() + 1);
        class_1799 reward = RewardCapsuleItem.forBall(prize.id());
        // Fails without using the ticket when no capsule was registered for this ball.
        if (reward.method_7960()) return false;
        ticket.method_7934(1);
        roulette.startSpin(index, player, reward, shown);
        player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15195, class_3419.field_15245, 0.8F, 1.2F);
        return true;
    }
}

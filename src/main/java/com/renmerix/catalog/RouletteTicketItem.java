/*
 * Roulette ticket item that works only when clicked on a roulette block; using it in the air just
 * sends a hint. PRIZES lists the cobblemon ball ids that the roulette shows and that
 * RewardCapsuleItem makes capsules for. On a block click, the clicked position is passed through
 * StructureCells.anchor, and if the block entity there is a roulette, the spin is handed to
 * RouletteService.
 */
package com.renmerix.catalog;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class RouletteTicketItem extends class_1792 {
    /**
     * Each name becomes a candidate with count 1 to 1. For example, "master_ball" gives the id
     * "cobblemon:master_ball" with the display name "master ball". The list order is also the
     * order in which capsules are registered.
     */
    public static final List<PrizeCandidate> PRIZES = Stream.of("ancient_azure_ball", "ancient_citrine_ball", "ancient_feather_ball", "ancient_gigaton_ball", "ancient_great_ball", "ancient_heavy_ball", "ancient_ivory_ball", "ancient_jet_ball", "ancient_leaden_ball", "ancient_origin_ball", "ancient_poke_ball", "ancient_roseate_ball", "ancient_slate_ball", "ancient_ultra_ball", "ancient_verdant_ball", "ancient_wing_ball", "azure_ball", "beast_ball", "cherish_ball", "citrine_ball", "dive_ball", "dream_ball", "dusk_ball", "fast_ball", "friend_ball", "great_ball", "heal_ball", "heavy_ball", "level_ball", "love_ball", "lure_ball", "luxury_ball", "master_ball", "moon_ball", "nest_ball", "net_ball", "park_ball", "poke_ball", "premier_ball", "quick_ball", "repeat_ball", "roseate_ball", "safari_ball", "slate_ball", "sport_ball", "timer_ball", "ultra_ball", "verdant_ball")
            .map(name -> new PrizeCandidate("cobblemon:" + name, 1, 1, name.replace('_', ' '))).toList();

    public RouletteTicketItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // The client returns at once, and only the server sends the hint.
        if (level.method_8608()) {
            return class_1271.method_22427(stack);
        }
        if (player instanceof class_3222 serverPlayer) {
            serverPlayer.method_7353(class_2561.method_43470("§eUsa este boleto sobre una Poké Ruleta."), true);
            return class_1271.method_22430(stack);
        }
        return class_1271.method_22430(stack);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        // The client answers without checking the block, and the server decides whether the spin
        // happens.
        if (context.method_8045().method_8608()) {
            return class_1269.field_5812;
        } else if (context.method_8036() instanceof class_3222 player && context.method_8045().method_8321(StructureCells.anchor(context.method_8045(), context.method_8037())) instanceof OdysseyRouletteBlockEntity roulette) {
            // A spin that was accepted reports a consumed use; a rejected spin, with the ticket
            // kept, reports a failure.
            return RouletteService.spin(player, context.method_8041(), roulette) ? class_1269.field_21466 : class_1269.field_5814;
        } else {
            // Anything other than a server player clicking a roulette passes, so the click does
            // nothing here.
            return class_1269.field_5811;
        }
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltipComponents, class_1836 tooltipFlag) {
        tooltipComponents.add(class_2561.method_43470("§6§lBoleto de Ruleta"));
        tooltipComponents.add(class_2561.method_43470("§7Ticket de feria para la Poké Ruleta Odyssey."));
        tooltipComponents.add(class_2561.method_43470("§a✦ Premio: §fcualquier cosa del modpack, ¡hasta un huevo Pokémon!"));
        tooltipComponents.add(class_2561.method_43470("§6▶ Uso: §fClic derecho sobre una Poké Ruleta"));
        // The parent tooltip lines are added after the ticket's own lines.
        super.method_7851(stack, context, tooltipComponents, tooltipFlag);
    }

    public record PrizeCandidate(String id, int minCount, int maxCount, String displayName) {}
}

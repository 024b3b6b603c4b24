/*
 * Defines one stackable capsule item per roulette prize ball. Each capsule is registered under a
 * "reward_" id and indexed by its bare ball name, so the roulette can hand out the matching
 * capsule. Using a capsule on the server checks its cooldown, reads the ball's table from
 * RewardCapsuleConfig and validates it, draws one entry with a random double, and builds the
 * prize. The prize goes into the inventory in pieces no larger than the item's max stack size, and
 * whatever does not fit is dropped. ITEMS is filled by registerAll, which must run before forBall
 * can find anything, and the tables load when the server starts.
 */
package com.renmerix.catalog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

/**
 * One capsule item per roulette prize ball; opening it rolls a reward from that ball's table in
 * RewardCapsuleConfig.
 */
public final class RewardCapsuleItem extends class_1792 {
    /**
     * Keyed by the ball id without its "cobblemon:" prefix, such as "poke_ball". LinkedHashMap
     * keeps the registration order, which follows RouletteTicketItem.PRIZES.
     */
    public static final Map<String, RewardCapsuleItem> ITEMS = new LinkedHashMap<>();
    /**
     * Bare ball name, used both to fetch the reward table and to find the cobblemon item whose
     * name the capsule shows.
     */
    public final String ball;

    private RewardCapsuleItem(String ball) {
        super(new class_1792.class_1793().method_7889(64));
        this.ball = ball;
    }

    public static void registerAll() {
        for (RouletteTicketItem.PrizeCandidate prize : RouletteTicketItem.PRIZES) {
            // Cuts off exactly the length of "cobblemon:", which every PRIZES id starts with. For
            // example, "cobblemon:master_ball" becomes "master_ball" and is registered as
            // cobble_go_odyssey:reward_master_ball.
            String name = prize.id().substring("cobblemon:".length());
            RewardCapsuleItem item = new RewardCapsuleItem(name);
            class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("cobble_go_odyssey", "reward_" + name), item);
            ITEMS.put(name, item);
            OdysseyCatalog.register(item);
        }
        // Tables are read once the server has started, not at registration time; each call of
        // registerAll adds another listener.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> RewardCapsuleConfig.load());
    }

    /**
     * Because replace is used, ids with or without the prefix both resolve. An unknown ball gives
     * the empty stack, which RouletteService treats as a failed spin.
     */
    public static class_1799 forBall(String id) {
        String name = id.replace("cobblemon:", "");
        RewardCapsuleItem item = ITEMS.get(name);
        return item == null ? class_1799.field_8037 : new class_1799(item);
    }

    /**
     * Looks up the cobblemon ball with the same name; in this class it only supplies the display
     * name.
     */
    public class_1799 visual() { return new class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", ball))); }

    /**
     * Besides RewardCapsuleConfig.valid, every entry id must parse, be registered and not resolve
     * to class_1802.field_8162. A single bad entry rejects the whole table.
     */
    public static boolean validTable(List<RewardCapsuleConfig.Entry> table) {
        boolean valid = RewardCapsuleConfig.valid(table);
        if (valid) for (RewardCapsuleConfig.Entry entry : table) {
            class_2960 id = class_2960.method_12829(entry.item());
            if (id == null || !class_7923.field_41178.method_10250(id) || class_7923.field_41178.method_10223(id) == class_1802.field_8162) return false;
        }
        return valid;
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        // The name is a translation key with the ball's own name as its argument, so each capsule
        // is named after its ball.
        return class_2561.method_43469("item.cobble_go_odyssey.reward_capsule", visual().method_7964());
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // The client side returns without rolling, and only the server picks and gives the prize.
        if (level.method_8608()) return class_1271.method_22428(stack);
        if (player instanceof class_3222 serverPlayer) {
            // While the cooldown runs, the use fails and the capsule is kept.
            if (serverPlayer.method_7357().method_7904(this)) return class_1271.method_22431(stack);
                List<RewardCapsuleConfig.Entry> table = RewardCapsuleConfig.table(ball);
                // Without a valid table for this ball, openings stay disabled and the capsule is kept.
                if (!validTable(table)) {
                    serverPlayer.method_7353(class_2561.method_43471("message.cobble_go_odyssey.capsule_disabled"), true);
                    return class_1271.method_22431(stack);
                }
                // The random double from the player's random source picks the entry within the
                // table.
                RewardCapsuleConfig.Entry entry = RewardCapsuleConfig.select(table, serverPlayer.method_59922().method_43058());
                class_1799 prize = RoulettePrizePool.stack(entry.item(), entry.min(), entry.max(), serverPlayer.method_59922());
                // A dormant egg prize is replaced by a freshly created egg whose distance is
                // picked uniformly from EggTypes.DISTANCES.
                if (prize.method_31574(OdysseyItems.DORMANT_EGG)) prize = EggIncubation.createEgg(EggTypes.DISTANCES[serverPlayer.method_59922().method_43048(EggTypes.DISTANCES.length)]);
                // Count and item are read after the egg swap, so the message reports what was
                // actually given.
                int count = prize.method_7947();
                class_1792 reward = prize.method_7909();
                // The 10-tick cooldown blocks rapid reopening.
                serverPlayer.method_7357().method_7906(this, 10);
                // Hand the prize out in stacks no larger than the item's max stack size; drop what doesn't fit
                for (int remaining = count; remaining > 0; ) {
                    // For example, a count of 150 with a max stack size of 64 gives pieces of 64,
                    // 64 and 22.
                    int n = Math.min(remaining, reward.method_7882());
                    remaining -= n;
                    class_1799 part = prize.method_46651(n);
                    if (!serverPlayer.method_31548().method_7394(part)) {
                        // Only pieces that fail to enter the inventory are dropped, and a dropped
                        // entity is tied to the player's UUID.
                        class_1542 dropped = serverPlayer.method_7328(part, false);
                        if (dropped != null) {
                            dropped.method_48349(serverPlayer.method_5667());
                            dropped.method_6975();
                        }
                    }
                }
                // One capsule is consumed after the prize is given, so the prize never lands in the
                // hand slot that an emptied stack is cleared from.
                stack.method_7934(1);
                // Pushes the changed inventory and hand stack to the player's open container.
                serverPlayer.field_7512.method_7623();
                serverPlayer.method_7353(class_2561.method_43469("message.cobble_go_odyssey.capsule_opened", count, new class_1799(reward).method_7964()), true);
                level.method_8396(null, serverPlayer.method_24515(), class_3417.field_34375, class_3419.field_15248, 0.7F, 1.15F);
                return class_1271.method_22428(stack);
        }
        // Users that are not server players get a pass and nothing happens.
        return class_1271.method_22430(stack);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        // Without a player, nobody could receive the prize, so the use passes.
        if (context.method_8036() == null) return class_1269.field_5811;
        // Clicking a block opens the capsule the same way as using it in the air.
        return method_7836(context.method_8045(), context.method_8036(), context.method_20287()).method_5467();
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> lines, class_1836 flag) {
        lines.add(class_2561.method_43471("tooltip.cobble_go_odyssey.reward_capsule"));
    }
}

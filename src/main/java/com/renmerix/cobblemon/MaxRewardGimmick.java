/*
 * Lends the Dynamax band key item while a Showdown action request is sanitised: beforeSanitize
 * adds it, and afterSanitize takes it back and blocks Dynamax on active slots whose Pokémon are
 * not Odyssey max rewards. The two must run in that order for the same actor, and they share the
 * LENT map keyed by player UUID. After any battle victory or flee, each player's party goes
 * through CobblemonEventBridge.restoreMaxRewardLook on a delayed server task. Every hook swallows
 * all Throwables.
 */
package com.renmerix.cobblemon;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.storage.player.GeneralPlayerData;
import com.cobblemon.mod.common.battles.ShowdownActionRequest;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.ShowdownPokemon;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3738;

public final class MaxRewardGimmick {
    private static final class_2960 BAND = class_2960.method_60655("cobblemon", "dynamax_band");
    /**
     * Holds a UUID only when the band was added here outside the arena; the value is always true,
     * and only the key's presence matters.
     */
    private static final Map<UUID, Boolean> LENT = new ConcurrentHashMap<>();
    private MaxRewardGimmick() {}

    public static void register() {
        // Subscribes at lowest priority, so this runs after higher-priority subscribers to the
        // same event.
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.LOWEST,
                (BattleVictoryEvent event) -> { restoreAfterBattle(event.getBattle()); return Unit.INSTANCE; });
        CobblemonEvents.BATTLE_FLED.subscribe(Priority.LOWEST,
                (BattleFledEvent event) -> { restoreAfterBattle(event.getBattle()); return Unit.INSTANCE; });
    }

    private static void restoreAfterBattle(PokemonBattle battle) {
        try {
            for (class_3222 player : battle.getPlayers()) {
                UUID playerUuid = player.method_5667();
                // Queues the restore as a task stamped 40 ticks past the current server tick
                // instead of running it inside the event.
                player.field_13995.method_18858(new class_3738(player.field_13995.method_3780() + 40, () -> {
                    // Looks the player up again by UUID when the task runs, so anyone who has left
                    // is skipped.
                    class_3222 online = player.field_13995.method_3760().method_14602(playerUuid);
                    if (online == null) return;
                    for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(online))
                        CobblemonEventBridge.restoreMaxRewardLook(pokemon);
                }));
            }
        } catch (Throwable ignored) {}
    }

    public static void beforeSanitize(ShowdownActionRequest request, BattleActor actor) {
        try {
            class_3222 player = playerOf(actor);
            if (player == null) return;
            // Clears any entry left from an earlier request, so only this call decides whether the
            // band is removed afterwards.
            LENT.remove(player.method_5667());
            boolean arena = inMaxArena(player);
            // Outside the arena, nothing is lent unless at least one active Pokémon is a max
            // reward.
            if (!arena && !activeRewards(request, actor).contains(true)) return;
            GeneralPlayerData data = Cobblemon.INSTANCE.getPlayerDataManager().getGenericData(player);
            // add returns false when the band is already present, so a band the player owns is
            // never recorded or later removed; inside the arena it is added but not recorded, so
            // it stays.
            if (data != null && data.getKeyItems() != null && data.getKeyItems().add(BAND) && !arena)
                LENT.put(player.method_5667(), true);
        } catch (Throwable ignored) {}
    }

    public static void afterSanitize(ShowdownActionRequest request, BattleActor actor) {
        try {
            class_3222 player = playerOf(actor);
            // There is nothing to undo unless beforeSanitize recorded a loan, and remove also
            // clears that entry.
            if (player == null || LENT.remove(player.method_5667()) == null) return;
            GeneralPlayerData data = Cobblemon.INSTANCE.getPlayerDataManager().getGenericData(player);
            if (data != null && data.getKeyItems() != null) data.getKeyItems().remove(BAND);
            if (request.getActive() == null) return;
            List<ShowdownMoveset> movesets = request.getActive();
            List<Boolean> rewards = activeRewards(request, actor);
            // Movesets and reward flags are paired by index; a slot past the end of the flag list
            // counts as not a reward.
            for (int index = 0; index < movesets.size(); index++) {
                ShowdownMoveset moveset = movesets.get(index);
                if (moveset != null && (index >= rewards.size() || !rewards.get(index))) {
                    // Non-reward active slots lose Dynamax and their Max Moves, so only reward
                    // Pokémon keep the option that the band enabled.
                    moveset.blockGimmick(ShowdownMoveset.Gimmick.DYNAMAX);
                    moveset.setMaxMoves(null);
                }
            }
        } catch (Throwable ignored) {}
    }

    private static class_3222 playerOf(BattleActor actor) {
        return actor instanceof PlayerBattleActor playerActor ? playerActor.getEntity() : null;
    }
    private static boolean inMaxArena(class_3222 player) {
        // Compares the identifier of the player's current world against the arena dimension id.
        return "cobble_go_odyssey:max_battle_arena".equals(
                player.method_37908().method_27983().method_29177().toString());
    }

    /**
     * Returns the reward state for each active entry of the request's side.
     */
    private static List<Boolean> activeRewards(ShowdownActionRequest request, BattleActor actor) {
        List<Boolean> rewards = new ArrayList<>();
        // With no side data the list stays empty, so afterSanitize blocks every moveset.
        if (request.getSide() == null) return rewards;
        for (ShowdownPokemon shown : request.getSide().getPokemon()) {
            // Benched entries are skipped, so the list has one flag per active Pokémon, in side
            // order.
            if (!shown.getActive()) continue;
            boolean reward = false;
            for (BattlePokemon battlePokemon : actor.getPokemonList()) {
                // Matches by UUID; an active entry with no matching battle Pokémon stays false.
                if (battlePokemon.getUuid().equals(shown.getUuid())) {
                    reward = CobblemonPartyAccessorImpl.isOdysseyMaxReward(battlePokemon.getEffectedPokemon());
                    break;
                }
            }
            rewards.add(reward);
        }
        return rewards;
    }
}

// Stand-in for Cobblemon's BattleRegistry: the open battles by id and by participating player.
// The host ends a player's battle with endPlayerBattle(player, "win" | "lose" | "flee").
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_3222;

public final class BattleRegistry {
    private static final Map<UUID, PokemonBattle> BATTLES = new ConcurrentHashMap<>();
    private static final Map<UUID, PokemonBattle> BY_PLAYER = new ConcurrentHashMap<>();

    private BattleRegistry() {
    }

    public static void startBattle(PokemonBattle battle) {
        BATTLES.put(battle.getBattleId(), battle);
        battle.getPlayers().forEach(player -> BY_PLAYER.put(player.method_5667(), battle));
    }

    public static void closeBattle(PokemonBattle battle) {
        BATTLES.remove(battle.getBattleId());
        BY_PLAYER.values().removeIf(open -> open == battle);
    }

    public static PokemonBattle getBattle(UUID battleId) {
        return BATTLES.get(battleId);
    }

    public static PokemonBattle getBattleByParticipatingPlayer(class_3222 player) {
        return BY_PLAYER.get(player.method_5667());
    }

    public static Collection<PokemonBattle> getBattles() {
        return List.copyOf(BATTLES.values());
    }

    /**
     * Ends the player's open battle: "win" (the player's side wins), "lose" (the other side wins; both fire
     * BATTLE_VICTORY) or "flee" (fires BATTLE_FLED). False when the player has no open battle or the outcome is unknown.
     */
    public static boolean endPlayerBattle(class_3222 player, String outcome) {
        PokemonBattle battle = getBattleByParticipatingPlayer(player);
        if (battle == null) {
            return false;
        }
        if (!(battle.getActor(player) instanceof PlayerBattleActor actor)) {
            return false;
        }
        switch (outcome) {
            case "win" -> battle.declareWinner(battle.sideOf(actor));
            case "lose" -> battle.declareWinner(battle.sideOf(actor) == battle.getSide1() ? battle.getSide2() : battle.getSide1());
            case "flee" -> battle.flee(actor);
            default -> {
                return false;
            }
        }
        return true;
    }
}

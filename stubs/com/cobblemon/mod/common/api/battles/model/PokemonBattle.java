// Stand-in for Cobblemon's PokemonBattle: two sides of actors; it stays open until the host ends it.
// declareWinner / flee end it the way a finished battle does: the losers' Pokémon faint, BATTLE_VICTORY
// (or BATTLE_FLED) fires with the real actors, and the battle leaves BattleRegistry.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_3222;

public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final BattleFormat format;
    private final List<BattleActor> side1;
    private final List<BattleActor> side2;
    private final List<Pokemon> sentOut = new ArrayList<>();
    private boolean ended;

    public PokemonBattle(BattleFormat format, List<BattleActor> side1, List<BattleActor> side2) {
        this.format = format;
        this.side1 = List.copyOf(side1);
        this.side2 = List.copyOf(side2);
        for (int i = 0; i < this.side1.size(); i++) {
            this.side1.get(i).setBattle(this, "p" + (2 * i + 1), format.getActivePerSide());
        }
        for (int i = 0; i < this.side2.size(); i++) {
            this.side2.get(i).setBattle(this, "p" + (2 * i + 2), format.getActivePerSide());
        }
    }

    public UUID getBattleId() {
        return battleId;
    }

    public List<BattleActor> getSide1() {
        return side1;
    }

    public List<BattleActor> getSide2() {
        return side2;
    }

    public List<BattleActor> getActors() {
        List<BattleActor> actors = new ArrayList<>(side1);
        actors.addAll(side2);
        return actors;
    }

    public List<class_3222> getPlayers() {
        List<class_3222> players = new ArrayList<>();
        for (BattleActor actor : getActors()) {
            if (actor instanceof PlayerBattleActor player) {
                players.add(player.getEntity());
            }
        }
        return players;
    }

    public List<ActiveBattlePokemon> getActivePokemon() {
        List<ActiveBattlePokemon> active = new ArrayList<>();
        for (BattleActor actor : getActors()) {
            active.addAll(actor.getActivePokemon());
        }
        return active;
    }

    public boolean getEnded() {
        return ended;
    }

    /** Remembers a Pokémon the battle sent out, to recall it when the battle ends. */
    public void trackSentOut(Pokemon pokemon) {
        sentOut.add(pokemon);
    }

    /** Stops the battle without a result, as Cobblemon's end() does: no victory or flee event. */
    public void end() {
        if (ended) {
            return;
        }
        ended = true;
        BattleRegistry.closeBattle(this);
        for (BattleActor actor : getActors()) {
            if (actor instanceof PokemonBattleActor wild && wild.getEntity() != null) {
                wild.getEntity().setBattleId(null);
            }
        }
        sentOut.forEach(Pokemon::recall);
        sentOut.clear();
    }

    /** Ends the battle with this side winning: the other side's Pokémon faint and BATTLE_VICTORY fires. */
    public void declareWinner(Collection<BattleActor> winners) {
        if (ended) {
            return;
        }
        List<BattleActor> winning = new ArrayList<>(winners);
        List<BattleActor> losing = new ArrayList<>();
        for (BattleActor actor : getActors()) {
            if (!winning.contains(actor)) {
                losing.add(actor);
                for (BattlePokemon pokemon : actor.getPokemonList()) {
                    pokemon.getEffectedPokemon().setCurrentHealth(0);
                }
            }
        }
        end();
        CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(this, winning, losing, false));
    }

    /** Ends the battle as the player running away: BATTLE_FLED fires with that player's actor. */
    public void flee(PlayerBattleActor player) {
        if (ended) {
            return;
        }
        end();
        CobblemonEvents.BATTLE_FLED.emit(new BattleFledEvent(this, player));
    }

    /** The side the actor is on. */
    public List<BattleActor> sideOf(BattleActor actor) {
        return side1.contains(actor) ? side1 : side2;
    }

    public BattleActor getActor(class_3222 player) {
        for (BattleActor actor : getActors()) {
            if (actor instanceof PlayerBattleActor playerActor && playerActor.getEntity().method_5667().equals(player.method_5667())) {
                return playerActor;
            }
        }
        return null;
    }

    /**
     * Takes Showdown input lines. ">forcewin pN" ends the battle with pN's side winning, ">forcelose pN" with
     * the other side winning; other lines are ignored.
     */
    public void writeShowdownAction(String... messages) {
        // No Showdown simulation runs in this stub, unlike Cobblemon, which passes every line to
        // its Showdown process; here a battle only moves through these two commands, end,
        // declareWinner and flee.
        for (String message : messages) {
            String[] parts = message.trim().split("\\s+");
            if (parts.length < 2) {
                continue;
            }
            for (BattleActor actor : getActors()) {
                if (actor.getShowdownId().equals(parts[1])) {
                    if (parts[0].equals(">forcewin")) {
                        declareWinner(sideOf(actor));
                    } else if (parts[0].equals(">forcelose")) {
                        declareWinner(sideOf(actor) == side1 ? side2 : side1);
                    }
                    break;
                }
            }
        }
    }
}

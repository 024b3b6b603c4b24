// Stand-in for Cobblemon's BattleActor: one side's participant with its battle Pokémon and active slots.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BattleActor {
    private final UUID uuid;
    private final List<BattlePokemon> pokemonList;
    private final List<ActiveBattlePokemon> activePokemon = new ArrayList<>();
    private PokemonBattle battle;
    private String showdownId = "";

    protected BattleActor(UUID uuid, List<BattlePokemon> pokemonList) {
        this.uuid = uuid;
        this.pokemonList = new ArrayList<>(pokemonList);
        for (BattlePokemon pokemon : this.pokemonList) {
            pokemon.actor = this;
        }
    }

    public UUID getUuid() {
        return uuid;
    }

    public List<BattlePokemon> getPokemonList() {
        return pokemonList;
    }

    public List<ActiveBattlePokemon> getActivePokemon() {
        return activePokemon;
    }

    public PokemonBattle getBattle() {
        return battle;
    }

    /** Showdown's side id of the actor ("p1", "p2"). */
    public String getShowdownId() {
        return showdownId;
    }

    /** Joins the battle under a Showdown id and fills the active slots with the first healthy Pokémon. */
    public void setBattle(PokemonBattle battle, String showdownId, int activeSlots) {
        this.battle = battle;
        this.showdownId = showdownId;
        // Cobblemon fills active slots from Showdown's switch messages once the battle runs,
        // whereas this stub fills them at once on joining with healthy Pokémon in list order.
        activePokemon.clear();
        for (BattlePokemon pokemon : pokemonList) {
            if (activePokemon.size() >= activeSlots) {
                break;
            }
            if (pokemon.getHealth() > 0) {
                activePokemon.add(new ActiveBattlePokemon(this, pokemon));
            }
        }
    }

    public abstract String getName();
}

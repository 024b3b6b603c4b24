// Stand-in for Cobblemon's PokemonBattleActor: a wild Pokémon fighting on its own.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.util.List;
import java.util.UUID;

public class PokemonBattleActor extends BattleActor {
    private final PokemonEntity entity;

    public PokemonBattleActor(UUID uuid, BattlePokemon pokemon, PokemonEntity entity) {
        super(uuid, List.of(pokemon));
        this.entity = entity;
    }

    public PokemonEntity getEntity() {
        return entity;
    }

    /**
     * Gives a string, not a text component as in Cobblemon.
     */
    @Override
    public String getName() {
        return getPokemonList().get(0).getEffectedPokemon().getDisplayName(false).getString();
    }
}

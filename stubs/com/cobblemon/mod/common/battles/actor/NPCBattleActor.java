// Stand-in for Cobblemon's NPCBattleActor: an NPC trainer and its party's battle Pokémon.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import java.util.List;

public class NPCBattleActor extends BattleActor {
    private final NPCEntity entity;

    public NPCBattleActor(NPCEntity entity, List<BattlePokemon> pokemonList) {
        super(entity.method_5667(), pokemonList);
        this.entity = entity;
    }

    public NPCEntity getEntity() {
        return entity;
    }

    /**
     * Gives a string, not a text component as in Cobblemon.
     */
    @Override
    public String getName() {
        return entity.method_5477().getString();
    }
}

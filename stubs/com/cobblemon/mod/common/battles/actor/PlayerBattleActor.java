// Stand-in for Cobblemon's PlayerBattleActor: a player and their party's battle Pokémon.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_3222;

public class PlayerBattleActor extends BattleActor {
    private final class_3222 entity;

    public PlayerBattleActor(UUID uuid, class_3222 entity, List<BattlePokemon> pokemonList) {
        super(uuid, pokemonList);
        this.entity = entity;
    }

    public class_3222 getEntity() {
        return entity;
    }

    /**
     * A plain string here, where Cobblemon's battle actors return a text component.
     */
    @Override
    public String getName() {
        return entity.method_5820();
    }
}

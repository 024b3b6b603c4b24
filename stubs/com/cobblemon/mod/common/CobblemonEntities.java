// Stand-in for Cobblemon's CobblemonEntities: the entity types of Pokémon, NPCs and thrown Poké Balls.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import net.minecraft.class_1299;
import net.minecraft.class_1311;

public final class CobblemonEntities {
    /**
     * Built but never registered in this stub, unlike Cobblemon, which registers these entity
     * types in the game's entity registry.
     */
    public static final class_1299<PokemonEntity> POKEMON =
            class_1299.class_1300.<PokemonEntity>method_5903(PokemonEntity::new, class_1311.field_17715).method_17687(0.7F, 1.0F).build();
    public static final class_1299<NPCEntity> NPC =
            class_1299.class_1300.<NPCEntity>method_5903(NPCEntity::new, class_1311.field_17715).method_17687(0.6F, 1.8F).build();
    public static final class_1299<EmptyPokeBallEntity> EMPTY_POKEBALL =
            class_1299.class_1300.<EmptyPokeBallEntity>method_5903(EmptyPokeBallEntity::new, class_1311.field_17715).method_17687(0.25F, 0.25F).build();

    private CobblemonEntities() {
    }
}

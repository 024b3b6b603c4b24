// Stand-in for Cobblemon's PokemonEntity: the world entity of a Pokémon, tracking its aspects and evolution flag.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.Set;
import java.util.UUID;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.HeldItemEvent;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1408;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2941;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;

public class PokemonEntity extends class_1314 {
    public static final Companion Companion = new Companion();
    private static final class_2940<Set<String>> ASPECTS = class_2945.method_12791(PokemonEntity.class, new class_2941<>());
    private static final class_2940<Boolean> EVOLUTION_STARTED = class_2945.method_12791(PokemonEntity.class, class_2943.field_13323);

    private Pokemon pokemon;
    private UUID battleId;

    public PokemonEntity(class_1299<? extends PokemonEntity> type, class_1937 world) {
        super(type, world);
        this.pokemon = new Pokemon();
        this.pokemon.setEntity(this);
    }

    public PokemonEntity(class_1937 world, Pokemon pokemon) {
        super(CobblemonEntities.POKEMON, world);
        setPokemon(pokemon);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(ASPECTS, Set.of());
        builder.method_56912(EVOLUTION_STARTED, false);
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public void setPokemon(Pokemon pokemon) {
        this.pokemon = pokemon;
        pokemon.setEntity(this);
        syncAspects();
    }

    /** Copies the Pokémon's aspects into the tracked data, as the real entity keeps them in sync. */
    public void syncAspects() {
        field_6011.method_12778(ASPECTS, Set.copyOf(pokemon.getAspects()));
    }

    public void setBattleId(UUID battleId) {
        this.battleId = battleId;
    }

    public PokemonBattle getBattle() {
        return battleId == null ? null : BattleRegistry.getBattle(battleId);
    }

    public class_1408 getNavigation() {
        return method_5942();
    }

    /**
     * The owner sneaking and right-clicking with an item gives it to the Pokémon as its held item, then
     * HELD_ITEM_POST fires; anything else passes.
     */
    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (!(player instanceof class_3222) || !player.method_5715() || stack.method_7960()
                || !player.method_5667().equals(pokemon.getOwnerUUID())) {
            return class_1269.field_5811;
        }
        class_1799 received = stack.method_7972();
        received.method_7939(1);
        class_1799 returned = pokemon.swapHeldItem(stack, !player.method_31549().field_7477, true);
        if (!returned.method_7960()) {
            player.method_7270(returned);
        }
        CobblemonEvents.HELD_ITEM_POST.emit(new HeldItemEvent.Post(pokemon, received));
        return class_1269.field_5812;
    }

    @Override
    public class_2561 method_5477() {
        return method_5797() != null ? method_5797() : pokemon.getDisplayName(false);
    }

    public static final class Companion {
        private Companion() {
        }

        public class_2940<Set<String>> getASPECTS() {
            return ASPECTS;
        }

        public class_2940<Boolean> getEVOLUTION_STARTED() {
            return EVOLUTION_STARTED;
        }
    }
}

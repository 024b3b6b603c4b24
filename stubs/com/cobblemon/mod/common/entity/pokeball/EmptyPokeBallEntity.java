// Stand-in for Cobblemon's EmptyPokeBallEntity: a thrown Poké Ball with its thrower and item; capture() plays a hit.
package com.cobblemon.mod.common.entity.pokeball;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokeball.PokeBallCaptureCalculatedEvent;
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.pokeball.catching.CaptureContext;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.Random;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2945;
import net.minecraft.class_3222;

public class EmptyPokeBallEntity extends class_1297 {
    private static final float DEFAULT_CATCH_RATE = 45F;
    private static final Random RANDOM = new Random();
    private class_1297 owner;
    private class_1799 stack = class_1799.field_8037;

    public EmptyPokeBallEntity(class_1299<? extends EmptyPokeBallEntity> type, class_1937 world) {
        super(type, world);
    }

    public EmptyPokeBallEntity(class_1937 world, class_1297 owner, class_1799 stack) {
        this(CobblemonEntities.EMPTY_POKEBALL, world);
        this.owner = owner;
        this.stack = stack.method_7972();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
    }

    @Override
    protected void method_5652(class_2487 nbt) {
    }

    /**
     * The ball hits a Pokémon: THROWN_POKEBALL_HIT (cancelable), POKEMON_CATCH_RATE and POKE_BALL_CAPTURE_CALCULATED
     * fire in turn; on a successful capture by a player the Pokémon leaves the world, joins the player's party
     * (or PC) and POKEMON_CAPTURED fires. The ball is used up either way. Returns whether it was caught.
     */
    public boolean capture(PokemonEntity target) {
        ThrownPokeballHitEvent hit = new ThrownPokeballHitEvent(this, target);
        CobblemonEvents.THROWN_POKEBALL_HIT.emit(hit);
        if (hit.isCanceled()) {
            return false;
        }
        class_1309 thrower = owner instanceof class_1309 living ? living : null;
        PokemonCatchRateEvent rate = new PokemonCatchRateEvent(thrower, this, target, DEFAULT_CATCH_RATE);
        CobblemonEvents.POKEMON_CATCH_RATE.emit(rate);
        Pokemon pokemon = target.getPokemon();
        float healthShare = pokemon.getMaxHealth() <= 0 ? 1F : (float) pokemon.getCurrentHealth() / pokemon.getMaxHealth();
        // Only the catch rate and health share go into this chance, with no ball or status bonus,
        // unlike Cobblemon's capture calculation, which applies the thrown ball's own modifier.
        float chance = Math.min(1F, Math.max(0F, rate.getCatchRate() / 255F * 3F * (1F - 2F / 3F * healthShare)));
        boolean caught = rate.getCatchRate() > 0F && RANDOM.nextFloat() < chance;
        CaptureContext context = new CaptureContext(caught ? 3 : RANDOM.nextInt(3), caught, false);
        PokeBallCaptureCalculatedEvent calculated = new PokeBallCaptureCalculatedEvent(thrower, target, this, context);
        CobblemonEvents.POKE_BALL_CAPTURE_CALCULATED.emit(calculated);
        // The result is settled and the ball removed at once in this stub, unlike Cobblemon's
        // ball, which plays its shakes over several ticks before the catch is decided.
        method_31472();
        if (!calculated.getCaptureResult().isSuccessfulCapture() || !(owner instanceof class_3222 player)) {
            return false;
        }
        target.method_31472();
        pokemon.setEntity(null);
        Cobblemon.INSTANCE.getStorage().getParty(player).add(pokemon);
        CobblemonEvents.POKEMON_CAPTURED.emit(new PokemonCapturedEvent(pokemon, player, this));
        return true;
    }

    /** The thrower. */
    public class_1297 method_24921() {
        return owner;
    }

    /** The ball's item. */
    public class_1799 method_7495() {
        return stack;
    }
}

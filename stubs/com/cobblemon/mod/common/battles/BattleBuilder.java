// Stand-in for Cobblemon's BattleBuilder: starts player-vs-NPC and player-vs-wild battles.
// A started battle sends out each side's lead, is registered in BattleRegistry and stays open until ended.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.battles.actor.NPCBattleActor;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import kotlin.Unit;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class BattleBuilder {
    public static final BattleBuilder INSTANCE = new BattleBuilder();

    private BattleBuilder() {
    }

    public BattleStartResult pvn(class_3222 player, NPCEntity npc, UUID leadingPokemon, BattleFormat battleFormat,
            boolean cloneParties, boolean healFirst) {
        if (BattleRegistry.getBattleByParticipatingPlayer(player) != null || npc.isInBattle()) {
            return new ErroredBattleStart(BattleStartError.ALREADY_IN_BATTLE);
        }
        PlayerBattleActor playerActor = playerActor(player, leadingPokemon, cloneParties, healFirst);
        List<BattlePokemon> npcTeam = new ArrayList<>();
        if (npc.getParty() != null) {
            for (Pokemon pokemon : npc.getParty()) {
                if (healFirst) {
                    pokemon.heal();
                }
                if (pokemon.getCurrentHealth() > 0) {
                    npcTeam.add(new BattlePokemon(pokemon, pokemon));
                }
            }
        }
        if (playerActor == null || npcTeam.isEmpty()) {
            return new ErroredBattleStart(BattleStartError.NO_POKEMON);
        }
        return start(battleFormat, playerActor, new NPCBattleActor(npc, npcTeam));
    }

    public BattleStartResult pve(class_3222 player, PokemonEntity pokemonEntity, UUID leadingPokemon, BattleFormat battleFormat,
            boolean cloneParties, boolean healFirst) {
        if (BattleRegistry.getBattleByParticipatingPlayer(player) != null || pokemonEntity.getBattle() != null) {
            return new ErroredBattleStart(BattleStartError.ALREADY_IN_BATTLE);
        }
        PlayerBattleActor playerActor = playerActor(player, leadingPokemon, cloneParties, healFirst);
        Pokemon wild = pokemonEntity.getPokemon();
        if (playerActor == null || wild == null || wild.getCurrentHealth() <= 0) {
            return new ErroredBattleStart(BattleStartError.NO_POKEMON);
        }
        PokemonBattleActor wildActor = new PokemonBattleActor(UUID.randomUUID(), new BattlePokemon(wild, wild), pokemonEntity);
        BattleStartResult result = start(battleFormat, playerActor, wildActor);
        if (result instanceof SuccessfulBattleStart success) {
            pokemonEntity.setBattleId(success.getBattle().getBattleId());
        }
        return result;
    }

    private PlayerBattleActor playerActor(class_3222 player, UUID leadingPokemon, boolean cloneParties, boolean healFirst) {
        List<BattlePokemon> team = new ArrayList<>();
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            Pokemon effected = cloneParties ? pokemon.clone(false, null) : pokemon;
            if (healFirst) {
                effected.heal();
            }
            if (effected.getCurrentHealth() <= 0) {
                continue;
            }
            BattlePokemon battlePokemon = new BattlePokemon(pokemon, effected);
            if (pokemon.getUuid().equals(leadingPokemon)) {
                team.add(0, battlePokemon);
            } else {
                team.add(battlePokemon);
            }
        }
        return team.isEmpty() ? null : new PlayerBattleActor(player.method_5667(), player, team);
    }

    private BattleStartResult start(BattleFormat format, BattleActor side1, BattleActor side2) {
        PokemonBattle battle = new PokemonBattle(format, List.of(side1), List.of(side2));
        BattleStartedEvent.Pre pre = new BattleStartedEvent.Pre(battle);
        CobblemonEvents.BATTLE_STARTED_PRE.emit(pre);
        if (pre.isCanceled()) {
            return new ErroredBattleStart(BattleStartError.CANCELLED);
        }
        // Only registers the battle and sends out leads here; Cobblemon also starts its Showdown
        // engine, which runs the turns.
        BattleRegistry.startBattle(battle);
        for (ActiveBattlePokemon active : battle.getActivePokemon()) {
            sendOut(battle, active);
        }
        CobblemonEvents.BATTLE_STARTED_POST.emit(new BattleStartedEvent.Post(battle));
        return new SuccessfulBattleStart(battle);
    }

    /** Sends an active trainer Pokémon out next to its trainer, unless it is already out. */
    private void sendOut(PokemonBattle battle, ActiveBattlePokemon active) {
        Pokemon pokemon = active.getBattlePokemon().getEffectedPokemon();
        class_1297 trainer = active.getActor() instanceof PlayerBattleActor player ? player.getEntity()
                : active.getActor() instanceof NPCBattleActor npc ? npc.getEntity() : null;
        if (trainer == null || pokemon.getEntity() != null || !(trainer.method_37908() instanceof class_3218 world)) {
            return;
        }
        class_243 facing = trainer.method_5720();
        class_243 position = new class_243(trainer.method_23317() + facing.field_1352 * 2.0, trainer.method_23318(),
                trainer.method_23321() + facing.field_1350 * 2.0);
        if (pokemon.sendOut(world, position, null, entity -> Unit.INSTANCE) != null) {
            battle.trackSentOut(pokemon);
        }
    }
}

/*
 * Static bridge between the raid code and Cobblemon. createMaxEntity builds Max-tagged boss and
 * reward Pokémon and place positions them. The start methods pick a lead and then hand off to a
 * BattleBuilder PvE singles battle. Other methods look up, send out or return the player's party
 * and PC Pokémon. Almost every Cobblemon call sits in a try block, so a failure there becomes a
 * logged warning and a null, false or no-op result.
 */
package com.renmerix.cobblemon;

import com.renmerix.core.RenmeRix;
import com.renmerix.gym.RaidBossForm;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleStartResult;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Puente con Cobblemon para los combates Max, las incursiones de gimnasio y las recompensas.
 * Todo es estático; los fallos de Cobblemon se registran y se devuelven como null o false.
 */
public final class CobblemonMaxBattleHelper {
    // Escala de aparición del jefe; tickMaxBossWeakening la reduce desde estos mismos valores.
    private static final float BOSS_SCALE = 2.15F;
    /**
     * Bosses with gmax set spawn at 2.55 instead of 2.15.
     */
    private static final float GMAX_BOSS_SCALE = 2.55F;
    // Tamaño Max mínimo, el mismo que restoreMaxRewardLook garantiza a las recompensas.
    private static final float REWARD_SCALE = 1.25F;

    private CobblemonMaxBattleHelper() {}

    /**
     * Only an open battle counts. Without Cobblemon (or on any failure) the player is not in one.
     */
    public static boolean isPlayerInBattle(class_3222 player) {
        if (player == null) return false;
        try {
            PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
            return battle != null && !battle.getEnded();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void closePlayerBattle(class_3222 player) {
        if (player == null) return;
        try {
            PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
            // A battle that has already ended is left alone, so repeated calls end it at most
            // once.
            if (battle != null && !battle.getEnded()) battle.end();
        } catch (Throwable error) {
            // Failures are only logged, so the caller cannot tell whether the battle actually
            // closed.
            RenmeRix.LOGGER.warn("No se pudo cerrar el combate de {}: {}", player.method_5820(), error.getMessage());
        }
    }

    /**
     * The boss keeps its AI off until MaxBattleArenaManager wakes it for the battle.
     */
    public static class_1297 spawnBossEntity(class_3218 world, String species, int level, boolean gmax,
            double x, double y, double z, float yaw) {
        // Null covers two cases: the entity could not be built, or method_8649 returned false.
        PokemonEntity boss = createMaxEntity(world, species, level, gmax, gmax ? GMAX_BOSS_SCALE : BOSS_SCALE);
        if (boss == null) return null;
        place(boss, x, y, z, yaw);
        boss.method_5977(true);
        return world.method_8649(boss) ? boss : null;
    }

    /**
     * The catchable reward floats in place (no AI, no gravity), like the gym raid rewards.
     */
    public static class_1297 spawnRewardPokemon(class_3218 world, String species, int level, boolean gmax,
            double x, double y, double z, float yaw) {
        // Rewards use 1.25 whether gmax is set or not, unlike the two boss scales.
        PokemonEntity reward = createMaxEntity(world, species, level, gmax, REWARD_SCALE);
        if (reward == null) return null;
        place(reward, x, y, z, yaw);
        reward.method_5977(true);
        reward.method_5875(true);
        return world.method_8649(reward) ? reward : null;
    }

    /**
     * The lead is the first allowed party member that can still fight; with no allowed list,
     * Cobblemon picks the lead itself.
     */
    public static boolean startPlayerBattle(class_3222 player, class_1297 boss, List<UUID> allowed) {
        // A boss that is not a PokemonEntity, or is no longer alive, is refused before any party
        // lookup.
        if (player == null || !(boss instanceof PokemonEntity pokemonEntity) || !boss.method_5805()) return false;
        UUID lead = null;
        if (allowed != null) {
            for (UUID id : allowed) {
                Pokemon candidate = findPokemonInParty(player, id);
                // Allowed ids are tried in list order. An id not found in the party, or one with
                // zero health, is skipped.
                if (candidate != null && candidate.getCurrentHealth() > 0) {
                    lead = id;
                    break;
                }
            }
            // A non-empty list with no usable member refuses the battle and tells the player. An
            // empty list falls through with lead null, just like a null list, so Cobblemon picks
            // the lead.
            if (lead == null && !allowed.isEmpty()) {
                player.method_43496(class_2561.method_43470("§cNinguno de tus Pokémon elegidos puede combatir."));
                return false;
            }
        }
        return startBattle(player, pokemonEntity, lead);
    }

    /**
     * Stationed Pokémon never lead a gym raid battle.
     */
    public static boolean startGymRaidBattle(class_3222 player, PokemonEntity boss) {
        if (player == null || boss == null || !boss.method_5805()) return false;
        UUID lead = null;
        try {
            // Party order decides: the first Pokémon that is neither fainted nor stationed leads.
            for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
                if (pokemon != null && pokemon.getCurrentHealth() > 0
                        && !RenmeRix.isPokemonStationed(player.field_13995, pokemon.getUuid())) {
                    lead = pokemon.getUuid();
                    break;
                }
            }
        } catch (Throwable ignored) {}
        // Unlike startPlayerBattle, there is no null-lead fallback and no chat message here: with
        // no eligible Pokémon the method returns false.
        if (lead == null) return false;
        return startBattle(player, boss, lead);
    }

    /**
     * {current, max} of the boss Pokémon, or null when the entity is not a Pokémon.
     */
    public static int[] getBossHp(class_1297 entity) {
        if (!(entity instanceof PokemonEntity pokemonEntity) || pokemonEntity.getPokemon() == null) return null;
        Pokemon pokemon = pokemonEntity.getPokemon();
        // Index 0 is current HP and index 1 is max HP. For example, {87, 210} means 87 of 210
        // remain.
        return new int[]{pokemon.getCurrentHealth(), pokemon.getMaxHealth()};
    }

    /**
     * The token is the Pokémon the raid took out of the party. It goes back to the party, or to
     * the PC when the party is full, unless the player already has it again.
     */
    public static void restorePlayerSwappedPokemon(class_3222 player, Object token) {
        // Any token that is not a Pokemon, including null, is ignored without logging.
        if (player == null || !(token instanceof Pokemon pokemon)) return;
        try {
            // Checking the party and the PC first avoids a second copy when the Pokémon is already
            // back with the player.
            if (findPokemonInPartyOrPc(player, pokemon.getUuid()) != null) return;
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            // If party.add returns false, the method falls through to the PC.
            if (party != null && party.add(pokemon)) return;
            PCStore pc = Cobblemon.INSTANCE.getStorage().getPC(player);
            // If the PC is missing or also refuses, the Pokémon is left unplaced and only a
            // warning records it.
            if (pc == null || !pc.add(pokemon)) {
                RenmeRix.LOGGER.warn("No se pudo devolver {} a {}", pokemon.getUuid(), player.method_5820());
            }
        } catch (Throwable error) {
            RenmeRix.LOGGER.warn("Error al devolver el Pokémon intercambiado de {}: {}", player.method_5820(), error.getMessage());
        }
    }

    /**
     * Saca al combate el Pokémon indicado (o el primero sano del equipo) junto al jugador, mirando
     * hacia el jefe. Si ya estaba fuera, solo se recoloca.
     */
    public static void spawnLeadingPokemonForRaid(class_3222 player, class_3218 world, double x, double y, double z,
            UUID leadOrNull) {
        if (player == null || world == null) return;
        try {
            // A requested lead that is not in the party, or that has fainted, is replaced by the
            // first party member with health above zero.
            Pokemon lead = leadOrNull == null ? null : findPokemonInParty(player, leadOrNull);
            if (lead == null || lead.getCurrentHealth() <= 0) {
                lead = null;
                for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
                    if (pokemon != null && pokemon.getCurrentHealth() > 0) {
                        lead = pokemon;
                        break;
                    }
                }
            }
            if (lead == null) return;
            PokemonEntity out = lead.getEntity();
            // A living entity that is already out is moved to the spot with method_48105, not sent
            // out a second time.
            if (out != null && out.method_5805()) {
                out.method_48105(world, x, y, z, Set.of(), 90.0F, 0.0F);
            } else {
                // The send-out callback does nothing beyond returning Unit.INSTANCE. A null result
                // leaves no Pokémon out and sets no yaw.
                out = lead.sendOut(world, new class_243(x, y, z), null, entity -> Unit.INSTANCE);
                if (out == null) return;
                out.method_36456(90.0F);
            }
            // Yaw 90: mirando hacia -X, donde espera el jefe
            out.method_5847(90.0F);
            out.method_5636(90.0F);
        } catch (Throwable error) {
            RenmeRix.LOGGER.warn("No se pudo sacar al Pokémon líder de {}: {}", player.method_5820(), error.getMessage());
        }
    }

    /**
     * Marks the Pokémon the way isOdysseyMaxReward and isDynamaxRaidMon read it: the reward and
     * max_raid flags, Dynamax level 10, the Gigamax factor when asked, then the canonical reward
     * look (msd:dmax and max_raid aspects, scale 1.25).
     */
    public static void configureCaughtMaxPokemon(Object target, boolean gmax) {
        // Accepts either a Pokemon or a PokemonEntity. Anything else, or a Pokemon without
        // persistent data, returns with no changes.
        Pokemon pokemon = target instanceof Pokemon direct ? direct
                : target instanceof PokemonEntity entity ? entity.getPokemon() : null;
        if (pokemon == null || pokemon.getPersistentData() == null) return;
        try {
            pokemon.getPersistentData().method_10556("odyssey_max_reward", true);
            pokemon.getPersistentData().method_10556("max_raid", true);
            pokemon.setDmaxLevel(10);
            // With gmax false the Gmax factor is not touched, so a Pokémon that already has it
            // keeps it.
            if (gmax) pokemon.setGmaxFactor(true);
            CobblemonEventBridge.restoreMaxRewardLook(pokemon);
        } catch (Throwable error) {
            RenmeRix.LOGGER.warn("No se pudo configurar la recompensa Max {}: {}", pokemon.getUuid(), error.getMessage());
        }
    }

    /**
     * Searches the party before the PC. This method has no try block of its own, so Cobblemon
     * exceptions reach the caller; restorePlayerSwappedPokemon wraps its call in a catch.
     */
    public static Pokemon findPokemonInPartyOrPc(class_3222 player, UUID pokemonId) {
        if (player == null || pokemonId == null) return null;
        Pokemon found = findPokemonInParty(player, pokemonId);
        if (found != null) return found;
        PCStore pc = Cobblemon.INSTANCE.getStorage().getPC(player);
        return pc == null ? null : pc.get(pokemonId);
    }

    private static Pokemon findPokemonInParty(class_3222 player, UUID pokemonId) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        // Null when the player has no party store or the id is not in it.
        return party == null ? null : party.get(pokemonId);
    }

    private static boolean startBattle(class_3222 player, PokemonEntity boss, UUID lead) {
        try {
            // A null lead lets Cobblemon choose. The format is always GEN_9_SINGLES.
            BattleStartResult result = BattleBuilder.INSTANCE.pve(player, boss, lead,
                    BattleFormat.Companion.getGEN_9_SINGLES(), false, false);
            if (result instanceof SuccessfulBattleStart) return true;
            // Any result other than SuccessfulBattleStart is logged through its string form and
            // reported as false.
            RenmeRix.LOGGER.warn("Cobblemon rechazó el combate de {} contra el jefe: {}", player.method_5820(), result);
            return false;
        } catch (Throwable error) {
            RenmeRix.LOGGER.warn("No se pudo iniciar el combate de {}: {}", player.method_5820(), error.getMessage());
            return false;
        }
    }

    /**
     * Crea la entidad con la especie configurada (formas Lost Lore incluidas), marcada como Max:
     * persistent is_max/max_raid, aspecto msd:dmax (y gmax si procede) y la escala pedida.
     * Devuelve null si la especie no existe.
     */
    private static PokemonEntity createMaxEntity(class_3218 world, String species, int level, boolean gmax, float scale) {
        if (world == null || species == null || species.isBlank()) return null;
        try {
            // The existence check uses RaidBossForm.canonicalSpecies(species), while
            // RaidBossForm.apply receives the full configured name to set the form.
            if (PokemonSpecies.getByName(RaidBossForm.canonicalSpecies(species)) == null) {
                RenmeRix.LOGGER.warn("Especie desconocida para combate Max: {}", species);
                return null;
            }
            PokemonProperties props = new PokemonProperties();
            RaidBossForm.apply(props, species, false);
            props.setLevel(level);
            PokemonEntity entity = props.createEntity(world);
            if (entity == null || entity.getPokemon() == null) return null;
            Pokemon pokemon = entity.getPokemon();
            pokemon.getPersistentData().method_10556("is_max", true);
            pokemon.getPersistentData().method_10556("max_raid", true);
            // Los aspectos de las formas Lost Lore se fuerzan para que updateAspects no los pierda.
            Set<String> aspects = new HashSet<>(pokemon.getForcedAspects());
            // The existing forced aspects are kept and added to, not replaced.
            aspects.addAll(RaidBossForm.aspects(species, false));
            aspects.add("msd:dmax");
            if (gmax) aspects.add("gmax");
            pokemon.setForcedAspects(aspects);
            pokemon.updateAspects();
            // The scale is set after updateAspects. Callers pass 2.15, 2.55 or 1.25.
            pokemon.setScaleModifier(scale);
            // Un jefe sin movimientos no podría actuar en combate
            if (pokemon.getMoveSet().getMoves().isEmpty()) pokemon.initializeMovesetFromDefault();
            // This second fallback runs only if the default moveset still left the Pokémon with no
            // moves.
            if (pokemon.getMoveSet().getMoves().isEmpty()) pokemon.teachLearnableMoves(false);
            // Healing follows the level and moveset setup, so the entity starts at full health.
            pokemon.heal();
            try {
                // Copies the computed aspects into the entity's method_5841 data under ASPECTS. A
                // failure here is ignored and the entity is still returned.
                entity.method_5841().method_12778(PokemonEntity.Companion.getASPECTS(), pokemon.getAspects());
            } catch (Throwable ignored) {}
            return entity;
        } catch (Throwable error) {
            RenmeRix.LOGGER.warn("No se pudo crear el Pokémon Max {}: {}", species, error.getMessage());
            return null;
        }
    }

    private static void place(class_1297 entity, double x, double y, double z, float yaw) {
        // Yaw is written through all three yaw setters, pitch is set to 0 and velocity is zeroed,
        // so the entity starts level, facing yaw and still.
        entity.method_5814(x, y, z);
        entity.method_36456(yaw);
        entity.method_5847(yaw);
        entity.method_5636(yaw);
        entity.method_36457(0.0F);
        entity.method_18800(0, 0, 0);
    }
}

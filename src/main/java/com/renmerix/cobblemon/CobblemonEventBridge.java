/*
 * Registers Cobblemon and Fabric server listeners that enforce the mod's rules on Pokémon and
 * battles. Pokémon that RenmeRix.isPokemonStationed reports cannot be sent out, ridden, traded or
 * released, and Pokémon that fail the max-battle check cannot be sent out or used to start a
 * battle. In the arena dimensions the listeners place players and Pokémon on fixed spots, allow
 * catching only during a raid session's catch phase, and pass victory or flee results to
 * ForestLabOdysseyService, the Rocket service or MaxBattleArenaManager five ticks later. Other
 * listeners recheck gym defender assignments after a recall, send-out or release, fix reward
 * Pokémon appearance when a player joins, and spawn ambient particles every ten ticks.
 */
package com.renmerix.cobblemon;

import com.renmerix.arena.OdysseyDimensions;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.OdysseyMessages;
import com.renmerix.core.api.GymDefenderService;
import com.renmerix.gym.DefenderAssignment;
import com.renmerix.powerspot.ArenaSlotLayout;
import com.renmerix.powerspot.MaxBattleArenaManager;
import com.renmerix.powerspot.PowerSpotMinimonIntegration;
import com.renmerix.rocket.ForestLabOdysseyService;
import com.renmerix.rocket.PersistentRocketService;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.pokeball.catching.CaptureContext;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3738;
import net.minecraft.server.MinecraftServer;

/**
 * Has only static members, and the private constructor prevents instances.
 */
public final class CobblemonEventBridge {
    private CobblemonEventBridge() {
    }

    /**
     * Adds one subscription per event, in the order written. gymDefenderService is captured only
     * by the recall, send-out and release-post handlers, which use it to recheck defender
     * assignments for the Pokémon involved.
     */
    public static void registerListeners(GymDefenderService gymDefenderService) {
        MaxRewardGimmick.register();
        
        // Ignores Pokémon that have no owning player or whose owner returns null from method_5682.
        // The max-battle check runs before the stationed check, so a Pokémon that fails both gets
        // only the max-battle message.
        CobblemonEvents.POKEMON_SENT_PRE.subscribe(event -> {
            if (event.getPokemon() == null) return;
            class_3222 sender = event.getPokemon().getOwnerPlayer();
            if (sender == null) return;
            if (sender.method_5682() == null) return;

            // A player already registered in a battle skips both checks below, so this guard
            // covers send-outs outside battles only.
            if (BattleRegistry.getBattleByParticipatingPlayer(sender) != null) return;

            // Cancelling stops the send-out. The owner gets a message naming the Pokémon plus the
            // same method_17356 call, with 0.9 and 1.0, that every rejection in this class uses.
            if (!com.renmerix.powerspot.MaxBattleArenaManager.isPokemonAllowedInMaxBattle(sender, event.getPokemon().getUuid())) {
                event.cancel();
                String pname = event.getPokemon().getDisplayName(false).getString();
                sender.method_43496(OdysseyMessages.maxBattlePokemonRestricted(pname));
                sender.method_17356(class_3417.field_14701, class_3419.field_15248, 0.9F, 1.0F);
                return;
            }

            // Stationed Pokémon also get phoneRecallHint after the restriction message, pointing
            // the owner to the way of getting them back.
            if (RenmeRix.isPokemonStationed(sender.method_5682(), event.getPokemon().getUuid())) {
                event.cancel();
                String pname = event.getPokemon().getDisplayName(false).getString();
                sender.method_43496(OdysseyMessages.pokemonStationedRestricted(pname));
                sender.method_43496(OdysseyMessages.phoneRecallHint());
                sender.method_17356(class_3417.field_14701, class_3419.field_15248, 0.9F, 1.0F);
            }
        });

        // A battle that includes any player whose dimension id is max_catch_zone is cancelled
        // outright, and that player is told to throw the Honor Ball directly. This runs before the
        // per-Pokémon checks.
        CobblemonEvents.BATTLE_STARTED_PRE.subscribe(event -> {
            com.cobblemon.mod.common.api.battles.model.PokemonBattle battle = event.getBattle();
            if (battle == null) return;
            
            for (class_3222 p : battle.getPlayers()) {
                if (p == null || p.method_37908() == null) continue;
                String dim = p.method_37908().method_27983().method_29177().toString();
                if ("cobble_go_odyssey:max_catch_zone".equals(dim)) {
                    event.cancel();
                    p.method_7353(class_2561.method_43470("§e¡Lanza tu Honor Ball directamente para atraparlo!"), true);
                    return;
                }
            }

            // Each active battler with an owning player goes through the same two checks as a
            // send-out, and wild Pokémon fall through because their owner is null. The first
            // failure cancels the whole battle and returns, so only one owner is told.
            for (ActiveBattlePokemon activePoke : battle.getActivePokemon()) {
                if (activePoke == null || activePoke.getBattlePokemon() == null || activePoke.getBattlePokemon().getEffectedPokemon() == null) continue;
                Pokemon pkmn = activePoke.getBattlePokemon().getEffectedPokemon();
                class_3222 owner = pkmn.getOwnerPlayer();
                if (owner == null || owner.method_5682() == null) continue;

                if (!com.renmerix.powerspot.MaxBattleArenaManager.isPokemonAllowedInMaxBattle(owner, pkmn.getUuid())) {
                    event.cancel();
                    String pname = pkmn.getDisplayName(false).getString();
                    owner.method_43496(OdysseyMessages.maxBattlePokemonRestricted(pname));
                    owner.method_17356(class_3417.field_14701, class_3419.field_15248, 0.9F, 1.0F);
                    return;
                }

                if (RenmeRix.isPokemonStationed(owner.method_5682(), pkmn.getUuid())) {
                    event.cancel();
                    String pname = pkmn.getDisplayName(false).getString();
                    owner.method_43496(OdysseyMessages.pokemonStationedRestricted(pname));
                    owner.method_43496(OdysseyMessages.phoneRecallHint());
                    owner.method_17356(class_3417.field_14701, class_3419.field_15248, 0.9F, 1.0F);
                    return;
                }
            }
        });

        // Riding is blocked only for stationed Pokémon. If the rider is null or has no server, the
        // ride goes ahead unchecked.
        CobblemonEvents.RIDE_EVENT_PRE.subscribe(event -> {
            if (event.getPokemon() == null || event.getPokemon().getPokemon() == null) return;
            class_3222 p = event.getPlayer();
            if (p != null && p.method_5682() != null) {
                if (RenmeRix.isPokemonStationed(p.method_5682(), event.getPokemon().getPokemon().getUuid())) {
                    event.cancel();
                    String pname = event.getPokemon().getPokemon().getDisplayName(false).getString();
                    p.method_43496(OdysseyMessages.pokemonRideRestricted(pname));
                    p.method_17356(class_3417.field_14701, class_3419.field_15248, 0.9F, 1.0F);
                }
            }
        });

        // Participant 1 is checked first, and cancelling returns before participant 2 is looked
        // at. If both Pokémon are stationed, only the first owner gets the trade message.
        CobblemonEvents.TRADE_EVENT_PRE.subscribe(event -> {
            Pokemon p1 = event.getTradeParticipant1Pokemon();
            Pokemon p2 = event.getTradeParticipant2Pokemon();
            if (p1 != null && p1.getOwnerPlayer() != null && p1.getOwnerPlayer().method_5682() != null) {
                if (RenmeRix.isPokemonStationed(p1.getOwnerPlayer().method_5682(), p1.getUuid())) {
                    event.cancel();
                    p1.getOwnerPlayer().method_43496(OdysseyMessages.pokemonTradeRestricted());
                    return;
                }
            }
            if (p2 != null && p2.getOwnerPlayer() != null && p2.getOwnerPlayer().method_5682() != null) {
                if (RenmeRix.isPokemonStationed(p2.getOwnerPlayer().method_5682(), p2.getUuid())) {
                    event.cancel();
                    p2.getOwnerPlayer().method_43496(OdysseyMessages.pokemonTradeRestricted());
                }
            }
        });

        // Blocks the release before it happens. The post-release handler further down only reaches
        // Pokémon that got past this check.
        CobblemonEvents.POKEMON_RELEASED_EVENT_PRE.subscribe(event -> {
            if (event.getPokemon() == null) return;
            class_3222 p = event.getPlayer();
            if (p != null && p.method_5682() != null) {
                if (RenmeRix.isPokemonStationed(p.method_5682(), event.getPokemon().getUuid())) {
                    event.cancel();
                    p.method_43496(OdysseyMessages.pokemonReleaseRestricted());
                    p.method_17356(class_3417.field_14701, class_3419.field_15248, 0.9F, 1.0F);
                }
            }
        });

        // After a recall, every defender assignment pointing at this Pokémon's UUID is rechecked.
        // A null owner is skipped inside revalidateOwnerAssignments.
        CobblemonEvents.POKEMON_RECALL_POST.subscribe(recallEvent -> revalidateOwnerAssignments(
                gymDefenderService,
                recallEvent.getPokemon().getOwnerPlayer(),
                recallEvent.getPokemon().getUuid()
        ));
        // Runs four steps in order: assignment recheck, arena placement, reward aspect swap, then
        // effects. The last three share one catch-all, so an exception in placement silently skips
        // the swap and the effects.
        CobblemonEvents.POKEMON_SENT_POST.subscribe(sentEvent -> {
            revalidateOwnerAssignments(
                    gymDefenderService,
                    sentEvent.getPokemon().getOwnerPlayer(),
                    sentEvent.getPokemon().getUuid()
            );
            try {
                // Inside the Dynamax Arena dimension, place the sent Pokemon on the player's side of the platform
                if (sentEvent.getLevel() != null && "cobble_go_odyssey:max_battle_arena".equals(sentEvent.getLevel().method_27983().method_29177().toString())) {
                    com.cobblemon.mod.common.entity.pokemon.PokemonEntity entity = sentEvent.getPokemon().getEntity();
                    if (entity != null) {
                        if (entity.method_23321() < 5000.0) {
                            // Rounds the entity's Z to the nearest multiple of
                            // ArenaSlotLayout.SPACING, giving the same lane centre the
                            // battle-start handler derives from the player. For example, a Z of
                            // 1.4 spacings rounds to 1 spacing, and the entity ends up at SPACING
                            // + 0.5.
                            double centerZ = Math.round(entity.method_23321() / ArenaSlotLayout.SPACING) * ArenaSlotLayout.SPACING;
                            double entityZ = centerZ + 0.5;
                            
                            // X 8.0 matches the player-side spot used at battle start. Y comes
                            // from groundYAt searching around 125, so the Pokémon lands on the
                            // first suitable block rather than at a fixed height.
                            double entityX = 8.0;
                            double entityY = com.renmerix.cobblemon.CobblemonEventBridge.groundYAt(
                                    sentEvent.getLevel(), entityX, 125.0, entityZ);
                            
                            // Teleports with yaw 90 and then sets the same 90 through method_5847
                            // and method_5636, so every rotation value faces the boss side.
                            entity.method_48105(sentEvent.getLevel(), entityX, entityY, entityZ,
                                    java.util.Set.of(), 90.0F, 0.0F);
                            
                            entity.method_5847(90.0F);
                            entity.method_5636(90.0F);
                        }
                    }
                }

                com.cobblemon.mod.common.pokemon.Pokemon pkmn = sentEvent.getPokemon();
                if (pkmn != null) {
                    // Fuera de la dimensión Dynamax, las recompensas Max cambian el aspecto gmax por msd:dmax
                    if (sentEvent.getLevel() != null && !isMaxBattleDimension(sentEvent.getLevel())) {
                        if (CobblemonPartyAccessorImpl.isOdysseyMaxReward(pkmn)) {
                            // Only a reward carrying the forced gmax aspect is changed here. The
                            // set is copied, edited and written back with setForcedAspects, then
                            // updateAspects and updateForm apply the new look.
                            if (pkmn.getForcedAspects().contains("gmax")) {
                                HashSet<String> aspects = new HashSet<>(pkmn.getForcedAspects());
                                aspects.remove("gmax");
                                aspects.add("msd:dmax");
                                pkmn.setForcedAspects(aspects);
                                pkmn.updateAspects();
                                pkmn.updateForm();
                            }
                        }
                    }

                    // Dynamax / Gigamax Visual FX when sent into battle or overworld
                    if (pkmn.getDmaxLevel() == 10 || pkmn.getGmaxFactor() || pkmn.getForcedAspects().contains("max_raid") || pkmn.getForcedAspects().contains("msd:dmax")) {
                        com.cobblemon.mod.common.entity.pokemon.PokemonEntity entity = pkmn.getEntity();
                        if (entity != null) {
                            class_1937 lvl = entity.method_37908();
                            if (lvl instanceof class_3218 sl) {
                                // Spawns twenty particles of one kind 0.3 above the entity and one
                                // particle of another kind 0.8 above it, then plays a sound at
                                // pitch 1.4.
                                sl.method_14199(class_2398.field_11216, entity.method_23317(), entity.method_23318() + 0.3, entity.method_23321(), 20, 0.4, 0.2, 0.4, 0.05);
                                sl.method_14199(class_2398.field_17909, entity.method_23317(), entity.method_23318() + 0.8, entity.method_23321(), 1, 0, 0, 0, 0);
                                sl.method_43128(null, entity.method_23317(), entity.method_23318(), entity.method_23321(), class_3417.field_14703, class_3419.field_15248, 1.0F, 1.4F);
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {}
        });


        // Battle start positioning in the max battle arena: player and Pokemon on their fixed spots
        CobblemonEvents.BATTLE_STARTED_POST.subscribe(battleEvent -> {
            try {
                com.cobblemon.mod.common.api.battles.model.PokemonBattle battle = battleEvent.getBattle();
                if (battle == null) return;
                class_3222 sp = null;
                // Picks the first player who is either in the max_battle_arena dimension or inside
                // their own Forest Lab run. Only that player's lane is used for positioning.
                for (class_3222 p : battle.getPlayers()) {
                    if (p != null && ("cobble_go_odyssey:max_battle_arena".equals(p.method_37908().method_27983().method_29177().toString())
                            || ForestLabOdysseyService.isInsideOwnRun(p))) {
                        sp = p;
                        break;
                    }
                }
                if (sp == null) {
                    // Not a max-battle arena or Forest Lab fight
                    return;
                }
                // Forest Lab runs handle their own battle start.
                if (ForestLabOdysseyService.isInsideOwnRun(sp)) {
                    ForestLabOdysseyService.onBattleStarted(battle, sp);
                    return;
                }
                // Move the player back to the battle spot if they strayed from it.
                class_3218 arenaLevel = (class_3218) sp.method_37908();
                // Uses the same SPACING rounding as the send-out handler, so the player, their
                // Pokémon and the boss share one lane.
                double centerZ = Math.round(sp.method_23321() / ArenaSlotLayout.SPACING) * ArenaSlotLayout.SPACING;
                // Only X and Y are tested against the spot (18.2, 125), while Z is snapped to the
                // lane centre when a teleport happens. For example, a player at X 20.5 is 2.3 away
                // and stays put, while one at X 22 is 3.8 away and is moved.
                if (Math.abs(sp.method_23317() - 18.2) > 3.0 || Math.abs(sp.method_23318() - 125.0) > 2.0) {
                    sp.method_14251(arenaLevel, 18.2, 125.0, centerZ + 0.5, 90.0F, 0.0F);
                }

                // playerIndex spaces player-side Pokémon 2 blocks apart along Z: the first goes to
                // centerZ + 0.5, the second to centerZ + 2.5, and so on. Every non-player active
                // Pokémon gets the same boss spot.
                int playerIndex = 0;
                for (com.cobblemon.mod.common.battles.ActiveBattlePokemon active : battle.getActivePokemon()) {
                    if (active == null || active.getBattlePokemon() == null) continue;
                    com.cobblemon.mod.common.entity.pokemon.PokemonEntity pe = active.getBattlePokemon().getEntity();
                    boolean isPlayerSide = active.getActor() instanceof com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
                    if (isPlayerSide) {
                        // Player's Pokemon faces the boss (yaw 90°), one spot per player Pokemon
                        double onX = 8.0; double onY = 125.0; double onZ = centerZ + 0.5 + (playerIndex * 2.0); playerIndex++;
                        if (pe != null) {
                            pe.method_48105(arenaLevel, onX, onY, onZ, java.util.Set.of(), 90.0F, 0.0F);
                            pe.method_5847(90.0F);
                            pe.method_5636(90.0F);
                        }
                    } else {
                        // Boss at the fixed anchor X=0.5, facing the player (yaw -90°)
                        double onX = 0.5; double onY = 125.0; double onZ = centerZ + 0.5;
                        if (pe != null) {
                            pe.method_48105(arenaLevel, onX, onY, onZ, java.util.Set.of(), -90.0F, 0.0F);
                            pe.method_5847(-90.0F);
                            pe.method_5636(-90.0F);
                        }
                    }
                }
            } catch (Throwable ignored) {}
        });

        // Applies only to hits inside an Odyssey arena dimension. During the catch phase, a ball
        // thrown by a player already in capturedPlayers is removed and that player loses their
        // Honor Balls; any other ball goes on unchanged.
        CobblemonEvents.THROWN_POKEBALL_HIT.subscribe(hitEvent -> {
            try {
                if (hitEvent.getPokemon() == null || hitEvent.getPokemon().method_37908() == null) return;
                if (!isMaxBattleDimension(hitEvent.getPokemon().method_37908())) return;
                
                com.renmerix.powerspot.MaxBattleArenaManager.RaidSession session = com.renmerix.powerspot.MaxBattleArenaManager.getSessionForEntity(hitEvent.getPokemon());
                if (session != null && session.isCatchPhase) {
                    if (hitEvent.getPokeBall() != null) {
                        class_1297 thrower = hitEvent.getPokeBall().method_24921();
                        if (thrower instanceof class_3222 sp) {
                            if (session.capturedPlayers.contains(sp.method_5667())) {
                                // Already caught it: de-spawn the projectile and take the Honor Balls
                                hitEvent.cancel();
                                hitEvent.getPokeBall().method_31472();
                                com.renmerix.powerspot.MaxBattleArenaManager.removeHonorBalls(sp);
                            }
                        }
                    }
                    return;
                }
                // Outside the catch phase every hit is cancelled. The thrower gets the result of
                // pokeball.method_7495() through method_7270, plus the blocked-catch message, and
                // the projectile is then removed with method_31472.
                hitEvent.cancel();
                com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity pokeball = hitEvent.getPokeBall();
                if (pokeball != null) {
                    class_1297 thrower = pokeball.method_24921();
                    if (thrower instanceof class_3222 sp) {
                        sp.method_7270(pokeball.method_7495());
                        sp.method_7353(OdysseyMessages.maxBattleCatchBlocked(), false);
                        sp.method_17356(class_3417.field_15150, class_3419.field_15248, 1.0F, 1.0F);
                    }
                    pokeball.method_31472();
                }
            } catch (Throwable ignored) {}
        });

        // Inside an arena dimension the catch rate is forced to either 1.0 or 0.0 depending on the
        // catch phase. Catch rates in other dimensions are not touched.
        CobblemonEvents.POKEMON_CATCH_RATE.subscribe(rateEvent -> {
            try {
                if (rateEvent.getPokemonEntity() != null && rateEvent.getPokemonEntity().method_37908() != null && isMaxBattleDimension(rateEvent.getPokemonEntity().method_37908())) {
                    com.renmerix.powerspot.MaxBattleArenaManager.RaidSession session = com.renmerix.powerspot.MaxBattleArenaManager.getSessionForEntity(rateEvent.getPokemonEntity());
                    if (session != null && session.isCatchPhase) {
                        rateEvent.setCatchRate(1.0F); // Max catch rate in Dynamax Arena
                    } else {
                        rateEvent.setCatchRate(0.0F); // Catch entirely impossible outside of the catch phase
                    }
                }
            } catch (Throwable ignored) {}
        });

        // A second gate on catches. Cobblemon's CaptureContext takes the shake count, whether the
        // capture succeeds, and whether it is critical, so the catch phase gives three shakes and
        // a success, and any other time gives zero shakes and a failure, with a message to the
        // thrower.
        CobblemonEvents.POKE_BALL_CAPTURE_CALCULATED.subscribe(calcEvent -> {
            try {
                if (calcEvent.getPokemonEntity() != null && calcEvent.getPokemonEntity().method_37908() != null && isMaxBattleDimension(calcEvent.getPokemonEntity().method_37908())) {
                    com.renmerix.powerspot.MaxBattleArenaManager.RaidSession session = com.renmerix.powerspot.MaxBattleArenaManager.getSessionForEntity(calcEvent.getPokemonEntity());
                    if (session != null && session.isCatchPhase) {
                        // Guaranteed capture during the catch phase
                        calcEvent.setCaptureResult(new com.cobblemon.mod.common.api.pokeball.catching.CaptureContext(3, true, false));
                    } else {
                        // Catching outside of the catch phase is completely impossible
                        calcEvent.setCaptureResult(new com.cobblemon.mod.common.api.pokeball.catching.CaptureContext(0, false, false));
                        class_1309 thrower = calcEvent.getThrower();
                        if (thrower instanceof class_3222 sp) {
                            sp.method_7353(OdysseyMessages.maxBattleCatchBlocked(), false);
                            sp.method_17356(class_3417.field_15150, class_3419.field_15248, 1.0F, 1.0F);
                        }
                    }
                }
            } catch (Throwable ignored) {}
        });

        // Looks up the session by the capturing player's UUID rather than by the entity. Gym raid
        // rewards skip configureCaughtMaxPokemon, but every catch-phase capture still goes to
        // handlePokemonCapturedInCatchPhase.
        CobblemonEvents.POKEMON_CAPTURED.subscribe(captureEvent -> {
            try {
                class_3222 sp = captureEvent.getPlayer();
                if (sp == null || sp.method_37908() == null) return;
                if (!isMaxBattleDimension(sp.method_37908())) return;
                
                com.renmerix.powerspot.MaxBattleArenaManager.RaidSession session = com.renmerix.powerspot.MaxBattleArenaManager.getSessionForPlayer(sp.method_5667());
                if (session != null && session.isCatchPhase) {
                    if (!session.gymRaidReward) {
                        boolean isGigamax = com.renmerix.powerspot.PowerSpotMinimonIntegration.isGigamax(session.bossSpecies);
                        com.renmerix.cobblemon.CobblemonMaxBattleHelper.configureCaughtMaxPokemon(captureEvent.getPokemon(), isGigamax);
                    }
                    com.renmerix.powerspot.MaxBattleArenaManager.handlePokemonCapturedInCatchPhase(sp, session, captureEvent.getPokemon());
                }
            } catch (Throwable ignored) {}
        });

        // The lure tooltip is sent immediately. Normalising waits 40 ticks and fetches the player
        // again by UUID, so a player who has left by then is skipped. Both the party and the PC
        // are processed.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // The lure tooltips are broadcast only when they change, so a joining player gets them here.
            LureTooltipServer.send(handler.method_32311());
            java.util.UUID playerUuid = handler.method_32311().method_5667();
            server.method_18858(new class_3738(server.method_3780() + 40, () -> {
                class_3222 player = server.method_3760().method_14602(playerUuid);
                if (player == null) return;
                try {
                    for (Pokemon p : Cobblemon.INSTANCE.getStorage().getParty(player)) {
                        normalizeOwnedMaxPokemon(p);
                    }
                    for (Pokemon p : Cobblemon.INSTANCE.getStorage().getPC(player)) {
                        normalizeOwnedMaxPokemon(p);
                    }
                } catch (Throwable ignored) {}
            }));
        });

        // Runs on ticks divisible by 10. Each party Pokémon gets at most one effect, in this
        // order: max reward, then Ultra reward, then lore reward. An exception skips only the
        // current player's remaining Pokémon.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (server.method_3780() % 10 == 0) {
                // Ambient particles around sent-out reward Pokemon in every player's party.
                for (class_3222 p : server.method_3760().method_14571()) {
                    try {
                        for (com.cobblemon.mod.common.pokemon.Pokemon pkmn : Cobblemon.INSTANCE.getStorage().getParty(p)) {
                            if (pkmn != null) {
                                com.cobblemon.mod.common.entity.pokemon.PokemonEntity entity = pkmn.getEntity();
                                if (entity != null && entity.method_5805()) {
                                    class_1937 lvl = entity.method_37908();
                                    if (lvl instanceof class_3218 sl) {
                                        if (isOwnedMaxPokemon(pkmn)) {
                                            // The tick count passed here is already a multiple of
                                            // 10, so the same check inside
                                            // spawnDynamaxCloudsAndAura always passes on this
                                            // path.
                                            spawnDynamaxCloudsAndAura(sl, entity, server.method_3780());
                                        } else if (pkmn.getPersistentData().method_10577("odyssey_ultra_reward")) {
                                            // Particles for Ultra rewards
                                            sl.method_14199(class_2398.field_11207, entity.method_23317(), entity.method_23318() + entity.method_17682() * 0.6, entity.method_23321(), 1, 0.35, 0.3, 0.35, 0.01);
                                            sl.method_14199(class_2398.field_23190, entity.method_23317(), entity.method_23318() + 0.2, entity.method_23321(), 2, 0.3, 0.1, 0.3, 0.01);
                                        } else if (pkmn.getPersistentData().method_10577("odyssey_lore_reward")) {
                                            sl.method_14199(class_2398.field_11215, entity.method_23317(), entity.method_23318() + entity.method_17682() + 0.3, entity.method_23321(), 3, 0.3, 0.2, 0.3, 0.3);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Throwable ignored) {}
                }
            }
        });

        // Resolves battle results for Forest Lab runs, max battle arena raids and Rocket battles.
        CobblemonEvents.BATTLE_VICTORY.subscribe(victory -> {
            // wasWildCapture is read once and captured by every delayed task. Each player in the
            // battle goes to exactly one branch: Forest Lab run, Rocket battle outside the arena,
            // or arena raid session.
            try {
                com.cobblemon.mod.common.api.battles.model.PokemonBattle battle = victory.getBattle();
                if (battle == null) return;

                boolean wasWildCapture = victory.getWasWildCapture();
                for (class_3222 p : battle.getPlayers()) {
                    if (p == null || p.method_37908() == null) continue;
                    if (ForestLabOdysseyService.isInsideOwnRun(p)) {
                        boolean playerWon = false;
                        // A player has won only if some winner is a PlayerBattleActor whose entity
                        // equals that player.
                        for (com.cobblemon.mod.common.api.battles.model.actor.BattleActor actor : victory.getWinners()) {
                            if (actor instanceof com.cobblemon.mod.common.battles.actor.PlayerBattleActor pba
                                    && p.equals(pba.getEntity())) {
                                playerWon = true;
                                break;
                            }
                        }
                        final boolean win = playerWon;
                        final class_3222 runPlayer = p;
                        if (runPlayer.method_5682() != null) {
                            runPlayer.method_5682().method_18858(new class_3738(
                                    runPlayer.method_5682().method_3780() + 5,
                                    () -> {
                                        // Five ticks later a win advances the run and a loss fails
                                        // it. A win that came from a wild capture does neither.
                                        if (win && !wasWildCapture) {
                                            ForestLabOdysseyService.advance(runPlayer);
                                        } else if (!win) {
                                            ForestLabOdysseyService.fail(runPlayer);
                                        }
                                    }));
                        }
                        continue;
                    }
                    String dim = p.method_37908().method_27983().method_29177().toString();
                    if (!"cobble_go_odyssey:max_battle_arena".equals(dim)) {
                        // Outside the max battle arena, resolve a pending Rocket battle for this player.
                        if (PersistentRocketService.ACTIVE_ROCKET_BATTLES.containsKey(p.method_5667())) {
                            final java.util.UUID playerId = p.method_5667();
                            // The Rocket entry is removed whatever the outcome, so a loss or a
                            // wild-capture win just drops the pending run id. resolveBattleVictory
                            // is queued only for a real win.
                            final java.util.UUID runId = PersistentRocketService.ACTIVE_ROCKET_BATTLES.remove(playerId);
                            boolean playerWon = false;
                            for (com.cobblemon.mod.common.api.battles.model.actor.BattleActor actor : victory.getWinners()) {
                                if (actor instanceof com.cobblemon.mod.common.battles.actor.PlayerBattleActor pba
                                        && p.equals(pba.getEntity())) {
                                    playerWon = true;
                                    break;
                                }
                            }
                            if (playerWon && !wasWildCapture && p.method_5682() != null) {
                                final class_3222 rocketPlayer = p;
                                rocketPlayer.method_5682().method_18858(new class_3738(
                                        rocketPlayer.method_5682().method_3780() + 5,
                                        () -> {
                                            try {
                                                RenmeRix.rocket().resolveBattleVictory(
                                                        rocketPlayer.method_5682(), rocketPlayer, runId);
                                            } catch (Throwable rocketError) {}
                                        }));
                            }
                        }
                        continue;
                    }
                    
                    com.renmerix.powerspot.MaxBattleArenaManager.RaidSession session = com.renmerix.powerspot.MaxBattleArenaManager.getSessionForPlayer(p.method_5667());
                    if (session == null) continue;
                    // Si estamos en Catch Phase o el boss ya murió legítimamente, no interferir
                    if (session.isCatchPhase || session.bossLegitimatelyDefeated || session.adminWinTriggered) continue;

                    // Verificar si el jugador está en la lista de ganadores
                    boolean playerWon = false;
                    for (com.cobblemon.mod.common.api.battles.model.actor.BattleActor actor : victory.getWinners()) {
                        if (actor instanceof com.cobblemon.mod.common.battles.actor.PlayerBattleActor pba) {
                            if (p.equals(pba.getEntity())) {
                                playerWon = true;
                                break;
                            }
                        }
                    }

                    final boolean win = playerWon;
                    final class_3222 player = p;
                    // Delay de 5 ticks antes de resolver el resultado
                    if (player.method_5682() != null) {
                        player.method_5682().method_18858(new class_3738(
                                player.method_5682().method_3780() + 5,
                                () -> {
                                    try {
                                        // A win from a wild capture leads to neither handler, so
                                        // only a real win or a loss changes the session.
                                        if (win && !wasWildCapture) {
                                            MaxBattleArenaManager.handleBattleVictory(player, true);
                                        } else if (!win) {
                                            MaxBattleArenaManager.handlePlayerBattleDefeat(player);
                                        }
                                    } catch (Throwable ignored) {}
                                }));
                    }
                }
            } catch (Throwable ignored) {}
        });

        // Cuando un jugador huye de una batalla de arena, cuenta como derrota
        CobblemonEvents.BATTLE_FLED.subscribe(fled -> {
            // Mirrors the victory handler, except every flee counts as a loss. Here the Forest Lab
            // check comes before the world null check, so runs are failed even when the player has
            // no world.
            try {
                com.cobblemon.mod.common.api.battles.model.PokemonBattle battle = fled.getBattle();
                if (battle == null) return;

                for (class_3222 p : battle.getPlayers()) {
                    if (p == null) continue;
                    if (ForestLabOdysseyService.isInsideOwnRun(p)) {
                        final class_3222 runPlayer = p;
                        if (runPlayer.method_5682() != null) {
                            runPlayer.method_5682().method_18858(new class_3738(
                                    runPlayer.method_5682().method_3780() + 5,
                                    () -> ForestLabOdysseyService.fail(runPlayer)));
                        }
                        continue;
                    }
                    if (p.method_37908() == null) continue;
                    String dim = p.method_37908().method_27983().method_29177().toString();
                    if (!"cobble_go_odyssey:max_battle_arena".equals(dim)) continue;

                    com.renmerix.powerspot.MaxBattleArenaManager.RaidSession session = com.renmerix.powerspot.MaxBattleArenaManager.getSessionForPlayer(p.method_5667());
                    if (session == null) continue;
                    // Uses the same session guards as victory, so fleeing after the boss falls or
                    // during the catch phase does not count as a defeat.
                    if (session.isCatchPhase || session.bossLegitimatelyDefeated || session.adminWinTriggered) continue;

                    final class_3222 player = p;
                    if (player.method_5682() != null) {
                        player.method_5682().method_18858(new class_3738(
                                player.method_5682().method_3780() + 5,
                                () -> {
                                    try {
                                        MaxBattleArenaManager.handlePlayerBattleDefeat(player);
                                    } catch (Throwable ignored) {}
                                }));
                    }
                }
            } catch (Throwable ignored) {}
        });

        // Uses the releasing player's server directly. A null server is ignored inside
        // revalidateAssignments.
        CobblemonEvents.POKEMON_RELEASED_EVENT_POST.subscribe(releaseEvent -> revalidateAssignments(
                gymDefenderService,
                releaseEvent.getPlayer().method_5682(),
                releaseEvent.getPokemon().getUuid()
        ));
        // Cancels every spawn that Cobblemon reports inside any dimension that
        // isMaxBattleDimension accepts.
        CobblemonEvents.ENTITY_SPAWN.subscribe(spawnEvent -> {
            try {
                if (spawnEvent.getEntity() == null || spawnEvent.getEntity().method_37908() == null) return;
                if (isMaxBattleDimension(spawnEvent.getEntity().method_37908())) {
                    spawnEvent.cancel(); // No spawns inside the Odyssey arenas
                }
            } catch (Throwable ignored) {}
        });
    }

    /**
     * A null player means no server can be found, so nothing is rechecked.
     */
    private static void revalidateOwnerAssignments(
            GymDefenderService gymDefenderService,
            class_3222 player,
            java.util.UUID pokemonUuid
    ) {
        if (player != null) {
            revalidateAssignments(gymDefenderService, player.method_5682(), pokemonUuid);
        }
    }

    /**
     * Scans every assignment rather than stopping at the first match, so each assignment that
     * holds this Pokémon is passed to releaseIfUnavailable. The service decides whether to
     * actually release it.
     */
    private static void revalidateAssignments(
            GymDefenderService gymDefenderService,
            MinecraftServer server,
            java.util.UUID pokemonUuid
    ) {
        if (server == null) {
            return;
        }
        for (DefenderAssignment assignment : gymDefenderService.allAssignments(server)) {
            if (assignment.pokemonUuid().equals(pokemonUuid)) {
                gymDefenderService.releaseIfUnavailable(server, assignment.assignmentId());
            }
        }
    }

    /**
     * The same reward test that the send-out aspect swap uses.
     */
    static boolean isOwnedMaxPokemon(com.cobblemon.mod.common.pokemon.Pokemon pokemon) {
        return CobblemonPartyAccessorImpl.isOdysseyMaxReward(pokemon);
    }

    /**
     * Gives a reward Pokémon the msd:dmax and max_raid aspects, removes dmax and gmax, deletes the
     * is_max flag and raises the scale to at least 1.25. For example, forced {gmax} becomes
     * {msd:dmax, max_raid}. Aspects are rewritten only when something changed. The
     * odyssey_max_reward flag is written on every call, and the entity's ASPECTS data is synced
     * whenever it differs from the Pokémon.
     */
    static void restoreMaxRewardLook(com.cobblemon.mod.common.pokemon.Pokemon pokemon) {
        if (!isOwnedMaxPokemon(pokemon) || pokemon.getForcedAspects() == null) {
            return;
        }
        HashSet<String> aspects = new HashSet<>(pokemon.getForcedAspects());
        boolean changed = aspects.add("msd:dmax");
        changed |= aspects.add("max_raid");
        changed |= aspects.remove("dmax");
        changed |= aspects.remove("gmax");
        pokemon.getPersistentData().method_10556("odyssey_max_reward", true);
        if (pokemon.getPersistentData().method_10577("is_max")) {
            pokemon.getPersistentData().method_10551("is_max");
            changed = true;
        }
        // Only raises the scale and never lowers it. A reward already at 1.3 keeps 1.3.
        if (pokemon.getScaleModifier() < 1.25F) {
            pokemon.setScaleModifier(1.25F);
            changed = true;
        }
        if (changed) {
            pokemon.setForcedAspects(aspects);
            pokemon.updateAspects();
            pokemon.updateForm();
        }
        com.cobblemon.mod.common.entity.pokemon.PokemonEntity entity = pokemon.getEntity();
        if (entity != null && !pokemon.getAspects().equals(entity.method_5841().method_12789(com.cobblemon.mod.common.entity.pokemon.PokemonEntity.Companion.getASPECTS()))) {
            entity.method_5841().method_12778(com.cobblemon.mod.common.entity.pokemon.PokemonEntity.Companion.getASPECTS(), pokemon.getAspects());
        }
    }

    /**
     * Reward Pokémon are restored. Any other Pokémon is downgraded only when it has both the
     * is_max and max_raid flags and lacks mega_raid_reward. The copied aspect set is used only by
     * the downgrade path.
     */
    static void normalizeOwnedMaxPokemon(com.cobblemon.mod.common.pokemon.Pokemon pokemon) {
        if (pokemon == null || pokemon.getForcedAspects() == null) {
            return;
        }
        HashSet<String> aspects = new HashSet<>(pokemon.getForcedAspects());
        if (isOwnedMaxPokemon(pokemon)) {
            restoreMaxRewardLook(pokemon);
        } else {
            // Only non-reward Max Raid leftovers are downgraded here; Mega raid rewards are left alone.
            if (pokemon.getPersistentData() != null
                    && !pokemon.getPersistentData().method_10577("mega_raid_reward")
                    && pokemon.getPersistentData().method_10577("is_max")
                    && pokemon.getPersistentData().method_10577("max_raid")) {
                boolean changed;
                changed = aspects.remove("msd:dmax");
                changed |= aspects.remove("max_raid");
                changed |= aspects.remove("dmax");
                // The entry test already required both flags, so on this path both are removed and
                // changed always ends up true.
                if (pokemon.getPersistentData() != null && (pokemon.getPersistentData().method_10577("max_raid") || pokemon.getPersistentData().method_10577("is_max"))) {
                    pokemon.getPersistentData().method_10551("max_raid");
                    pokemon.getPersistentData().method_10551("is_max");
                    changed = true;
                }
                // The scale is reset to 1.0 only if it is within 0.001 of 1.25, the value
                // restoreMaxRewardLook sets, so any other custom scale is kept.
                if (changed && Math.abs(pokemon.getScaleModifier() - 1.25F) < 0.001F) {
                    pokemon.setScaleModifier(1.0F);
                }
                if (changed) {
                    pokemon.setForcedAspects(aspects);
                    pokemon.updateAspects();
                    pokemon.updateForm();
                }
            }
        }
    }

    /**
     * Spawns three particles 0.2 above the entity, but only on ticks divisible by 10. Null
     * arguments do nothing.
     */
    public static void spawnDynamaxCloudsAndAura(class_3218 world, class_1297 entity, int tickCount) {
        if (world == null || entity == null) return;
        // Visual effect only
        if (tickCount % 10 == 0) {
            world.method_14199(class_2398.field_11214, entity.method_23317(), entity.method_23318() + 0.2, entity.method_23321(), 3, 0.35, 0.1, 0.35, 0.02);
        }
    }

    /**
     * Scans down from floor(startY) + 2 to floor(startY) - 6 and returns the first y where the
     * shape at pos.method_10074() is not empty and the shape at pos is empty. With startY 125.0
     * that checks 127 down to 119. If no y matches, startY is returned unchanged.
     */
    static double groundYAt(class_1937 world, double x, double startY, double z) {
        int startBlockY = (int) Math.floor(startY);
        for (int y = startBlockY + 2; y >= startBlockY - 6; y--) {
            class_2338 pos = class_2338.method_49637(x, y, z);
            if (!world.method_8320(pos.method_10074()).method_26220(world, pos.method_10074()).method_1110()
                    && world.method_8320(pos).method_26220(world, pos).method_1110()) {
                return y;
            }
        }
        return startY;
    }

    /**
     * Accepts any dimension that OdysseyDimensions.isOdysseyArena accepts. The catch, spawn and
     * aspect rules use this helper, while placement and battle results compare the exact
     * max_battle_arena id.
     */
    public static boolean isMaxBattleDimension(class_1937 world) {
        if (world == null) return false;
        return com.renmerix.arena.OdysseyDimensions.isOdysseyArena(world);
    }
}

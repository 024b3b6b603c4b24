/*
 * Runs a one-per-player trainer battle beside a landed balloon. start validates the player and the
 * balloon, spawns two NPCs at free spots, gives the first NPC a three-Pokémon shadow party and
 * starts a singles battle against it, then stores a Session keyed by the player's UUID. Battle
 * victory and flee events set the resolved, won and fled flags on the session whose battle
 * matches. tick ends battles that lose their player or balloon or run past their deadline,
 * discards both NPCs, drops the session and then picks a victory, crew return or plain message.
 * register must run so these listeners are active.
 */
package com.renmerix.rocket;

import com.renmerix.arena.GlobalRaidService;
import com.renmerix.cobblemon.CobblemonMaxBattleHelper;
import com.renmerix.core.RenmeRix;
import com.renmerix.powerspot.MaxBattleArenaManager;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.storage.party.NPCPartyStore;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class RocketBalloonBattleService {
    /**
     * Marker added to both battle NPCs; the load and interaction handlers in register use it to
     * recognise them.
     */
    private static final String TAG = "odyssey_balloon_battle";
    /**
     * At most one session per player, because start refuses a player whose UUID is already a key;
     * the event handlers, tick and active all read this map.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private RocketBalloonBattleService() {
    }

    /**
     * Compares by identity, so only this exact balloon object counts; a linear scan over all
     * sessions.
     */
    public static boolean active(RocketBalloonEntity balloon) {
        return SESSIONS.values().stream().anyMatch(session -> session.balloon == balloon);
    }

    public static void register() {
        // A victory counts only if it was not a wild capture and one winner is a player actor
        // whose entity equals the session's player; battles are matched by identity.
        CobblemonEvents.BATTLE_VICTORY.subscribe(event -> {
            for (Session session : SESSIONS.values()) {
                if (session.battle == event.getBattle()) {
                    session.resolved = true;
                    session.won = !event.getWasWildCapture()
                            && event.getWinners().stream().anyMatch(actor -> actor instanceof PlayerBattleActor playerActor
                            && session.player.equals(playerActor.getEntity()));
                }
            }
        });
        // Fleeing marks the session resolved but lost; tick later uses fled to start the crew's
        // return instead of sending the plain message.
        CobblemonEvents.BATTLE_FLED.subscribe(event -> {
            for (Session session : SESSIONS.values()) {
                if (session.battle == event.getBattle()) {
                    session.resolved = true;
                    session.won = false;
                    session.fled = true;
                }
            }
        });
        ServerTickEvents.END_SERVER_TICK.register(RocketBalloonBattleService::tick);
        // Dropping sessions on stop leaves tagged NPCs in the world; the load handler below
        // discards them the next time they load, since no session then holds them.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> SESSIONS.clear());
        // Tagged battle NPCs that no longer belong to a session are discarded when loaded
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (entity.method_5752().contains(TAG)
                    && SESSIONS.values().stream().noneMatch(session -> session.jessie == entity || session.james == entity)) {
                entity.method_31472();
            }
        });
        // Returns one fixed result for any entity carrying the tag and the other result for every
        // other entity.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) ->
                entity.method_5752().contains(TAG) ? class_1269.field_5812 : class_1269.field_5811);
    }

    /**
     * Checks run in order and each failure sends its own message and returns before any NPC is
     * created.
     */
    public static void start(class_3222 player, RocketBalloonEntity balloon) {
        if (!balloon.isTargetPlayer(player) || player.method_5858(balloon) > 1024
                || !balloon.isLanded() || balloon.isRisingAway() || balloon.isCrewReturning()
                || balloon.isDefeated()) {
            message(player, "Este globo no está disponible para combatir contigo.");
            return;
        }
        if (!player.method_5805() || player.method_7325()) {
            message(player, "Debes estar vivo y fuera del modo espectador.");
            return;
        }
        // Blocks a second battle on the same balloon, a second session for the player, and overlap
        // with raids, pending raid rewards or other max battles.
        if (active(balloon) || SESSIONS.containsKey(player.method_5667())
                || GlobalRaidService.hasPendingReward(player.method_5667())
                || GlobalRaidService.isPlayerInAnyRaid(player.method_5667())
                || CobblemonMaxBattleHelper.isPlayerInBattle(player)
                || MaxBattleArenaManager.getSessionForPlayer(player.method_5667()) != null) {
            message(player, "Termina tu combate o rescate pendiente antes de iniciar otro.");
            return;
        }
        // The loop keeps going after a match, but the result is the same: true if any party member
        // has health above zero.
        boolean hasHealthy = false;
        for (Pokemon partyPokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            if (partyPokemon.getCurrentHealth() > 0) {
                hasHealthy = true;
            }
        }
        if (!hasHealthy) {
            message(player, "Necesitas al menos un Pokémon sano.");
            return;
        }

        // Both NPCs exist from here but are only added to the world after the spots and the party
        // are ready; the catch discards both on any failure.
        class_3218 level = player.method_51469();
        NPCEntity jessie = new NPCEntity(level);
        NPCEntity james = new NPCEntity(level);
        try {
            configure(jessie, "jessie", "Jessie y James");
            configure(james, "james", "James");

            // Look for two standable spots on rings of growing radius around the balloon
            List<class_2338> spots = new ArrayList<>();
            // Radii 4, 6 and 8, each tried at eight angles 45 degrees apart; for example radius 4
            // at step 1 gives cos and sin of about 2.83, rounded to an offset of (3, 0, 3), and
            // step 2 gives (0, 0, 4).
            search:
            for (int radius = 4; radius <= 8; radius += 2) {
                for (int step = 0; step < 8; step++) {
                    double angle = step * Math.PI / 4.0;
                    class_2338 pos = balloon.method_24515().method_10069(
                            (int) Math.round(Math.cos(angle) * radius), 0,
                            (int) Math.round(Math.sin(angle) * radius));
                    // A position that fails this level check is skipped without trying any of its
                    // heights.
                    if (!level.method_22340(pos)) {
                        continue;
                    }
                    // Heights from two below to two above the balloon's level; the first one that
                    // passes is taken and the loop moves on to the next angle, so the two spots
                    // always come from different angles.
                    for (int dy = -2; dy <= 2; dy++) {
                        class_2338 spot = pos.method_10069(0, dy, 0);
                        // The block below the spot must pass a face test for the up side, the
                        // fluid at the spot must pass its check, and a box around the spot,
                        // widened sideways and raised by 2, must pass the space test for the first
                        // NPC.
                        if (level.method_8320(spot.method_10074()).method_26206(level, spot.method_10074(), class_2350.field_11036)
                                && level.method_8316(spot).method_15769()
                                && level.method_8587(jessie, new class_238(spot).method_1009(0.8, 0, 0.8).method_1012(0, 2, 0))) {
                            spots.add(spot);
                            if (spots.size() == 2) {
                                break search;
                            }
                            break;
                        }
                    }
                }
            }
            // Returning here inside the try skips the catch; neither NPC has been added to the
            // world yet.
            if (spots.size() < 2) {
                message(player, "Despeja espacio junto al globo para Jessie y James.");
                return;
            }
            // The first spot goes to the first NPC and the second spot to the other; each is
            // centred on its block and turned to the player's yaw plus 180 degrees.
            for (int i = 0; i < 2; i++) {
                class_2338 spot = spots.get(i);
                NPCEntity npc = i == 0 ? jessie : james;
                npc.method_5808(spot.method_10263() + 0.5, spot.method_10264(), spot.method_10260() + 0.5,
                        player.method_36454() + 180.0f, 0);
            }

            // Only the first NPC gets a party, so the battle below is fought against it alone: two
            // fixed species plus the balloon's shadow species, all at the balloon's level, forced
            // to the shadow aspect and healed.
            NPCPartyStore party = new NPCPartyStore(jessie);
            for (String speciesName : List.of("ekans", "koffing", balloon.getShadowSpecies())) {
                PokemonProperties props = new PokemonProperties();
                props.setSpecies(speciesName);
                props.setLevel(balloon.getPokemonLevel());
                Pokemon pokemon = props.create();
                pokemon.setForcedAspects(new HashSet<>(Set.of("shadow")));
                pokemon.initializeMovesetFromDefault();
                pokemon.heal();
                party.add(pokemon);
            }
            jessie.setParty(party);

            // A refused spawn is thrown so that the catch discards both NPCs and logs it.
            if (!level.method_8649(jessie) || !level.method_8649(james)) {
                throw new IllegalStateException("NPC rejected");
            }
            Object response = BattleBuilder.INSTANCE.pvn(
                    player, jessie, null, BattleFormat.Companion.getGEN_9_SINGLES(), false, false);
            // Any other response means no battle began; both NPCs are discarded and the player may
            // try again.
            if (!(response instanceof SuccessfulBattleStart started)) {
                jessie.method_31472();
                james.method_31472();
                message(player, "No se pudo iniciar el combate. Puedes volver a intentarlo.");
                return;
            }
            // The session is stored only after the battle has started; it expires 24,000 server
            // ticks after the current tick.
            RocketBalloonEntity.stopBalloonMusic(balloon);
            Session session = new Session();
            session.player = player;
            session.balloon = balloon;
            session.jessie = jessie;
            session.james = james;
            session.battle = started.getBattle();
            session.expires = player.method_5682().method_3780() + 24_000L;
            SESSIONS.put(player.method_5667(), session);
            // Tagging happens after the session is in the map, so the load handler sees both NPCs
            // as owned by a session.
            jessie.method_5780(TAG);
            james.method_5780(TAG);
            RocketTrainerService.removeBalloonDuo(level, balloon);
            player.method_7346();
            message(player, "Jessie y James te desafían. Derrota a su equipo para rescatar al Pokémon oscuro.");
        } catch (Exception exception) {
            jessie.method_31472();
            james.method_31472();
            RenmeRix.LOGGER.error("Balloon battle failed", exception);
            message(player, "No se pudo iniciar el combate del globo. No se consumieron objetos.");
        }
    }

    /**
     * Needs permission level 2 and a running session with a player actor; returns 1 once the
     * forced win is sent, otherwise 0. The reward still comes through the victory event and tick.
     */
    public static int winForTesting(class_3222 player) {
        if (!player.method_5687(2)) {
            return 0;
        }
        Session session = SESSIONS.get(player.method_5667());
        if (session == null || session.battle.getEnded()) {
            return 0;
        }
        BattleActor actor = session.battle.getActor(player);
        if (actor == null) {
            return 0;
        }
        session.battle.writeShowdownAction(">forcewin " + actor.getShowdownId());
        message(player, "Victoria de prueba solicitada. Espera el cierre del combate y el rescate.");
        RenmeRix.LOGGER.info("Admin balloon win: player={} battle={}",
                player.method_5667(), session.battle.getBattleId());
        return 1;
    }

    /**
     * Throws when the NPC class is not registered; start's catch turns that into a log entry and a
     * message to the player.
     */
    private static void configure(NPCEntity npc, String suffix, String displayName) {
        NPCClass npcClass = NPCClasses.INSTANCE.getByName("rocket_" + suffix);
        if (npcClass == null) {
            throw new IllegalStateException("Missing NPC: " + suffix);
        }
        npc.setNpc(npcClass);
        npc.initialize(1);
        npc.setForcedResourceIdentifier(class_2960.method_60655("cobble_go_odyssey", "rocket_" + suffix));
        npc.method_5665(class_2561.method_43470(displayName));
        npc.method_5880(true);
        npc.method_5977(true);
        npc.setMovable(false);
        npc.method_5684(true);
        npc.setSkill(1);
    }

    /**
     * Runs at the end of every server tick and removes finished sessions through the iterator so
     * that the map can be changed during the loop.
     */
    private static void tick(MinecraftServer server) {
        Iterator<Session> iterator = SESSIONS.values().iterator();
        while (iterator.hasNext()) {
            Session session = iterator.next();
            // The player list must still return this same player object, which fails after a
            // reconnect; the player must also be alive and in the balloon's world, and the balloon
            // must not be removed or rising away.
            boolean stillOnBalloon = server.method_3760().method_14602(session.player.method_5667()) == session.player
                    && session.player.method_5805()
                    && session.player.method_37908() == session.balloon.method_37908()
                    && !session.balloon.method_31481()
                    && !session.balloon.isRisingAway();
            // won is cleared before the battle is ended, so a loss of player or balloon, or the
            // deadline, never counts as a victory.
            if ((!stillOnBalloon || server.method_3780() > session.expires) && !session.battle.getEnded()) {
                session.won = false;
                session.battle.end();
            }
            // Battles that are still running keep their session until a later tick.
            if (!session.battle.getEnded()) {
                continue;
            }
            // Both NPCs are discarded and the session removed before the outcome runs, whatever
            // the outcome is.
            session.jessie.method_31472();
            session.james.method_31472();
            iterator.remove();
            // Victory needs a resolved win and a player still at the balloon; otherwise a flee
            // starts the crew's return; any other end sends a message, and nothing is sent if the
            // player has left.
            if (session.resolved && session.won && stillOnBalloon) {
                session.balloon.onVictory(session.player);
            } else if (stillOnBalloon && session.fled) {
                session.balloon.beginCrewReturn();
            } else if (stillOnBalloon) {
                message(session.player, "El combate terminó sin victoria. Puedes volver a hablar con Jessie y James.");
            }
        }
    }

    private static void message(class_3222 player, String text) {
        player.method_43496(class_2561.method_43470(text));
    }

    /**
     * Mutable record shared by the event handlers and tick; resolved, won and fled are set only by
     * the events, apart from won being cleared in tick.
     */
    private static final class Session {
        class_3222 player;
        RocketBalloonEntity balloon;
        NPCEntity jessie;
        NPCEntity james;
        PokemonBattle battle;
        boolean won;
        boolean resolved;
        boolean fled;
        long expires;
    }
}

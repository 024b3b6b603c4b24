/*
 * Runs gym challenges: a player who belongs to a team fights a team-owned gym's defenders in a
 * dedicated arena dimension, against an NPC trainer whose party holds healed clones of the
 * defending Pokémon. start validates the challenge and, if needed, queues the arena paste, then
 * begin spawns the NPC, teleports the player and schedules the battle 30 ticks later. Every active
 * challenge lives as a Session in the shared SESSIONS map, keyed by player UUID. Sessions are
 * closed through finish, from Cobblemon victory or flee events or from a periodic tick check.
 * finish lowers fainted defenders' motivation, may mark the gym contested, and later sends the
 * player back.
 */
package com.renmerix.gym;

import com.renmerix.arena.OdysseyDimensions;
import com.renmerix.arena.RaidArenaManager;
import com.renmerix.cobblemon.CobblemonMaxBattleHelper;
import com.renmerix.core.RenmeRix;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.leader.TeamLeaderService;
import com.renmerix.team.TeamId;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.api.storage.party.NPCPartyStore;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleStartResult;
import com.cobblemon.mod.common.battles.ErroredBattleStart;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3738;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * Static-only service; the private constructor prevents instances and register must be called for
 * sessions ever to end.
 */
public final class GymBattleService {
    /**
     * Indexed by colorIndex, so each owner team's gym is fought on its own schematic.
     */
    private static final String[] ARENA_FILES = {"gym_defense_red.litematic", "gym_defense_yellow.litematic", "gym_defense_blue.litematic"};
    /**
     * Passed both to the paste and to the spawn lookup, so both see the same floor height.
     */
    private static final int FLOOR_OFFSET = 70;
    /**
     * Z origin of all gym arenas; each color gets a 20,000-block band and each slot a 1,024-block
     * strip inside it.
     */
    private static final int BASE_Z = 300_000;
    /**
     * Arenas per color, which caps simultaneous gym battles per owner team at this many.
     */
    private static final int SLOTS = 8;
    /**
     * 18,000 ticks, which is 15 minutes at 20 ticks per second, before the tick handler forces a
     * loss.
     */
    private static final long MAX_BATTLE_TICKS = 18_000L;
    /**
     * One session per challenger; also the source of occupied slots in freeSlot and of battle
     * lookups in sessionFor.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Arena z coordinates whose paste is queued but not finished, so a slot is pasted at most once
     * at a time.
     */
    private static final Set<Integer> PREPARING = new HashSet<>();

    private GymBattleService() {
    }

    /**
     * Subscribes two battle listeners and one tick listener; they only act on battles that belong
     * to a Session.
     */
    public static void register() {
        CobblemonEvents.BATTLE_VICTORY.subscribe(event -> {
            Session session = sessionFor(event.getBattle());
            if (session == null) {
                return;
            }
            // The challenger wins only if their own player actor is among the winners; any other
            // outcome counts as a loss.
            session.won = event.getWinners().stream().anyMatch(actor -> actor instanceof PlayerBattleActor player && session.player.equals(player.getEntity()));
            finish(session);
        });
        CobblemonEvents.BATTLE_FLED.subscribe(event -> {
            Session session = sessionFor(event.getBattle());
            if (session != null) {
                session.won = false;
                finish(session);
            }
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Works only every 40th tick (two seconds) and skips the scan when nothing is active.
            if (server.method_3780() % 40 != 0 || SESSIONS.isEmpty()) {
                return;
            }
            // Iterates a copy because finish removes entries from SESSIONS, which would break
            // iteration over the live map.
            for (Session session : List.copyOf(SESSIONS.values())) {
                // Compares by identity, so a player who reconnected as a new entity object is
                // treated as offline and their session is closed.
                boolean online = server.method_3760().method_14602(session.player.method_5667()) == session.player;
                if (online && session.battle != null && session.battle.getEnded()) {
                    finish(session);
                } else {
                    // Cada 2 segundos se recoloca al entrenador detrás del Pokémon rival, mirándolo.
                    if (online && session.battle != null) {
                        placeBehindPokemon(session);
                    }
                    // Offline challengers and battles older than MAX_BATTLE_TICKS are ended and
                    // scored as a loss.
                    if (!online || server.method_3780() - session.startedTick > MAX_BATTLE_TICKS) {
                        if (session.battle != null && !session.battle.getEnded()) {
                            session.battle.end();
                        }
                        session.won = false;
                        finish(session);
                    }
                }
            }
        });
    }

    /**
     * True from the moment begin stores the session until finish removes it, including the 30-tick
     * wait before the battle exists.
     */
    public static boolean isInGymBattle(UUID player) {
        return SESSIONS.containsKey(player);
    }

    public static boolean start(class_3222 player, GymRecord gym) {
        MinecraftServer server = player.field_13995;
        Session stale = SESSIONS.get(player.method_5667());
        // A session with no live battle that is over 100 ticks old is closed as a loss, so a
        // failed start cannot lock the player out; younger ones are left to the pending start.
        if (stale != null && (stale.battle == null || stale.battle.getEnded()) && server.method_3780() - stale.startedTick > 100) {
            stale.won = false;
            finish(stale);
        }
        // Any session left after the stale check, or a battle outside this service, blocks a new
        // challenge.
        if (SESSIONS.containsKey(player.method_5667()) || CobblemonMaxBattleHelper.isPlayerInBattle(player)) {
            player.method_43496(class_2561.method_43470("§cTermina tu combate actual antes de desafiar un gimnasio."));
            return false;
        }
        TeamId team = RenmeRix.teams().currentTeam(server, player.method_5667());
        if (team == TeamId.NONE) {
            player.method_43496(class_2561.method_43470("§cElige un equipo antes de desafiar un gimnasio."));
            return false;
        }
        if (team == gym.ownerTeam()) {
            player.method_43496(class_2561.method_43470("§eEste gimnasio es de tu equipo: puedes dejar un Pokémon para defenderlo."));
            return false;
        }
        // Only controlled or contested gyms can be challenged; other states are treated as free to
        // claim.
        if (gym.state() != GymState.CONTROLLED && gym.state() != GymState.CONTESTED) {
            player.method_43496(class_2561.method_43470("§eEste gimnasio está libre: puedes reclamarlo para tu equipo."));
            return false;
        }
        boolean healthy = false;
        // One Pokémon with health above zero is enough; null party slots are skipped.
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            if (pokemon != null && pokemon.getCurrentHealth() > 0) {
                healthy = true;
            }
        }
        if (!healthy) {
            player.method_43496(class_2561.method_43470("§cNecesitas al menos un Pokémon con vida para combatir."));
            return false;
        }
        // Primero se liberan los defensores no disponibles; si tras la limpieza no queda
        // ninguno, el gimnasio está libre.
        for (DefenderAssignment a : RenmeRix.gymDefenders().defendersOf(server, gym.gymId())) {
            RenmeRix.gymDefenders().releaseIfUnavailable(server, a.assignmentId());
        }
        // Re-read after the releases so the list holds only the assignments that survived.
        List<DefenderAssignment> defenders = RenmeRix.gymDefenders().defendersOf(server, gym.gymId());
        if (defenders.isEmpty()) {
            player.method_43496(class_2561.method_43470("§eEste gimnasio no tiene defensores: reclámalo para tu equipo."));
            return false;
        }
        class_3218 arena = server.method_3847(OdysseyDimensions.GYM_BATTLE_ARENA);
        if (arena == null) {
            player.method_43496(class_2561.method_43470("§cEl mapa de combate de gimnasios no está disponible."));
            return false;
        }
        int color = colorIndex(gym.ownerTeam());
        int slot = freeSlot(color);
        if (slot < 0) {
            player.method_43496(class_2561.method_43470("§eTodos los mapas de combate de gimnasio están ocupados. Prueba en un momento."));
            return false;
        }
        // Example: owner INSTINCT (color 1), slot 3 gives 300000 + 20000 + 3072 = 323072.
        int z = BASE_Z + color * 20_000 + slot * 1024;
        String file = ARENA_FILES[color];
        // The marker file records that this z strip was pasted; without it the arena is built
        // first and no battle starts this call.
        if (!Files.exists(marker(server, z))) {
            // Solo una preparación por slot a la vez.
            if (PREPARING.add(z)) {
                player.method_43496(class_2561.method_43470("§7Preparando el mapa del gimnasio... vuelve a pulsar Desafiar en unos segundos."));
                // The callback clears the in-flight flag and writes the marker only for floorY of
                // zero or more, so a failed paste is simply queued again on the next attempt.
                boolean queued = RaidArenaManager.beginPasteArenaAtZ(arena, z, file, FLOOR_OFFSET, floorY -> {
                    PREPARING.remove(z);
                    if (floorY >= 0) {
                        try {
                            Files.createDirectories(marker(server, z).getParent());
                            Files.writeString(marker(server, z), "1");
                        } catch (Exception exception) {
                            RenmeRix.LOGGER.warn("No se pudo marcar el mapa de gimnasio {}: {}", z, exception.getMessage());
                        }
                    }
                });
                if (!queued) {
                    PREPARING.remove(z);
                    player.method_43496(class_2561.method_43470("§cNo se pudo preparar el mapa del gimnasio."));
                    return false;
                }
            } else {
                player.method_43496(class_2561.method_43470("§7El mapa del gimnasio aún se está preparando..."));
            }
            // Returns true while the map is still being built, though no session exists yet; the
            // player has to challenge again afterwards.
            return true;
        }

        return begin(player, gym, defenders, arena, z, file, color, slot);
    }

    /**
     * Builds the NPC and session, moves the player into the arena and schedules the battle; any
     * exception undoes the NPC, the session and the teleport.
     */
    private static boolean begin(class_3222 player, GymRecord gym, List<DefenderAssignment> defenders, class_3218 arena, int z, String file, int color, int slot) {
        MinecraftServer server = player.field_13995;
        // Created before the try so the catch block can discard it.
        NPCEntity npc = new NPCEntity(arena);
        Session session = new Session();
        try {
            // El entrenador defensor usa la clase NPC del equipo dueño y una party con
            // copias de los Pokémon defensores.
            String teamName = gym.ownerTeam().name().toLowerCase();
            // A missing NPC class for the owner team aborts the start through the catch block.
            NPCClass npcClass = NPCClasses.INSTANCE.getByName("gym_defenders_" + teamName);
            if (npcClass == null) {
                throw new IllegalStateException("Falta la clase gym_defenders_" + teamName);
            }
            npc.setNpc(npcClass);
            npc.initialize(1);
            npc.setForcedResourceIdentifier(class_2960.method_60655("cobble_go_odyssey", "gym_defenders_" + teamName));
            npc.setSkill(1);
            npc.method_5665(class_2561.method_43470(TeamLeaderService.displayName(teamName)));
            npc.method_5880(true);
            npc.method_5977(true);
            npc.setMovable(false);
            npc.method_5684(true);

            NPCPartyStore party = new NPCPartyStore(npc);
            int added = 0;
            for (DefenderAssignment assignment : defenders) {
                // At most six clones are added; later assignments in the list are left out.
                if (added >= 6) {
                    break;
                }
                // A defender whose Pokémon cannot be found in its owner's party or PC is skipped.
                Pokemon original = findPokemon(server, assignment.playerUuid(), assignment.pokemonUuid());
                if (original == null) {
                    continue;
                }
                // The battle uses the clone, so damage taken here lands on the clone rather than
                // on the owner's stored Pokémon.
                Pokemon copy = original.clone(true, server.method_30611());
                // Un clon sin movimientos recibe el moveset por defecto; después se cura entero.
                if (copy.getMoveSet().getMoves().isEmpty()) {
                    copy.initializeMovesetFromDefault();
                }
                copy.heal();
                party.add(copy);
                added++;
                // Maps the clone's UUID back to its assignment so finish can tell which defender
                // fainted.
                session.defenderByCopy.put(copy.getUuid(), assignment.assignmentId());
            }
            // Nothing has been spawned or registered at this point, so returning is enough.
            if (added == 0) {
                player.method_43496(class_2561.method_43470("§eNo se encontraron los Pokémon de los defensores."));
                return false;
            }
            npc.setParty(party);

            session.player = player;
            session.gymId = gym.gymId();
            session.npc = npc;
            // Example: color 2, slot 5 gives 205; freeSlot rebuilds the same key to find occupied
            // arenas.
            session.slotKey = color * 100 + slot;
            // Captured before the teleport so sendBack can restore the player; a non-null
            // returnLevel also tells the catch block that a return is needed.
            session.returnLevel = player.method_51469().method_27983();
            session.returnX = player.method_23317();
            session.returnY = player.method_23318();
            session.returnZ = player.method_23321();
            session.returnYaw = player.method_36454();
            session.startedTick = server.method_3780();

            // Se retiran los Pokémon propios que estén fuera.
            for (Pokemon own : Cobblemon.INSTANCE.getStorage().getParty(player)) {
                if (own != null && own.getEntity() != null) {
                    own.recall();
                }
            }
            // El jugador aparece en el spawn del escenario mirando al entrenador, que se
            // coloca 8 bloques más allá mirando al jugador.
            class_2338 spawn = RaidArenaManager.studioSpawn(arena, z, file, FLOOR_OFFSET, player.method_5667());
            // The player faces yaw 90 and the NPC, 8 blocks further along x, faces -90, so the two
            // face each other.
            player.method_14251(arena, spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 90.0F, 0.0F);
            npc.method_5808(spawn.method_10263() + 8.5, spawn.method_10264(), spawn.method_10260() + 0.5, -90.0F, 0.0F);
            if (!arena.method_8649(npc)) {
                throw new IllegalStateException("El entrenador rival no pudo aparecer");
            }
            // Registered only after the NPC spawned, so a failed spawn leaves no session behind.
            SESSIONS.put(player.method_5667(), session);

            // The battle starts 30 ticks later as a server task; until then session.battle is
            // null, which the tick handler and finish both allow for.
            server.method_18858(new class_3738(server.method_3780() + 30, () -> {
                BattleStartResult result = BattleBuilder.INSTANCE.pvn(player, npc, null, BattleFormat.Companion.getGEN_9_SINGLES(), false, false);
                // Solo es Successful si el combate realmente arrancó.
                if (result instanceof SuccessfulBattleStart success) {
                    session.battle = success.getBattle();
                    player.method_43496(class_2561.method_43470("§6⚔ ¡Combate de gimnasio! Debilita a los defensores para bajarles la motivación."));
                } else {
                    // Errored starts report their general and participant errors; any other result
                    // is reported through its string form.
                    String reason = result instanceof ErroredBattleStart errored
                            ? String.valueOf(errored.getGeneralErrors()) + " " + String.valueOf(errored.getParticipantErrors())
                            : String.valueOf(result);
                    RenmeRix.LOGGER.warn("Cobblemon rechazó el combate de gimnasio de {}: {}", player.method_5820(), reason);
                    player.method_43496(class_2561.method_43470("§cNo se pudo iniciar el combate de gimnasio (" + reason + ")."));
                    session.won = false;
                    // Closes the session with battle still null, so finish changes no motivation
                    // and shows no result message.
                    finish(session);
                }
            }));
            return true;
        } catch (Exception exception) {
            // Undoes whatever part of begin had already run before the failure.
            npc.method_31472();
            SESSIONS.remove(player.method_5667());
            if (session.returnLevel != null) {
                sendBack(server, player, session);
            }
            RenmeRix.LOGGER.error("No se pudo iniciar el combate de gimnasio", exception);
            player.method_43496(class_2561.method_43470("§cNo se pudo iniciar el combate de gimnasio."));
            return false;
        }
    }

    /**
     * Idempotent through the finished flag, since victory, flee, the tick check and a failed start
     * can all reach it for the same session.
     */
    private static void finish(Session session) {
        if (session.finished) {
            return;
        }
        session.finished = true;
        SESSIONS.remove(session.player.method_5667());
        MinecraftServer server = session.player.field_13995;
        // Cada defensor debilitado, gane o pierda el retador, pierde motivación; al
        // agotarse, es expulsado.
        int defeated = 0;
        if (session.battle != null) {
            for (com.cobblemon.mod.common.api.battles.model.actor.BattleActor actor : session.battle.getActors()) {
                if (actor instanceof PlayerBattleActor) {
                    continue;
                }
                for (com.cobblemon.mod.common.battles.pokemon.BattlePokemon battlePokemon : actor.getPokemonList()) {
                    // Tries the original Pokémon's UUID first, then the one actually in play, to
                    // match the clone ids stored in begin.
                    UUID assignment = session.defenderByCopy.get(battlePokemon.getOriginalPokemon().getUuid());
                    if (assignment == null) {
                        assignment = session.defenderByCopy.get(battlePokemon.getEffectedPokemon().getUuid());
                    }
                    if (assignment == null) {
                        continue;
                    }
                    // Solo cuentan los defensores que acabaron debilitados.
                    if (battlePokemon.getHealth() <= 0 || battlePokemon.getEffectedPokemon().getCurrentHealth() <= 0) {
                        session.fainted.add(assignment);
                    }
                }
            }
        }
        // Si hubo victoria pero no se detectó ningún defensor debilitado, todos pierden
        // motivación.
        if (session.won && session.fainted.isEmpty()) {
            session.fainted.addAll(session.defenderByCopy.values());
        }
        int loss = RenmeRix.configService().config().gym.motivationLossPerDefeat;
        for (UUID assignment : session.fainted) {
            var reduction = RenmeRix.gymDefenders().reduceMotivationAndExpelIfDepleted(server, assignment, loss, true);
            if (reduction.success()) {
                // Counts only reductions reported as successful, which is the number shown to the
                // player.
                defeated++;
            }
        }
        final int defeatedCount = defeated;

        // Una victoria pone en disputa el territorio de un gimnasio controlado.
        OdysseySavedData data = OdysseySavedData.get(server);
        // A win turns a CONTROLLED gym into a contested territory stamped with the current time;
        // gyms in other states are left unchanged.
        if (session.won) {
            data.findGym(session.gymId)
                    .filter(current -> current.state() == GymState.CONTROLLED)
                    .ifPresent(current -> data.putGym(current.withTerritorialContested(System.currentTimeMillis())));
        }

        // Cleanup waits 60 ticks: the NPC is removed and the player, if still online, is sent
        // back.
        server.method_18858(new class_3738(server.method_3780() + 60, () -> {
            if (session.npc != null && session.npc.method_5805()) {
                session.npc.method_31472();
            }
            class_3222 player = server.method_3760().method_14602(session.player.method_5667());
            if (player == null) {
                return;
            }
            sendBack(server, player, session);
            // No battle means the start failed and the player already got an error, so no result
            // message is sent.
            if (session.battle == null) {
                return;
            }
            // Read after the reductions above, so it shows whether this fight emptied the gym.
            boolean empty = RenmeRix.gymDefenders().defendersOf(server, session.gymId).isEmpty();
            if (session.won) {
                player.method_17356(class_3417.field_14709, class_3419.field_15248, 1.0F, 1.2F);
                player.method_43496(class_2561.method_43470(empty
                        ? "§a¡Victoria! El gimnasio se quedó sin defensores: reclámalo para tu equipo."
                        : "§a¡Victoria! " + defeatedCount + " defensor(es) perdieron motivación. Vuelve a desafiarlo para vaciarlo."));
            } else {
                player.method_43496(class_2561.method_43470(defeatedCount > 0
                        ? "§eDerrota, pero debilitaste a " + defeatedCount + " defensor(es): perdieron motivación."
                        : "§cDerrota: los defensores resistieron."));
            }
        }));
    }

    /**
     * Teleports the challenger to the position saved before the arena, if that world still exists.
     */
    private static void sendBack(MinecraftServer server, class_3222 player, Session session) {
        // If the saved world is not loaded, the player simply stays where they are.
        class_3218 back = server.method_3847(session.returnLevel);
        if (back != null) {
            player.method_14251(back, session.returnX, session.returnY, session.returnZ, session.returnYaw, 0.0F);
        }
    }

    /** Recoloca al entrenador detrás del primer Pokémon rival activo, mirando hacia él. */
    private static void placeBehindPokemon(Session session) {
        try {
            for (com.cobblemon.mod.common.api.battles.model.actor.BattleActor actor : session.battle.getActors()) {
                if (actor instanceof PlayerBattleActor) {
                    continue;
                }
                for (com.cobblemon.mod.common.battles.ActiveBattlePokemon active : actor.getActivePokemon()) {
                    com.cobblemon.mod.common.battles.pokemon.BattlePokemon battlePokemon = active.getBattlePokemon();
                    com.cobblemon.mod.common.entity.pokemon.PokemonEntity entity = battlePokemon == null ? null : battlePokemon.getEntity();
                    if (entity == null || session.npc == null || !session.npc.method_5805()) {
                        continue;
                    }
                    double dx = entity.method_23317() - session.player.method_23317();
                    double dz = entity.method_23321() - session.player.method_23321();
                    // Held at 0.001 or more so the division below stays finite when the Pokémon
                    // stands exactly above the player.
                    double len = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
                    // Justo tras el rival (más allá, en su misma dirección), a corta distancia.
                    double x = entity.method_23317() + (dx / len) * 3.0;
                    double z = entity.method_23321() + (dz / len) * 3.0;
                    double y = entity.method_23318() + 1.0;
                    // Moves only when the NPC is off the target by more than the 0.25 threshold,
                    // avoiding a teleport every two seconds for tiny drift.
                    if (session.npc.method_5649(x, y, z) > 0.25) {
                        // For dx 10, dz 0: atan2(-10,0) is -90 degrees, plus 180 gives yaw 90.
                        float yaw = (float) (Math.toDegrees(Math.atan2(-dx, dz)) + 180.0);
                        session.npc.method_5808(x, y, z, yaw, 0.0F);
                        session.npc.method_5847(yaw);
                        session.npc.method_5636(yaw);
                    }
                    return; // con un Pokémon rival es suficiente
                }
            }
        } catch (Throwable ignored) {
            // Cualquier fallo al recolocar se ignora; el combate sigue igualmente.
        }
    }

    /**
     * Matches by identity in a linear scan; a battle not started by this service returns null and
     * is ignored by the listeners.
     */
    private static Session sessionFor(PokemonBattle battle) {
        for (Session session : SESSIONS.values()) {
            if (session.battle == battle) {
                return session;
            }
        }
        return null;
    }

    /**
     * Returns the lowest slot of this color not held by any session, or -1 when all SLOTS are
     * taken.
     */
    private static int freeSlot(int color) {
        Set<Integer> used = new HashSet<>();
        for (Session session : SESSIONS.values()) {
            used.add(session.slotKey);
        }
        for (int slot = 0; slot < SLOTS; slot++) {
            if (!used.contains(color * 100 + slot)) {
                return slot;
            }
        }
        return -1;
    }

    private static int colorIndex(TeamId owner) {
        // Cada equipo combate en su mapa:
        // 0 = Valor (rojo), 1 = Instinto (amarillo), 2 = el resto (azul).
        return switch (owner) {
            case VALOR -> 0;
            case INSTINCT -> 1;
            default -> 2;
        };
    }

    /**
     * One empty-content marker file per arena z, for example 323072.ready, in the server save
     * directory.
     */
    private static Path marker(MinecraftServer server, int z) {
        return server.method_27050(class_5218.field_24188).resolve("data").resolve("cobble_go_odyssey_gym_arenas").resolve(z + ".ready");
    }

    /**
     * Looks in the owner's party first and then their PC, using the online store when the owner is
     * connected; any failure yields null and the defender is skipped.
     */
    private static Pokemon findPokemon(MinecraftServer server, UUID owner, UUID pokemonUuid) {
        try {
            class_3222 online = server.method_3760().method_14602(owner);
            PlayerPartyStore party = online != null
                    ? Cobblemon.INSTANCE.getStorage().getParty(online)
                    : Cobblemon.INSTANCE.getStorage().getParty(owner, server.method_30611());
            Pokemon found = party.get(pokemonUuid);
            if (found != null) {
                return found;
            }
            PCStore pc = online != null
                    ? Cobblemon.INSTANCE.getStorage().getPC(online)
                    : Cobblemon.INSTANCE.getStorage().getPC(owner, server.method_30611());
            return pc.get(pokemonUuid);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Uppercases only the first character; an empty string is returned unchanged.
     */
    private static String capitalize(String value) {
        return value.isEmpty() ? value : Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * Mutable per-challenge state, shared between begin, the delayed start task, the event
     * listeners and finish.
     */
    private static final class Session {
        class_3222 player;
        UUID gymId;
        NPCEntity npc;
        /**
         * Null until the delayed start succeeds, and stays null if it fails.
         */
        PokemonBattle battle;
        int slotKey;
        long startedTick;
        boolean won;
        /**
         * Set on the first finish call so later calls return immediately.
         */
        boolean finished;
        class_5321<class_1937> returnLevel;
        double returnX;
        double returnY;
        double returnZ;
        float returnYaw;
        /**
         * Clone UUID to defender assignment id, filled in begin and read in finish.
         */
        final Map<UUID, UUID> defenderByCopy = new HashMap<>();
        /**
         * Assignment ids whose defender fainted; a set, so a defender loses motivation at most
         * once per battle.
         */
        final Set<UUID> fainted = new HashSet<>();
    }
}

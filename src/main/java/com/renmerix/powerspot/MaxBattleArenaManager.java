/*
 * Runs Power Spot Max Battles from the preview screen to the trip back. A player opens the
 * preview, joins a lobby for that spot by paying Max Particles, and readies a healthy Dynamax
 * party. serverTick counts the lobby down and launches it into one of four arena slots, sometimes
 * after a stadium template is applied. Each RaidSession then runs a ten-second countdown, gives
 * each player a boss clone whose HP is averaged into one bar, enforces a five-minute limit, plays
 * a shrink animation and ends with a sixty-second catch phase. Lobbies, sessions, occupied slots
 * and return positions are static maps that every entry point shares, and returnPlayer undoes one
 * player's part.
 */
package com.renmerix.powerspot;

import com.renmerix.arena.ArenaStudioManager;
import com.renmerix.arena.ArenaTemplateStorage;
import com.renmerix.arena.GlobalRaidService;
import com.renmerix.arena.GymRaidProtocol;
import com.renmerix.arena.OdysseyDimensions;
import com.renmerix.arena.RaidArenaManager;
import com.renmerix.arena.RaidGraceRules;
import com.renmerix.cobblemon.CobblemonMaxBattleHelper;
import com.renmerix.cobblemon.CobblemonPartyAccessorImpl;
import com.renmerix.core.OdysseyMessages;
import com.renmerix.core.api.PlayerPartyMemberSnapshot;
import com.renmerix.gym.RaidBossForm;
import com.renmerix.gym.RaidRewardPerks;
import com.renmerix.network.OpenMaxBattlePreviewPayload;
import com.renmerix.network.OpenMaxBattleResultPayload;
import com.renmerix.network.UpdateMaxBattleLobbyPayload;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1259;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3738;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;

/**
 * All state is static and shared across threads through concurrent maps. The private constructor
 * below keeps the class from being instantiated, so every caller works through the static entry
 * points.
 */
public final class MaxBattleArenaManager {
    
    /**
     * Seconds left on the clock once every lobby member can go. updateLobbyCountdown only lowers a
     * running countdown to this value; it never raises one that is already at or below it.
     */
    private static final int POWER_SPOT_READY_COUNTDOWN_SECONDS = 3;
    /**
     * Sentinel for "no countdown running". serverTick only decrements positive values, so a lobby
     * at -1 waits until someone readies.
     */
    private static final int POWER_SPOT_WAITING_SECONDS = -1;

    /**
     * Registry key of the arena world. Every teleport, entity sweep and session world lookup in
     * this class resolves its world through this key.
     */
    public static final class_5321<class_1937> ARENA_DIMENSION_KEY = class_5321.method_29179(
            class_5321.method_29180(class_2960.method_60655("minecraft", "dimension")),
            class_2960.method_60655("cobble_go_odyssey", "max_battle_arena"));

    /**
     * Where each player goes when they leave. savePlayerReturnPos or startRewardCatchPhase fills
     * it, returnPlayer removes the entry, and each change is mirrored to a JSON file so the
     * positions outlive a restart.
     */
    private static final Map<UUID, PlayerReturnPos> RETURN_POSITIONS = new ConcurrentHashMap<>();
    /**
     * This holds the number of temporary balls still to take back per player. removeHonorBalls
     * clears the count after each pass.
     */
    private static final Map<UUID, Integer> TEMPORARY_HONOR_BALLS = new ConcurrentHashMap<>();
    /**
     * Copy of the stack that a temporary ball pushed out of the selected slot when the inventory
     * was full. It is paired with TEMPORARY_HONOR_HAND_SLOTS, and removeHonorBalls removes both
     * entries together.
     */
    private static final Map<UUID, class_1799> TEMPORARY_HONOR_HAND_BACKUPS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> TEMPORARY_HONOR_HAND_SLOTS = new ConcurrentHashMap<>();
    /**
     * Each entry into the catch zone grants exactly this many temporary balls, and
     * removeHonorBalls takes the same count back.
     */
    private static final int HONOR_BALLS_PER_CATCH = 1;
    /**
     * At most one lobby per Power Spot position. An entry is removed when the lobby empties, when
     * finishRaidLaunch turns it into a session, or in failLobbyLaunch.
     */
    private static final Map<class_2338, PowerSpotLobby> ACTIVE_LOBBIES = new ConcurrentHashMap<>();
    /**
     * Sessions keyed by Power Spot position. Reward catch phases use the player's block position
     * instead, so the key does not always point at a real spot.
     */
    private static final Map<class_2338, RaidSession> ACTIVE_SESSIONS = new ConcurrentHashMap<>();
    /**
     * Arena slot indices 0 to 3 in use. A slot is added when a lobby reserves it or a reward phase
     * starts, and freed in failLobbyLaunch and cleanupSession. joinLobby refuses new parties once
     * four are taken.
     */
    private static final java.util.Set<Integer> OCCUPIED_SLOTS = java.util.concurrent.ConcurrentHashMap.newKeySet();

    static {
        // Refund lobbies still preparing when the server shuts down.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Iterates over a copy because failLobbyLaunch removes the lobby from ACTIVE_LOBBIES
            // during the loop.
            for (PowerSpotLobby lobby : new ArrayList<>(ACTIVE_LOBBIES.values())) {
                // Only lobbies whose stadium is being prepared are refunded here; lobbies still
                // waiting in the queue are left untouched.
                if (lobby.loading) {
                    failLobbyLaunch(server, lobby, class_2561.method_43470("§cEl servidor se está cerrando. Se reembolsaron tus Partículas Max."));
                }
            }
        });
    }

    /**
     * Per-fight state read by the tick loop, by battle callbacks and by the catch phase. The three
     * reward flags are set only by startRewardCatchPhase; when all three are false, returnPlayer
     * treats the session as a normal Max Battle.
     */
    public static class RaidSession {
        public boolean megaRaidReward;
        public boolean gymRaidReward;
        public boolean shadowRaidReward;
        public final class_2338 spotPos;
        public final String bossSpecies;
        public final int tier;
        public final int maxPlayers;
        public final int slotIndex;

        /**
         * Insertion order matters: finishRaidLaunch and the leader send-out use a player's
         * position in this set for their spread offsets. Players who leave through returnPlayer
         * stay listed and are instead added to defeatedPlayers.
         */
        public final java.util.Set<UUID> players = new java.util.LinkedHashSet<>();

        /**
         * Ordered, validated Pokémon UUIDs per player, at most six. The first is sent out as the
         * leader at 120 ticks, and the whole list goes to
         * CobblemonMaxBattleHelper.startPlayerBattle.
         */
        public final Map<UUID, java.util.List<UUID>> selectedPokemonPerPlayer = new ConcurrentHashMap<>();
        /**
         * The same UUIDs as a set. isPokemonAllowedInMaxBattle checks membership against it.
         */
        public final Map<UUID, java.util.Set<UUID>> allowedPokemonPerPlayer = new ConcurrentHashMap<>();

        /**
         * Opaque values handed back to CobblemonMaxBattleHelper.restorePlayerSwappedPokemon by
         * clearPlayerSwappedPokemon or cleanupSession, then dropped.
         */
        public final Map<UUID, Object> swappedPokemon = new ConcurrentHashMap<>();

        /**
         * The first boss spawned for the slot. It also serves as the first player's clone, and
         * serverTick respawns it while the boss has not been legitimately defeated.
         */
        public class_1297 bossEntity;
        /**
         * One boss entity per player, so each challenger fights its own copy. serverTick averages
         * their HP into the shared bar.
         */
        public final Map<UUID, class_1297> playerBossEntities = new ConcurrentHashMap<>();

        /**
         * Membership is refreshed when startPlayerBattle succeeds and cleared on defeat, on return
         * and when grace expires.
         */
        public final Set<UUID> playersInActiveBattle = ConcurrentHashMap.newKeySet();
        /**
         * A player joins this set on a lost battle or on returnPlayer. The raid is lost once every
         * listed player is in it, and players outside it at catch-phase start are the winners
         * passed to markDefeated.
         */
        public final Set<UUID> defeatedPlayers = ConcurrentHashMap.newKeySet();

        /**
         * Epoch-millisecond deadlines written by RaidGraceRules.registerGrace on disconnect. While
         * any deadline is still within grace, checkAndCleanupSessionIfEmpty keeps the session
         * alive.
         */
        public final Map<UUID, Long> graceDeadlineMap = new ConcurrentHashMap<>();

        /**
         * Zero until the first boss spawns. serverTick raises it whenever a clone reports a larger
         * max, and it is the max HP shown on the bar.
         */
        public int initialBossMaxHp = 0;
        /**
         * Reset when the battle actually starts at 200 ticks, so the 300000 ms limit does not
         * include the countdown.
         */
        public long startTime = System.currentTimeMillis();
        /**
         * Server tick at launch; the countdown and the leader send-out are measured from it.
         */
        public long arenaEnterTick = 0;
        public volatile boolean leaderSentOut = false;
        public volatile boolean battleStarted = false;

        /**
         * A single bar shared by all participants. Players are added on launch and reconnect,
         * re-added by the tick loop when absent, and everyone is removed in cleanupSession.
         */
        public final class_3213 bossBar = new class_3213(OdysseyMessages.mm("<gradient:#ff1493:#9b4dff><bold>COMBATE GIGAMAX</bold></gradient>"), class_1259.class_1260.field_5788, class_1259.class_1261.field_5795);

        /**
         * Once true, the boss is no longer respawned, new battles are refused and defeats are
         * ignored. serverTick then starts the weakening animation.
         */
        public volatile boolean bossLegitimatelyDefeated = false;
        /**
         * While set, serverTick only advances the shrink animation for this session; the flag is
         * cleared when the catch phase starts at tick 70.
         */
        public volatile boolean weakeningBoss = false;
        public int weakeningTicks = 0;
        /**
         * Set by admin wins and by every reward catch phase; startCatchPhase skips the coin payout
         * when it is set.
         */
        public volatile boolean adminWinTriggered = false;

        /**
         * Once true it stays true. serverTick then takes the catch branch every tick instead of
         * the battle logic.
         */
        public volatile boolean isCatchPhase = false;
        /**
         * Stays 0 until the first player enters the catch zone; the 60-second timer counts from
         * then.
         */
        public volatile long catchPhaseStartTime = 0;
        /**
         * Reward entity per player in the catch level. getSessionForEntity searches these values
         * before it falls back to Z coordinates.
         */
        public final Map<UUID, class_1297> catchTargetsByPlayer = new ConcurrentHashMap<>();
        /**
         * Capture instance number per player, handed out in order of first request by
         * getCaptureInstanceSlot.
         */
        public final Map<UUID, Integer> captureSlotsByPlayer = new ConcurrentHashMap<>();
        /**
         * Includes players who declined the catch, so the exit portal lets them leave without
         * sneaking.
         */
        public final Set<UUID> capturedPlayers = ConcurrentHashMap.newKeySet();
        public final Set<UUID> playersInCatchZone = ConcurrentHashMap.newKeySet();

        public RaidSession(class_2338 spotPos, String bossSpecies, int tier, int maxPlayers, int slotIndex) {
            this.spotPos = spotPos;
            this.bossSpecies = bossSpecies;
            this.tier = tier;
            this.maxPlayers = maxPlayers;
            this.slotIndex = slotIndex;
        }

        /**
         * Z origin of this session's arena slot, from the shared slot layout.
         */
        public double getBaseZ() {
            return ArenaSlotLayout.baseZ(slotIndex);
        }
    }

    /**
     * Linear scan that returns the first session listing the player. A player is kept in at most
     * one session because joinLobby and startRewardCatchPhase refuse anyone who already has one.
     */
    public static RaidSession getSessionForPlayer(UUID playerId) {
        for (RaidSession session : ACTIVE_SESSIONS.values()) {
            if (session.players.contains(playerId)) {
                return session;
            }
        }
        return null;
    }

    /**
     * Linear scan by arena slot. While slots stay unique per session, at most one match exists.
     */
    public static RaidSession getSessionForSlot(int slotIndex) {
        for (RaidSession session : ACTIVE_SESSIONS.values()) {
            if (session.slotIndex == slotIndex) {
                return session;
            }
        }
        return null;
    }

    /**
     * Catch targets live in the catch level, whose layout is not the arena's, so they are matched
     * by identity first. Any other entity is mapped to a slot by round(z / SPACING); for example,
     * a Z of 2.4 × SPACING rounds to slot 2.
     */
    public static RaidSession getSessionForEntity(class_1297 entity) {
        if (entity == null) return null;
        for (RaidSession session : ACTIVE_SESSIONS.values()) {
            if (session.catchTargetsByPlayer.containsValue(entity)) {
                return session;
            }
        }
        // Arena entities sit near the base Z of their slot, so rounding snaps them to the nearest
        // slot index.
        int slotIndex = (int) Math.round(entity.method_23321() / ArenaSlotLayout.SPACING);
        return getSessionForSlot(slotIndex);
    }

    private static int getCaptureInstanceSlot(RaidSession session, UUID playerId) {
        // A new player receives the number of instances already handed out, so the first gets 0
        // and the third gets 2. The result is slotIndex*16 + instance; slot 2's third player lands
        // on 34. Arena slots keep separate ranges while fewer than 16 players claim instances.
        int instance = session.captureSlotsByPlayer.computeIfAbsent(playerId, id -> session.captureSlotsByPlayer.size());
        return (session.slotIndex * 16) + instance;
    }

    /**
     * Public alias of ArenaSlotLayout.baseZ, used where no session exists yet.
     */
    public static double getSlotBaseZ(int slotIndex) {
        return ArenaSlotLayout.baseZ(slotIndex);
    }

    /**
     * Returns false for null and otherwise defers to OdysseyDimensions for every Odyssey arena,
     * not only the Max Battle one.
     */
    public static boolean isRaidDimension(net.minecraft.class_5321<net.minecraft.class_1937> dim) {
        if (dim == null) return false;
        return OdysseyDimensions.isOdysseyArena(dim);
    }

    /**
     * Checks the dimension of the world the player is currently in.
     */
    public static boolean isPlayerInRaidWorld(class_3222 player) {
        if (player == null) return false;
        return isRaidDimension(player.method_37908().method_27983());
    }

    /**
     * Removes every non-player entity near this slot's combat centre or near its catch-zone boss
     * point. It runs before a boss spawns, in startCatchPhase and in cleanupSession.
     */
    public static void clearArenaBosses(class_3218 overworld, int slotIndex) {
        if (overworld == null) return;
        double slotBaseZ = getSlotBaseZ(slotIndex);

        java.util.List<net.minecraft.class_1297> entities = new java.util.ArrayList<>();
        // Entities are copied into a list first, so discarding them does not change the collection
        // being walked.
        overworld.method_27909().forEach(e -> {
            if (e != null) entities.add(e);
        });

        // Each entity is measured with method_5649 against the combat centre (0.5, 125, slotBaseZ
        // + 0.5) and against the catch boss point for the same slot index. It is removed when
        // either value is below its threshold: 8100 for the first, 4000 for the second.
        for (net.minecraft.class_1297 entity : entities) {
            if (entity instanceof class_3222) {
                continue;
            }

            // Zona de combate del slot
            double distSlotly = entity.method_5649(0.5, 125, slotBaseZ + 0.5);
            // Zona de la plataforma de captura del slot
            double distBossX = entity.method_5649(
                    com.renmerix.powerspot.CatchZoneSchematicManager.getBossX(overworld),
                    125,
                    com.renmerix.powerspot.CatchZoneSchematicManager.getBossZ(slotIndex)
            );

            // Eliminar si está cerca de cualquiera de las dos zonas del slot
            if (distSlotly < 8100 || distBossX < 4000) {
                entity.method_31472();
            }
        }
    }

    /**
     * Sweeps a single point, the catch boss position for the given slot. cleanupSession passes
     * capture instance slots here, not arena slots.
     */
    public static void clearCatchEntities(class_3218 overworld, int slotIndex) {
        if (overworld == null) return;
        // The X value comes from the catch world itself, and the Z value from the slot number.
        double bossX = com.renmerix.powerspot.CatchZoneSchematicManager.getBossX(overworld);
        double bossY = 125.0;
        double bossZ = com.renmerix.powerspot.CatchZoneSchematicManager.getBossZ(slotIndex);

        java.util.List<net.minecraft.class_1297> entities = new java.util.ArrayList<>();
        overworld.method_27909().forEach(e -> {
            if (e != null) entities.add(e);
        });

        for (net.minecraft.class_1297 entity : entities) {
            if (!(entity instanceof class_3222)) {
                double dist = entity.method_5649(bossX, bossY, bossZ);
                // Players are never removed; only non-player entities under the 4000 threshold are
                // discarded.
                if (dist < 4000) {
                    entity.method_31472();
                }
            }
        }
    }

    public static void clearAllArenaBosses(class_3218 overworld) {
        if (overworld == null) return;
        // The four passes match the four arena slots that OCCUPIED_SLOTS hands out.
        for (int i = 0; i < 4; i++) {
            clearArenaBosses(overworld, i);
        }
    }

    /**
     * Rebuilds the podium and marker blocks of one arena slot. Four X columns are used (18, 8, -8,
     * -18), with markers at Y=124 and blocks at Y=125 above them. It runs at launch, every 100
     * ticks for active sessions, and during a forced stadium restore.
     */
    public static void placeBattlePositionBlocksForSlot(class_3218 overworld, int slotIndex) {
        if (overworld == null) return;
        double slotBaseZ = getSlotBaseZ(slotIndex);
        // Casting truncates toward zero, so every block of the podium is aligned to the same Z
        // column as the slot base.
        int zInt = (int) slotBaseZ;

        // Bloques de posiciones de batalla del mod cobblemonbattlepositions (vacíos si no está instalado)
        java.util.Optional<net.minecraft.class_2248> opPlayerStandBlock = net.minecraft.class_7923.field_41175.method_17966(net.minecraft.class_2960.method_60655("cobblemonbattlepositions", "player_stand_position"));
        // Each lookup yields an empty Optional when that block id is not registered; the check
        // below returns early in that case.
        java.util.Optional<net.minecraft.class_2248> opPlayerPokemonBlock = net.minecraft.class_7923.field_41175.method_17966(net.minecraft.class_2960.method_60655("cobblemonbattlepositions", "player_pokemon_position"));
        java.util.Optional<net.minecraft.class_2248> opTrainerPokemonBlock = net.minecraft.class_7923.field_41175.method_17966(net.minecraft.class_2960.method_60655("cobblemonbattlepositions", "trainer_pokemon_position"));
        java.util.Optional<net.minecraft.class_2248> opTrainerStandBlock = net.minecraft.class_7923.field_41175.method_17966(net.minecraft.class_2960.method_60655("cobblemonbattlepositions", "trainer_stand_position"));
        // Unlike the Optional lookups, this returns a block directly; the check further down
        // compares it with field_10124 before anything is placed.
        net.minecraft.class_2248 megaShowdownPowerSpot = net.minecraft.class_7923.field_41175.method_10223(net.minecraft.class_2960.method_60655("mega_showdown", "power_spot"));

        // 1. Reemplazar los Power Spots que queden en la capa Y=123
        int[] powerSpotXPositions = {18, 8, 0, -8, -18};
        // Only the two Power Spot block types are overwritten. Any other block in these five
        // columns is left alone, so the sweep can be repeated without changing the arena.
        for (int px : powerSpotXPositions) {
            net.minecraft.class_2338 powerSpotPos = new net.minecraft.class_2338(px, 123, zInt);
            net.minecraft.class_2248 currentBlock = overworld.method_8320(powerSpotPos).method_26204();
            
            // Power Spot de mega_showdown o de Odyssey
            if (currentBlock == megaShowdownPowerSpot || 
                currentBlock instanceof OdysseyPowerSpotBlock) {
                // Every Power Spot found in these columns is replaced by the same block.
                overworld.method_8501(powerSpotPos, net.minecraft.class_2246.field_10107.method_9564());
            }
        }

        // Colocar el power_spot de mega_showdown bajo el suelo en X = 0, 14 y -14
        if (megaShowdownPowerSpot != null && megaShowdownPowerSpot != net.minecraft.class_2246.field_10124) {
            // Three mega_showdown power spots are placed at Y=114, under the floor and away from
            // player reach, at X = 0, 14 and -14 on the slot's Z.
            net.minecraft.class_2338 falseCalcPos = new net.minecraft.class_2338(0, 114, zInt);
            overworld.method_8501(falseCalcPos, megaShowdownPowerSpot.method_9564());

            overworld.method_8501(new net.minecraft.class_2338(14, 114, zInt), megaShowdownPowerSpot.method_9564());
            overworld.method_8501(new net.minecraft.class_2338(-14, 114, zInt), megaShowdownPowerSpot.method_9564());
        }

        // All four marker blocks must be present. If any is absent, only the power-spot work above
        // takes effect and the podiums are not touched.
        if (opPlayerStandBlock.isEmpty() || opPlayerPokemonBlock.isEmpty() || opTrainerPokemonBlock.isEmpty() || opTrainerStandBlock.isEmpty()) {
            // Sin el mod de posiciones de batalla no hay podios que colocar
            return;
        }

        net.minecraft.class_2248 playerStandBlock = opPlayerStandBlock.get();
        net.minecraft.class_2248 playerPokemonBlock = opPlayerPokemonBlock.get();
        net.minecraft.class_2248 trainerPokemonBlock = opTrainerPokemonBlock.get();
        net.minecraft.class_2248 trainerStandBlock = opTrainerStandBlock.get();

        // 2. Posición del jugador en X = 18
        int[] zOffsetsFront = {0, -1, 1};
        // Offsets 0 and ±1 on Z give a three-wide stand marker with a fixed block above each.
        for (int offset : zOffsetsFront) {
            net.minecraft.class_2338 pos = new net.minecraft.class_2338(18, 124, zInt + offset);
            overworld.method_8501(pos, playerStandBlock.method_9564());
            net.minecraft.class_2338 upPos = pos.method_10084();
            overworld.method_8501(upPos, net.minecraft.class_2246.field_10466.method_9564());
        }
        // Esquinas del podio
        int[] zCornerOffsets = {-2, 2};
        // Corners at ±2 get plain blocks rather than markers, so only the three centre positions
        // count as stands.
        for (int offset : zCornerOffsets) {
            net.minecraft.class_2338 pos = new net.minecraft.class_2338(18, 124, zInt + offset);
            overworld.method_8501(pos, net.minecraft.class_2246.field_10107.method_9564());
            net.minecraft.class_2338 upPos = pos.method_10084();
            overworld.method_8501(upPos, net.minecraft.class_2246.field_10466.method_9564());
        }
        // Puntas del podio
        int[] zEdges = {-3, 3};
        for (int offset : zEdges) {
            net.minecraft.class_2338 pos = new net.minecraft.class_2338(18, 124, zInt + offset);
            overworld.method_8501(pos, net.minecraft.class_2246.field_10107.method_9564());
            net.minecraft.class_2338 upPos = pos.method_10084();
            overworld.method_8501(upPos, net.minecraft.class_2246.field_10237.method_9564());
        }
        // Bordes exteriores
        int[] zDiagonals = {-6, -5, -4, 4, 5, 6};
        // Outer edges from ±4 to ±6 get one block type, with field_10124 written above each; this
        // clears whatever was there.
        for (int offset : zDiagonals) {
            net.minecraft.class_2338 pos = new net.minecraft.class_2338(18, 124, zInt + offset);
            overworld.method_8501(pos, net.minecraft.class_2246.field_10499.method_9564());
            net.minecraft.class_2338 upPos = pos.method_10084();
            overworld.method_8501(upPos, net.minecraft.class_2246.field_10124.method_9564());
        }

        // 3. Posición del Pokémon del jugador en X = 8
        int[] zOffsetsBack = {0, -2, 2};
        // The Pokémon marker uses offsets 0 and ±2, leaving ±1 free between them.
        for (int offset : zOffsetsBack) {
            net.minecraft.class_2338 pos = new net.minecraft.class_2338(8, 124, zInt + offset);
            overworld.method_8501(pos, playerPokemonBlock.method_9564());
            net.minecraft.class_2338 upPos = pos.method_10084();
            overworld.method_8501(upPos, net.minecraft.class_2246.field_10040.method_9564());
        }
        // Bordes alrededor de la posición en X = 8
        int[] bThreeZRedEdges = {-8, -7, -6, -5, -4, -3, -1, 1, 3, 4, 5, 6, 7, 8};
        // Edges are written only over marker blocks or air, so decoration placed in these cells
        // survives repeated passes. The offsets skip 0 and ±2, which hold the markers just placed.
        for (int offset : bThreeZRedEdges) {
            net.minecraft.class_2338 pos = new net.minecraft.class_2338(8, 124, zInt + offset);
            if (overworld.method_8320(pos).method_27852(playerPokemonBlock) || overworld.method_8320(pos).method_27852(playerStandBlock) || overworld.method_8320(pos).method_26215()) {
                overworld.method_8501(pos, net.minecraft.class_2246.field_10174.method_9564());
            }
            net.minecraft.class_2338 upPos = pos.method_10084();
            // The cell above is replaced only when it holds field_10466 or air; anything else
            // placed there is kept.
            if (overworld.method_8320(upPos).method_27852(net.minecraft.class_2246.field_10466) || overworld.method_8320(upPos).method_26215()) {
                overworld.method_8501(upPos, net.minecraft.class_2246.field_10040.method_9564());
            }
        }

        // 4. Posición del Pokémon rival en X = -8
        for (int offset : zOffsetsBack) {
            // Mirrors the X = 8 layout on the opponent side, with the trainer Pokémon marker.
            net.minecraft.class_2338 pos = new net.minecraft.class_2338(-8, 124, zInt + offset);
            overworld.method_8501(pos, trainerPokemonBlock.method_9564());
            net.minecraft.class_2338 upPos = pos.method_10084();
            overworld.method_8501(upPos, net.minecraft.class_2246.field_10040.method_9564());
        }
        // Bordes alrededor de la posición en X = -8
        int[] fThreeZRedEdges = {-8, -7, -6, -5, -4, -3, -1, 1, 3, 4, 5, 6, 7, 8};
        for (int offset : fThreeZRedEdges) {
            net.minecraft.class_2338 pos = new net.minecraft.class_2338(-8, 124, zInt + offset);
            if (overworld.method_8320(pos).method_27852(trainerStandBlock) || overworld.method_8320(pos).method_27852(trainerPokemonBlock) || overworld.method_8320(pos).method_26215()) {
                overworld.method_8501(pos, net.minecraft.class_2246.field_10174.method_9564());
            }
            net.minecraft.class_2338 upPos = pos.method_10084();
            if (overworld.method_8320(upPos).method_27852(net.minecraft.class_2246.field_10466) || overworld.method_8320(upPos).method_26215()) {
                overworld.method_8501(upPos, net.minecraft.class_2246.field_10040.method_9564());
            }
        }

        // 5. Posición del entrenador rival en X = -18
        for (int offset : zOffsetsFront) {
            // The trainer stand reuses the three-wide front offsets of the player stand at X = 18.
            net.minecraft.class_2338 pos = new net.minecraft.class_2338(-18, 124, zInt + offset);
            overworld.method_8501(pos, trainerStandBlock.method_9564());
            net.minecraft.class_2338 upPos = pos.method_10084();
            overworld.method_8501(upPos, net.minecraft.class_2246.field_10466.method_9564());
        }
        // Esquinas del podio (X=-18)
        for (int offset : zCornerOffsets) {
            net.minecraft.class_2338 pos = new net.minecraft.class_2338(-18, 124, zInt + offset);
            overworld.method_8501(pos, net.minecraft.class_2246.field_10107.method_9564());
            net.minecraft.class_2338 upPos = pos.method_10084();
            overworld.method_8501(upPos, net.minecraft.class_2246.field_10466.method_9564());
        }
        // Puntas del podio (X=-18)
        for (int offset : zEdges) {
            net.minecraft.class_2338 pos = new net.minecraft.class_2338(-18, 124, zInt + offset);
            overworld.method_8501(pos, net.minecraft.class_2246.field_10107.method_9564());
            net.minecraft.class_2338 upPos = pos.method_10084();
            overworld.method_8501(upPos, net.minecraft.class_2246.field_10237.method_9564());
        }
        // Bordes exteriores (X=-18)
        for (int offset : zDiagonals) {
            net.minecraft.class_2338 pos = new net.minecraft.class_2338(-18, 124, zInt + offset);
            overworld.method_8501(pos, net.minecraft.class_2246.field_10499.method_9564());
            net.minecraft.class_2338 upPos = pos.method_10084();
            overworld.method_8501(upPos, net.minecraft.class_2246.field_10124.method_9564());
        }
    }

    /**
     * Runs the slot podium rebuild for slots 0 to 3, the same four slots the arena allocates.
     */
    public static void placeBattlePositionBlocksAllSlots(class_3218 overworld) {
        if (overworld == null) return;
        for (int i = 0; i < 4; i++) {
            placeBattlePositionBlocksForSlot(overworld, i);
        }
    }

    /**
     * Instances are never needed; all behaviour is static.
     */
    private MaxBattleArenaManager() {
    }

    /**
     * Mutable per-spot waiting room. Members keep their join order. paidMp records exactly what
     * each member paid, so leaveLobby and failLobbyLaunch refund that amount and nothing else.
     */
    public static class PowerSpotLobby {
        public final net.minecraft.class_2338 spotPos;
        public final String bossSpecies;
        public final int tier;
        public final int maxPlayers;
        public final int cost;

        /**
         * Values are immutable LobbyMember records; every change replaces the record for that
         * UUID.
         */
        public final java.util.Map<UUID, LobbyMember> members = new LinkedHashMap<>();
        /**
         * Only members who were actually charged get an entry; creative players and free spots
         * never appear here.
         */
        public final java.util.Map<UUID, Integer> paidMp = new java.util.HashMap<>();
        public int countdownSeconds = POWER_SPOT_WAITING_SECONDS;
        /**
         * True from the moment launchRaidFromLobby commits until the lobby fails or
         * finishRaidLaunch removes it. A loading lobby accepts no joins and no team changes.
         */
        public boolean loading;
        /**
         * Stays -1 until a slot is reserved. failLobbyLaunch frees the slot only when this is 0 or
         * more.
         */
        public int reservedSlot = -1;
        /**
         * Overwritten on every join and compared by reference. Members in another dimension are
         * refused or dropped, and the Power Spot check in serverTick looks the spot up in this
         * world.
         */
        public net.minecraft.class_5321<net.minecraft.class_1937> sourceDimension;
        /**
         * Absolute server tick; serverTick cancels a loading lobby once the current tick passes
         * it.
         */
        public long preparationDeadline;

        public PowerSpotLobby(net.minecraft.class_2338 spotPos, String bossSpecies, int tier, int maxPlayers, int cost) {
            this.spotPos = spotPos;
            this.bossSpecies = bossSpecies;
            this.tier = tier;
            this.maxPlayers = maxPlayers;
            this.cost = cost;
        }
    }

    /**
     * selectedSlots is a comma-separated list of 1-based party slot numbers such as "1,4"; an
     * empty string means nothing was selected.
     */
    public record LobbyMember(UUID uuid, String name, boolean ready, String selectedSlots) {}

    /**
     * Snapshot of where and how a player stood before teleporting; SerializedReturnPos converts it
     * to and from JSON.
     */
    public record PlayerReturnPos(
            net.minecraft.class_5321<net.minecraft.class_1937> dimension,
            double x,
            double y,
            double z,
            float yaw,
            float pitch
    ) {}

    /**
     * Tier 1 costs 250, tier 3 costs 400, tiers 5 and 6 cost 800. Any other tier costs 800 from 5
     * up and 400 below, so tier 2 gives 400 and tier 7 gives 800.
     */
    public static int getCostForTier(int tier) {
        return switch (tier) {
            case 1 -> 250;
            case 3 -> 400;
            case 5, 6 -> 800;
            default -> tier >= 5 ? 800 : 400;
        };
    }

    /**
     * Tier 1 allows 8 players, tier 3 allows 6, tiers 5 and 6 allow 4. Other tiers fall back to 4
     * from 5 up and 6 below.
     */
    public static int getMaxPlayersForTier(int tier) {
        return switch (tier) {
            case 1 -> 8;
            case 3 -> 6;
            case 5, 6 -> 4;
            default -> tier >= 5 ? 4 : 6;
        };
    }

    /**
     * Gigamax species always allow 12 players, whatever their tier.
     */
    public static int getMaxPlayersForSpecies(String species, int tier) {
        return PowerSpotMinimonIntegration.isGigamax(species) ? 12 : getMaxPlayersForTier(tier);
    }

    /**
     * Input is lowercased and trimmed, so " Pikachu " maps to tier 1. Null, blank and unlisted
     * names all give tier 3.
     */
    public static int getTierForSpecies(String species) {
        if (species == null || species.isBlank()) return 3;
        return switch (species.toLowerCase().trim()) {
            case "pikachu", "eevee", "meowth", "butterfree", "appletun", "flapple", "alcremie", "centiskorch" -> 1; // 8 jugadores
            case "charizard", "blastoise", "venusaur", "rillaboom", "cinderace", "inteleon", "snorlax", "corviknight", "duraludon", "melmetal", "urshifu" -> 5; // 4 jugadores
            default -> 3; // 6 jugadores
        };
    }

    /**
     * Levels rise by 10 per tier from 25 at tier 1 to 75 at tier 6; any other tier gives 50.
     */
    public static int getBossLevelForTier(int tier) {
        return switch (tier) {
            case 1 -> 25;
            case 2 -> 35;
            case 3 -> 45;
            case 4 -> 55;
            case 5 -> 65;
            case 6 -> 75;
            default -> 50;
        };
    }

    /**
     * A spot counts as in use while it has a lobby or a running battle. Checking the battle can
     * drop an empty session as a side effect.
     */
    public static boolean isSpotInUse(net.minecraft.class_2338 pos) {
        return pos != null && (ACTIVE_LOBBIES.containsKey(pos) || isBattleInProgress(pos));
    }

    /**
     * Has a side effect: a session with no listed players is removed before false is returned.
     */
    public static boolean isBattleInProgress(net.minecraft.class_2338 pos) {
        if (pos == null) {
            return false;
        }
        RaidSession session = ACTIVE_SESSIONS.get(pos);
        if (session == null) {
            return false;
        }
        // A session left without players is dropped on read so the spot frees up.
        if (session.players.isEmpty()) {
            // The two-argument remove only drops the mapping if it still holds this session, so a
            // newer session at the same position is kept.
            ACTIVE_SESSIONS.remove(pos, session);
            return false;
        }
        return true;
    }

    /**
     * Collects everything the preview screen shows and sends it as one
     * OpenMaxBattlePreviewPayload. It never changes lobbies; its only mutations are reaping an
     * empty session and, when the species is invalid, rotating the boss.
     */
    public static void openPreview(class_3222 player, net.minecraft.class_2338 pos, OdysseyPowerSpotBlockEntity blockEntity) {
        // Safeguard: Reap stale session immediately on read if it's empty
        RaidSession staleSession = ACTIVE_SESSIONS.get(pos);
        if (staleSession != null) {
            // Reaped before isBattleInProgress is read, so a session whose players have all gone
            // does not show as running.
            checkAndCleanupSessionIfEmpty(staleSession, player.field_13995, player.field_13995.method_3847(ARENA_DIMENSION_KEY));
        }

        com.renmerix.data.OdysseySavedData data = com.renmerix.data.OdysseySavedData.get(player.field_13995);
        java.util.Optional<PowerSpotStationedAssignment> personalAsg = data.findPowerSpotAssignmentByPlayerAndPos(player.method_5667(), pos);
        java.util.List<PowerSpotStationedAssignment> spotAsgs = data.powerSpotAssignmentsBySpot(pos);

        // Check if battle is in progress to override preview mode
        boolean isBattleInProgress = isBattleInProgress(pos);

        // Modes are tried in order. A personal station wins first. Another player's station gives
        // DEPOSIT_POKEMON to past winners and ENERGY_HARVEST to everyone else. An empty spot gives
        // DEPOSIT_POKEMON to winners. An inactive or cooling-down spot gives ENERGY_HARVEST.
        // Otherwise the mode is MAX_BATTLE_IN_PROGRESS or MAX_BATTLE.
        String mode;
        String activeStationedPokemon = "";
        if (personalAsg.isPresent()) {
            mode = "POKEMON_STATIONED";
            PowerSpotStationedAssignment asg = personalAsg.get();
            // Six fields joined by ':' in a fixed order: species, display name, level, available
            // candies, stationed time, owner name.
            activeStationedPokemon = asg.speciesId() + ":" + asg.displayName() + ":" + asg.level() + ":" + asg.getAvailableCandies() + ":" + asg.stationedAt() + ":" + asg.playerName();
        } else if (!spotAsgs.isEmpty()) {
            // Show the most recently stationed Pokémon of another player.
            PowerSpotStationedAssignment firstAsg = spotAsgs.get(spotAsgs.size() - 1);
            // The last element is shown, which the existing comment above describes as the most
            // recently stationed.
            activeStationedPokemon = firstAsg.speciesId() + ":" + firstAsg.displayName() + ":" + firstAsg.level() + ":" + firstAsg.getAvailableCandies() + ":" + firstAsg.stationedAt() + ":" + firstAsg.playerName();
            
            if (blockEntity.hasWonRaid(player.method_5667())) {
                mode = "DEPOSIT_POKEMON";
            } else {
                mode = "ENERGY_HARVEST";
            }
        } else if (blockEntity.hasWonRaid(player.method_5667())) {
            // If spot is completely empty, player is eligible to deposit!
            mode = "DEPOSIT_POKEMON";
        } else if (!blockEntity.isBattleActive() || blockEntity.isDefeatedCooldown()) {
            // Only reached when nobody is stationed and the player has not won here, so a spot
            // that is not battling defaults to harvesting.
            mode = "ENERGY_HARVEST";
        } else if (isBattleInProgress) {
            mode = "MAX_BATTLE_IN_PROGRESS";
        } else {
            mode = "MAX_BATTLE";
        }

        String species = blockEntity.getBossSpecies();
        // A null, blank or invalid species makes the block entity roll a new boss, and the result
        // is read back from it.
        if (species == null || species.isBlank() || !PowerSpotMinimonIntegration.isValidMaxSpecies(species)) {
            blockEntity.rotateRandomBoss();
            species = blockEntity.getBossSpecies();
        }
        // A stored tier above 0 wins; otherwise the tier comes from the species. joinLobby uses
        // the same rule, so the cost shown here is the cost charged.
        int tier = blockEntity.getBossTier() > 0 ? blockEntity.getBossTier() : getTierForSpecies(species);

        // Creative players see a cost of 0, which matches joinLobby never charging them.
        int cost = player.method_7337() ? 0 : getCostForTier(tier);
        int maxPlayers = getMaxPlayersForSpecies(species, tier);

        // While the raid is active this is the time left to join; otherwise it is the time until
        // the next raid.
        long remainingSeconds = blockEntity.isBattleActive() ? 
                blockEntity.getRemainingAvailabilitySeconds() : blockEntity.getRemainingNextRaidSeconds();
        int hpValue = blockEntity.getBossCp();

        PowerSpotLobby lobby = ACTIVE_LOBBIES.get(pos);
        int lobbySize = lobby != null ? lobby.members.size() : 0;

        com.renmerix.data.OdysseyProfile profile = com.renmerix.core.RenmeRix.profiles().getOrCreate(player.field_13995, player.method_5667());
        int playerMaxParticles = profile.maxParticles();

        PowerSpotConfig config = blockEntity.getConfig();
        int maxCapacity = config.maxMpCapacity;
        // Day number in UTC. If the profile's last reset day is not today, the daily counter is
        // shown as 0.
        long todayDay = java.time.LocalDate.now(java.time.ZoneOffset.UTC).toEpochDay();
        int dailyCollected = (profile.lastDailyResetDay() == todayDay) ? profile.dailyCollectedMp() : 0;
        int dailyLimit = config.dailyMpLimit;
        long lastCollect = blockEntity.getLastCollectTime(player.method_5667());
        // Minutes to milliseconds; for example, 30 minutes gives 1,800,000 ms.
        long cooldownMs = (long) config.mpCollectionCooldownMinutes * 60L * 1000L;
        long currentTime = System.currentTimeMillis();
        // handleCollectParticles applies the same comparison before harvesting.
        boolean canCollect = currentTime >= (lastCollect + cooldownMs);
        int collectAmount = config.mpCollectionAmount;

        // The 30 here matches the value that syncLobby and finishRaidLaunch pass to the same call.
        java.util.List<com.renmerix.core.api.PlayerPartyMemberSnapshot> partySnap = com.renmerix.core.RenmeRix.partyAccessor().resolvePartyAndPcOverview(player.field_13995, player.method_5667(), 30);
        String serializedParty = com.renmerix.network.OdysseyNetworking.encodeParty(partySnap, com.renmerix.data.OdysseySavedData.get(player.field_13995));

        // The final argument is true while the player has not yet claimed the starter Dynamax.
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player, new OpenMaxBattlePreviewPayload(pos, species, tier, cost, remainingSeconds, maxPlayers, lobbySize, playerMaxParticles, player.method_7337(), hpValue, mode, serializedParty, activeStationedPokemon, maxCapacity, dailyCollected, dailyLimit, canCollect, collectAmount, !com.renmerix.data.OdysseySavedData.get(player.field_13995).hasClaimedStarterDynamax(player.method_5667())));
    }

    public static void attemptJoinRaid(class_3222 player, net.minecraft.class_2338 pos, OdysseyPowerSpotBlockEntity blockEntity) {
        // Joining is a separate step through joinLobby; this entry point only shows the preview.
        openPreview(player, pos, blockEntity);
    }

    /**
     * Shared gate for spot actions. The player must be alive and not a spectator, the spot's chunk
     * must be loaded in the player's world, method_5707 to the block centre must be at most 144.0,
     * and a Power Spot block entity must be there. On failure a message is sent.
     */
    private static boolean canUseSpot(class_3222 player, net.minecraft.class_2338 pos) {
        if (!player.method_5805() || player.method_7325() || !player.method_51469().method_22340(pos) || player.method_5707(class_243.method_24953(pos)) > 144.0D || !(player.method_37908().method_8321(pos) instanceof OdysseyPowerSpotBlockEntity)) {
            player.method_43496(class_2561.method_43470("Acércate a un Power Spot disponible para realizar esta acción."));
            return false;
        }
        return true;
    }

    /**
     * Enforces a per-player cooldown before asking the profile repository to harvest. The
     * repository applies the amount, capacity and daily limit and returns a status. Only SUCCESS
     * stamps the collect time. Every path past the gate reopens the preview so the numbers
     * refresh.
     */
    public static void handleCollectParticles(class_3222 player, net.minecraft.class_2338 pos) {
        // Only proximity and the spot's existence are validated; battle state
        // does not block collection.
        if (player != null && !canUseSpot(player, pos)) return;
        // A null player skips the gate above but fails this condition, so nothing happens.
        if (player != null && player.method_37908() != null && player.method_37908().method_8321(pos) instanceof OdysseyPowerSpotBlockEntity blockEntity) {
            PowerSpotConfig config = blockEntity.getConfig();
            long lastCollect = blockEntity.getLastCollectTime(player.method_5667());
            long cooldownMs = (long) config.mpCollectionCooldownMinutes * 60L * 1000L;
            long currentTime = System.currentTimeMillis();

            // While on cooldown, nothing is harvested and the collect time stays unchanged; the
            // preview is reopened so the client sees the remaining state.
            if (currentTime < lastCollect + cooldownMs) {
                player.method_17356(com.renmerix.core.OdysseySounds.UI_ERROR, net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
                player.method_7353(class_2561.method_43470("§d⏳ Ya has recolectado Partículas Max de este nodo recientemente."), true);
                openPreview(player, pos, blockEntity);
                return;
            }

            com.renmerix.core.api.OdysseyProfileRepository.MaxParticleHarvestResult result = com.renmerix.core.RenmeRix.profiles().harvestMaxParticles(
                    player.field_13995,
                    player.method_5667(),
                    config.mpCollectionAmount,
                    config.maxMpCapacity,
                    config.dailyMpLimit
            );

            // Statuses other than the three handled here send no message but still refresh the
            // preview.
            if (result.status() == com.renmerix.core.api.OdysseyProfileRepository.MaxParticleHarvestResult.HarvestStatus.SUCCESS) {
                blockEntity.setLastCollectTime(player.method_5667(), currentTime);
                player.method_17356(com.renmerix.core.OdysseySounds.POWERSPOT_COLLECT, net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
                player.method_7353(OdysseyMessages.powerSpotHarvest(result.added(), result.currentTotal(), config.maxMpCapacity), false);
            } else if (result.status() == com.renmerix.core.api.OdysseyProfileRepository.MaxParticleHarvestResult.HarvestStatus.WALLET_FULL) {
                player.method_17356(com.renmerix.core.OdysseySounds.UI_ERROR, net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
                player.method_7353(OdysseyMessages.powerSpotWalletFull(config.maxMpCapacity), true);
            } else if (result.status() == com.renmerix.core.api.OdysseyProfileRepository.MaxParticleHarvestResult.HarvestStatus.DAILY_LIMIT_REACHED) {
                player.method_17356(com.renmerix.core.OdysseySounds.UI_ERROR, net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
                player.method_7353(OdysseyMessages.powerSpotDailyLimit(config.dailyMpLimit), true);
            }
            
            openPreview(player, pos, blockEntity);
        }
    }

    /**
     * Checks run in a fixed order: spot access, other battles, past wins, reaping stale state, a
     * running session, the dimension, re-entry, loading, other lobbies, arena capacity, then
     * payment. Only after payment is the member added with a default Dynamax selection.
     */
    public static void joinLobby(class_3222 player, class_2338 pos) {
        if (!canUseSpot(player, pos)) {
            return;
        }
        // A player already in a Cobblemon battle or in any global raid cannot queue here.
        if (CobblemonMaxBattleHelper.isPlayerInBattle(player) || GlobalRaidService.isPlayerInAnyRaid(player.method_5667())) {
            player.method_43496(class_2561.method_43470("Termina tu combate actual antes de entrar al lobby Max."));
            return;
        }
        if (player.method_37908().method_8321(pos) instanceof OdysseyPowerSpotBlockEntity blockEntity) {
            
            // A player who already won the raid at this spot cannot re-enter.
            if (blockEntity.hasWonRaid(player.method_5667())) {
                // The message goes to the action bar, and no lobby is created.
                player.method_7353(class_2561.method_43470("§a✔ Ya completaste esta Incursión Max. Puedes dejar un Pokémon en el Power Spot."), true);
                return;
            }

            // Safeguard: Reap stale active session if empty
            RaidSession activeSession = ACTIVE_SESSIONS.get(pos);
            if (activeSession != null) {
                // Reaped first, so the containsKey test below only blocks spots whose session
                // still has someone active.
                checkAndCleanupSessionIfEmpty(activeSession, player.field_13995, player.field_13995.method_3847(ARENA_DIMENSION_KEY));
            }

            // Block joining if a battle is currently in progress (covers both boss fight and catch phase)
            if (ACTIVE_SESSIONS.containsKey(pos)) {
                // This covers both the boss fight and the catch phase, because the session stays
                // registered through both.
                player.method_7353(OdysseyMessages.maxBattleInProgress(), true);
                return;
            }

            // Validate player hasn't got a zombie session in Arena Dimension
            RaidSession playerSession = getSessionForPlayer(player.method_5667());
            // The stale session is only touched when the player is outside the raid world; a
            // player actually inside it keeps their entry.
            if (playerSession != null && !isPlayerInRaidWorld(player)) {
                // Player is registered in a session but isn't actually in the raid world. Free them!
                playerSession.players.remove(player.method_5667());
                playerSession.playersInActiveBattle.remove(player.method_5667());
                playerSession.graceDeadlineMap.remove(player.method_5667());
                // With this player removed, the session is cleaned up if nobody active or in grace
                // remains.
                checkAndCleanupSessionIfEmpty(playerSession, player.field_13995, player.field_13995.method_3847(ARENA_DIMENSION_KEY));
            }

            PowerSpotLobby lobby = ACTIVE_LOBBIES.get(pos);
            // Cancel a preparing lobby with no member online, so the spot
            // can't stay wedged on "Preparando el estadio...".
            if (lobby != null && lobby.loading) {
                // Uses the joining player's server to look up each member; offline members return
                // null.
                boolean anyOnline = lobby.members.keySet().stream()
                        .anyMatch(u -> player.field_13995.method_3760().method_14602(u) != null);
                if (!anyOnline) {
                    failLobbyLaunch(player.field_13995, lobby, class_2561.method_43470("El lobby anterior fue cancelado."));
                    lobby = null;
                }
            }
            // Keys are compared by reference, the same comparison toggleReady and finishRaidLaunch
            // use.
            if (lobby != null && lobby.sourceDimension != player.method_37908().method_27983()) {
                player.method_43496(class_2561.method_43470("Hay otro encuentro preparando este espacio. Inténtalo cuando termine."));
                return;
            }
            // A member who is already in a waiting lobby only gets a UI resync; they are not
            // charged again.
            if (lobby != null && lobby.members.containsKey(player.method_5667()) && !lobby.loading) {
                syncLobby(player.field_13995, lobby);
                return;
            }
            // Refuses while the stadium is being prepared, or while the player is still listed in
            // any session.
            if ((lobby != null && lobby.loading) || getSessionForPlayer(player.method_5667()) != null) {
                player.method_7353(OdysseyMessages.maxBattleInProgress(), true);
                return;
            }
            // Drop the player from any other lobby before joining this one.
            for (PowerSpotLobby other : new java.util.ArrayList<>(ACTIVE_LOBBIES.values())) {
                if (other == lobby || !other.members.containsKey(player.method_5667())) {
                    continue;
                }
                // leaveLobby refunds whatever was paid at that other spot before this join
                // continues.
                leaveLobby(player, other.spotPos);
            }
            // All four arenas are taken: a full lobby can't launch, so refuse
            // new parties instead of letting them wait forever.
            if (OCCUPIED_SLOTS.size() >= 4) {
                // The same limit applies in launchRaidFromLobby, which would otherwise fail to
                // reserve a slot.
                player.method_7353(OdysseyMessages.maxBattleArenasFull(), true);
                return;
            }
            String species = blockEntity.getBossSpecies();
            if (species == null || species.isBlank() || !PowerSpotMinimonIntegration.isValidMaxSpecies(species)) {
                blockEntity.rotateRandomBoss();
                species = blockEntity.getBossSpecies();
            }
            // A fallback species is used if even the rotated boss is blank.
            String bossSpecies = (species != null && !species.isBlank()) ? species : "charizard";

            // The stored tier decides, as in the preview, so the cost charged is the one shown.
            int tier = blockEntity.getBossTier() > 0 ? blockEntity.getBossTier() : getTierForSpecies(bossSpecies);
            // Creative players join free, and nothing is recorded in paidMp for them.
            int cost = player.method_7337() ? 0 : getCostForTier(tier);

            int maxPlayers = getMaxPlayersForSpecies(bossSpecies, tier);
            // If someone else created the lobby first, computeIfAbsent keeps that lobby's species,
            // tier, cost and cap; the values computed here are only used for a brand-new lobby.
            lobby = ACTIVE_LOBBIES.computeIfAbsent(pos, lp -> new PowerSpotLobby(lp, bossSpecies, tier, maxPlayers, cost));
            // Overwritten on every join, so the lobby follows the dimension of its latest joiner.
            lobby.sourceDimension = player.method_37908().method_27983();

            // The cap applies only to newcomers, so an existing member always passes.
            if (lobby.members.size() >= maxPlayers && !lobby.members.containsKey(player.method_5667())) {
                player.method_7353(OdysseyMessages.maxBattleLobbyFull(), true);
                return;
            }

            // Charges only survival players who are new to the lobby and only when the cost is
            // positive.
            if (!player.method_7337() && cost > 0 && !lobby.members.containsKey(player.method_5667())) {
                com.renmerix.data.OdysseyProfile profile = com.renmerix.core.RenmeRix.profiles().getOrCreate(player.field_13995, player.method_5667());
                if (profile.maxParticles() < cost) {
                    // A lobby created just for this rejected join has no
                    // members and would otherwise keep blocking the spot.
                    if (lobby.members.isEmpty()) {
                        // Removed with the two-argument form, so a lobby that another player has
                        // filled meanwhile is kept.
                        ACTIVE_LOBBIES.remove(pos, lobby);
                    }
                    player.method_7353(OdysseyMessages.maxBattleMpInsufficient(cost, profile.maxParticles()), true);
                    return;
                }
                
                // The charge is a negative add, bounded by the capacity from the current config.
                com.renmerix.core.RenmeRix.profiles().addMaxParticles(player.field_13995, player.method_5667(), -cost, PowerSpotConfig.current().maxMpCapacity);
                // The refund in leaveLobby and failLobbyLaunch reads exactly this amount back.
                lobby.paidMp.put(player.method_5667(), cost);
                player.method_7353(OdysseyMessages.maxBattleMpPaid(cost), false);
            }

            // The default selection is every party slot up to 6 that holds a Dynamax raid Pokémon
            // with HP above 0. For example, healthy Dynamax Pokémon in slots 1 and 4 give "1,4".
            // The member starts not ready.
            StringBuilder initialSelectedSlots = new StringBuilder();
            java.util.List<com.renmerix.core.api.PlayerPartyMemberSnapshot> partySnap = com.renmerix.core.RenmeRix.partyAccessor().resolvePartyOverview(player.field_13995, player.method_5667());
            for (var snap : partySnap) {
                if (snap.slot() <= 6 && snap.currentHp() > 0 && snap.isDynamaxRaid()) {
                    if (initialSelectedSlots.length() > 0) initialSelectedSlots.append(',');
                    initialSelectedSlots.append(snap.slot());
                }
            }
            lobby.members.put(player.method_5667(), new LobbyMember(player.method_5667(), player.method_7334().getName(), false, initialSelectedSlots.toString()));

            // Every online member receives the new roster.
            syncLobby(player.field_13995, lobby);
        }
    }

    /**
     * Why a player's own party can't take part in a Max Battle (empty list =
     * fine). A failed read is reported as a problem instead of being trusted.
     */
    static java.util.List<String> partyProblems(class_3222 player) {
        // Each Pokémon adds at most one problem, and the non-Dynamax check wins over the fainted
        // check. A healthy Dynamax team returns an empty list.
        java.util.List<String> problems = new java.util.ArrayList<>();
        int seen = 0;
        // Throwable is caught, so any failure while reading the party turns into a problem string
        // instead of an exception.
        try {
            var party = Cobblemon.INSTANCE.getStorage().getParty(player);
            for (com.cobblemon.mod.common.pokemon.Pokemon pokemon : party) {
                if (pokemon == null) continue;
                seen++;
                String name = pokemon.getDisplayName(false).getString();
                if (!CobblemonPartyAccessorImpl.isDynamaxRaidMon(pokemon)) {
                    problems.add(name + " (no es Dinamax)");
                } else if (pokemon.getCurrentHealth() <= 0) {
                    problems.add(name + " (debilitado)");
                }
            }
        } catch (Throwable error) {
            problems.add("tu equipo no se pudo leer");
        }
        // An unreadable party also counts zero Pokémon, so it reports both problems.
        if (seen == 0) {
            problems.add("no llevas ningun Pokemon");
        }
        return problems;
    }

    /** Party slots (1-6) that hold a Pokémon. */
    private static String partySlots(class_3222 player) {
        // Unlike the default selection in joinLobby, this includes every occupied slot whether or
        // not the Pokémon is Dynamax or healthy.
        StringBuilder slots = new StringBuilder();
        try {
            var party = Cobblemon.INSTANCE.getStorage().getParty(player);
            // Storage indices 0 to 5 become slot numbers 1 to 6; Pokémon at indices 0 and 2 give
            // "1,3". A failure returns whatever was built so far.
            for (int slot = 0; slot < 6; slot++) {
                if (party.get(slot) != null) {
                    if (slots.length() > 0) slots.append(',');
                    slots.append(slot + 1);
                }
            }
        } catch (Throwable ignored) {}
        return slots.toString();
    }

    /**
     * Offline members can never go. Otherwise both the ready flag and the live party check must
     * pass.
     */
    private static boolean memberCanGo(net.minecraft.server.MinecraftServer server, LobbyMember member) {
        class_3222 online = server.method_3760().method_14602(member.uuid());
        return member.ready() && online != null && partyProblems(online).isEmpty();
    }

    /**
     * The countdown is derived from how many members can go. With none, it is reset to waiting.
     * With all, it drops to the ready countdown if unset or higher. With some, a 30-second
     * countdown starts if none runs. Example: four members, two ready, no countdown gives 30; all
     * four ready at 17 gives 3; at 2 it stays 2.
     */
    private static void updateLobbyCountdown(net.minecraft.server.MinecraftServer server, PowerSpotLobby lobby) {
        long readyCount = lobby.members.values().stream().filter(m -> memberCanGo(server, m)).count();
        int oldCountdown = lobby.countdownSeconds;
        if (readyCount == 0) {
            lobby.countdownSeconds = POWER_SPOT_WAITING_SECONDS;
        } else if (readyCount == lobby.members.size()) {
            if (lobby.countdownSeconds < 0 || lobby.countdownSeconds > POWER_SPOT_READY_COUNTDOWN_SECONDS) {
                lobby.countdownSeconds = POWER_SPOT_READY_COUNTDOWN_SECONDS;
            }
        } else if (lobby.countdownSeconds < 0) {
            lobby.countdownSeconds = 30; // Start 30 seconds auto-countdown when at least one is ready
        }

        // The roster is only resynced when the value actually changed.
        if (oldCountdown != lobby.countdownSeconds) {
            syncLobby(server, lobby);
        }
    }

    /**
     * Succeeds as soon as one listed slot maps to a Dynamax raid Pokémon with HP above 0 in the
     * party or PC snapshot. Repeated numbers are checked once and non-numeric tokens are skipped,
     * so "2,x,2" tests slot 2 only.
     */
    private static boolean hasValidDynamaxSelection(net.minecraft.server.MinecraftServer server, UUID playerId, String selectedSlots) {
        if (selectedSlots == null || selectedSlots.isBlank()) {
            return false;
        }
        java.util.Map<Integer, com.renmerix.core.api.PlayerPartyMemberSnapshot> snaps = new java.util.HashMap<>();
        for (var snap : com.renmerix.core.RenmeRix.partyAccessor().resolvePartyAndPcOverview(server, playerId, 30)) {
            snaps.put(snap.slot(), snap);
        }
        // Keeps a slot listed twice from being checked twice.
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        for (String token : selectedSlots.split(",")) {
            try {
                int slot = Integer.parseInt(token.trim());
                if (!seen.add(slot)) continue;
                var snap = snaps.get(slot);
                if (snap != null && snap.currentHp() > 0 && snap.isDynamaxRaid()) {
                    return true;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return false;
    }

    /**
     * Confirms the lobby now, then rebuilds the selection two ticks later from the party. The
     * deferred task re-checks everything because the lobby or player may have changed in between.
     * The member is reset to not ready.
     */
    public static void confirmPartyFromNativePc(class_3222 player, class_2338 pos) {
        if (player == null) {
            return;
        }
        PowerSpotLobby lobby = ACTIVE_LOBBIES.get(pos);
        if (lobby == null || lobby.loading || !lobby.members.containsKey(player.method_5667())) {
            player.method_43496(class_2561.method_43470("El lobby ya no está disponible para cambiar el equipo."));
            return;
        }

        player.field_13995.method_18858(new class_3738(player.field_13995.method_3780() + 2, () -> {
            PowerSpotLobby currentLobby = ACTIVE_LOBBIES.get(pos);
            // Compared by identity, so a lobby recreated at the same spot is not updated.
            if (currentLobby != lobby || currentLobby.loading) return;
            // The player instance must still be the online one; after a reconnect the task does
            // nothing.
            if (player.field_13995.method_3760().method_14602(player.method_5667()) != player) return;

            LobbyMember existing = currentLobby.members.get(player.method_5667());
            if (existing == null) return;

            StringBuilder selectedSlots = new StringBuilder();
            java.util.List<PlayerPartyMemberSnapshot> partySnap = com.renmerix.core.RenmeRix.partyAccessor().resolvePartyOverview(player.field_13995, player.method_5667());
            for (var snap : partySnap) {
                if (snap.slot() <= 6 && snap.currentHp() > 0 && snap.isDynamaxRaid()) {
                    if (selectedSlots.length() > 0) selectedSlots.append(',');
                    selectedSlots.append(snap.slot());
                }
            }

            String finalSlots = selectedSlots.toString();
            // The name is kept from the existing record, while ready is forced false and must be
            // set again.
            currentLobby.members.put(player.method_5667(), new LobbyMember(player.method_5667(), existing.name(), false, finalSlots));
            // This resets the whole lobby's countdown, not only this member's.
            currentLobby.countdownSeconds = POWER_SPOT_WAITING_SECONDS;
            syncLobby(player.field_13995, currentLobby);
            if (finalSlots.isBlank()) {
                player.method_7353(class_2561.method_43470("§cNo hay un Pokémon Dinamax/Gigamax sano en tu party."), true);
            } else {
                player.method_7353(class_2561.method_43470("§aEquipo Max confirmado desde tu party."), true);
            }
        }));
    }

    /**
     * Checks the ready flag against the party and PC snapshot. memberCanGo instead reads the live
     * party through partyProblems.
     */
    private static boolean isLobbyMemberReadyAndValid(net.minecraft.server.MinecraftServer server, LobbyMember member) {
        return member.ready() && hasValidDynamaxSelection(server, member.uuid(), member.selectedSlots());
    }

    /**
     * Applies a member's ready toggle. A ready request is re-derived from the live party: if it
     * fails it is downgraded to not ready with an explanation, and if it passes the selection
     * becomes every occupied party slot. The countdown is then recomputed.
     */
    public static void toggleReady(class_3222 player, class_2338 pos, boolean ready, String selectedSlots) {
        PowerSpotLobby lobby = ACTIVE_LOBBIES.get(pos);
        if (lobby == null || lobby.loading) {
            player.method_43496(class_2561.method_43470("El lobby ya no admite cambios de equipo."));
            return;
        }
        LobbyMember existing = lobby.members.get(player.method_5667());
        if (existing == null) {
            player.method_43496(class_2561.method_43470("Ya no perteneces a este lobby."));
            return;
        }
        // A member who left the source dimension or can no longer use the
        // spot leaves the lobby.
        if (lobby.sourceDimension != player.method_37908().method_27983() || !canUseSpot(player, pos)) {
            // Leaving refunds the member; the toggle is not applied.
            leaveLobby(player, pos);
            return;
        }
        // Readiness is re-derived server-side from the player's real party;
        // not-ready always goes through so a member can untick.
        if (ready) {
            // Only ready requests are checked; a not-ready request is stored as sent.
            java.util.List<String> problems = partyProblems(player);
            if (!problems.isEmpty()) {
                player.method_43496(class_2561.method_43470(
                        "§c✕ No puedes entrar: en tu equipo solo pueden ir Pokémon Dinamax sanos. "
                                + "Quita o cura: §f" + String.join(", ", problems)));
                player.method_7353(class_2561.method_43470(
                        "§c✕ Cambia tu equipo: solo Pokémon Dinamax sanos."), true);
                player.method_17356(com.renmerix.core.OdysseySounds.UI_ERROR,
                        net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
                // The record is still written, with the client's selection but ready set to false.
                ready = false;
            } else {
                // The client's selection is replaced by the server's list of occupied party slots.
                selectedSlots = partySlots(player);
            }
        }
        lobby.members.put(player.method_5667(), new LobbyMember(player.method_5667(), existing.name(), ready, selectedSlots));
        // updateLobbyCountdown also syncs when the countdown changes, so members may receive up to
        // three updates for one toggle.
        syncLobby(player.field_13995, lobby);
        updateLobbyCountdown(player.field_13995, lobby);
        syncLobby(player.field_13995, lobby);
    }

    /**
     * Removes a member and refunds what they paid. An empty lobby is dropped, and if it was
     * loading it goes through failLobbyLaunch, which also frees its slot and cancels the template.
     * Calls for non-members do nothing.
     */
    public static void leaveLobby(class_3222 player, class_2338 pos) {
        PowerSpotLobby lobby = ACTIVE_LOBBIES.get(pos);
        if (lobby == null || lobby.members.remove(player.method_5667()) == null) {
            return;
        }
        // The paid entry is removed, so a later failLobbyLaunch cannot refund it again.
        int refund = lobby.paidMp.getOrDefault(player.method_5667(), 0);
        lobby.paidMp.remove(player.method_5667());
        if (refund > 0) {
            com.renmerix.core.RenmeRix.profiles().addMaxParticles(player.field_13995, player.method_5667(), refund, PowerSpotConfig.current().maxMpCapacity);
            player.method_7353(OdysseyMessages.maxBattleLobbyLeft(refund), true);
        }
        if (lobby.members.isEmpty()) {
            // failLobbyLaunch also frees the reserved slot and cancels the stadium build; a plain
            // map removal would not.
            if (lobby.loading) {
                failLobbyLaunch(player.field_13995, lobby, class_2561.method_43470("Preparación cancelada: el lobby quedó vacío."));
            } else {
                ACTIVE_LOBBIES.remove(pos, lobby);
            }
        } else {
            syncLobby(player.field_13995, lobby);
        }
    }

    /**
     * Builds the roster string once and sends every online member their own payload, carrying
     * their own party and selection. Entries look like uuid:name:ready joined by ';', for example
     * "uuidA:nameA:true;uuidB:nameB:false".
     */
    private static void syncLobby(net.minecraft.server.MinecraftServer server, PowerSpotLobby lobby) {
        StringBuilder memberUuids = new StringBuilder();
        for (LobbyMember member : lobby.members.values()) {
            if (memberUuids.length() > 0) {
                memberUuids.append(';');
            }
            memberUuids.append(member.uuid()).append(':').append(member.name()).append(':').append(member.ready());
        }
        String membersString = memberUuids.toString();

        // Offline members are skipped; they get no update until they are back and something
        // resyncs.
        for (LobbyMember member : lobby.members.values()) {
            class_3222 p = server.method_3760().method_14602(member.uuid());
            if (p != null) {
                java.util.List<com.renmerix.core.api.PlayerPartyMemberSnapshot> partySnap = com.renmerix.core.RenmeRix.partyAccessor().resolvePartyAndPcOverview(server, p.method_5667(), 30);
                String serializedParty = com.renmerix.network.OdysseyNetworking.encodeParty(partySnap, com.renmerix.data.OdysseySavedData.get(server));
                // The countdown sent is the lobby's current value, so -1 reaches the client as
                // "waiting".
                net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(p, new UpdateMaxBattleLobbyPayload(lobby.spotPos, lobby.bossSpecies, lobby.tier, lobby.cost, lobby.countdownSeconds, lobby.maxPlayers, membersString, serializedParty, member.selectedSlots(), member.ready()));
            }
        }
    }

    /**
     * Commits a lobby whose countdown reached zero. Members who cannot go are removed, a slot is
     * reserved, and then either the session is built at once or a stadium template is applied
     * first and the session is built in its callback. Any failure goes through failLobbyLaunch.
     */
    private static void launchRaidFromLobby(net.minecraft.server.MinecraftServer server, PowerSpotLobby lobby) {
        // Ends early when the lobby is already loading or has been replaced, so a second call
        // cannot reserve a second slot.
        if (lobby.loading || ACTIVE_LOBBIES.get(lobby.spotPos) != lobby) {
            return;
        }
        // Drop every member who is not ready or whose party is no longer
        // raid-valid at launch time.
        for (LobbyMember member : new java.util.ArrayList<>(lobby.members.values())) {
            // Online members who cannot go leave through leaveLobby, which refunds them. Offline
            // members are taken out of the member map directly.
            if (memberCanGo(server, member)) continue;
            class_3222 p = server.method_3760().method_14602(member.uuid());
            if (p != null) {
                leaveLobby(p, lobby.spotPos);
                p.method_43496(class_2561.method_43470(
                        "§cEl Combate Max empezó sin ti: tu equipo no tenía solo Pokémon Dinamax sanos."));
            } else {
                lobby.members.remove(member.uuid());
            }
        }
        // leaveLobby may have emptied and unregistered the lobby during the loop above.
        if (lobby.members.isEmpty() || ACTIVE_LOBBIES.get(lobby.spotPos) != lobby) {
            return;
        }
        // Marked before any slow work, so joins and toggles are refused from now on.
        lobby.loading = true;
        // Bounded wait for the stadium build; serverTick cancels after this tick.
        lobby.preparationDeadline = server.method_3780() + 60 * 60L;
        // Also reloads return positions from disk before the region files are checked.
        ensureArenaFiles(server);

        class_3218 world = server.method_3847(ARENA_DIMENSION_KEY);
        if (world == null) {
            failLobbyLaunch(server, lobby, OdysseyMessages.maxBattleDimensionUnavailable());
            return;
        }
        int reservedSlot = -1;
        // The first free index from 0 to 3 is taken.
        for (int i = 0; i < 4; i++) {
            if (!OCCUPIED_SLOTS.contains(i)) {
                reservedSlot = i;
                break;
            }
        }
        if (reservedSlot == -1) {
            failLobbyLaunch(server, lobby, OdysseyMessages.maxBattleArenasFull());
            return;
        }
        // Reserved before the template build, so a concurrent launch cannot pick the same slot.
        OCCUPIED_SLOTS.add(reservedSlot);
        lobby.reservedSlot = reservedSlot;
        // Without a saved max_stadium template, the session is built in this same tick.
        if (!ArenaTemplateStorage.exists(world, "max_stadium")) {
            finishRaidLaunch(server, world, lobby, reservedSlot);
            return;
        }
        int preparingSlot = reservedSlot;
        // The template origin is X -208, Y 96, and Z equal to the truncated slot base minus 176.
        // failLobbyLaunch cancels the replay at this same origin.
        class_2338 origin = new class_2338(-208, 96, (int) getSlotBaseZ(preparingSlot) - 176);
        // beginApply returns false if the build cannot start. Otherwise the callback runs later
        // and checks that the lobby is still the registered, loading one before finishing.
        if (!ArenaTemplateStorage.beginApply(world, "max_stadium", origin, success -> {
            // A failed build, a replaced lobby or a lobby no longer loading all end in a refund.
            if (!success || ACTIVE_LOBBIES.get(lobby.spotPos) != lobby || !lobby.loading) {
                failLobbyLaunch(server, lobby, class_2561.method_43470(
                        "§cNo se pudo cargar el estadio. Se reembolsaron tus Partículas Max."));
                return;
            }
            finishRaidLaunch(server, world, lobby, preparingSlot);
        })) {
            failLobbyLaunch(server, lobby, class_2561.method_43470(
                    "§cNo se pudo cargar el estadio. Se reembolsaron tus Partículas Max."));
            return;
        }
        // Only sent once the build has started; members see it while they wait.
        for (LobbyMember member : lobby.members.values()) {
            class_3222 p = server.method_3760().method_14602(member.uuid());
            if (p != null) {
                p.method_7353(class_2561.method_43470("§dPreparando el estadio para la incursión..."), false);
            }
        }
    }

    /** Aborts a lobby whose preparation could not finish: refunds every paid
     *  Particula and returns the reserved slot, so players are never charged for
     *  a fight that never starts. */
    private static void failLobbyLaunch(net.minecraft.server.MinecraftServer server, PowerSpotLobby lobby, class_2561 message) {
        // A lobby no longer registered still owes its refund while it is loading.
        if (ACTIVE_LOBBIES.get(lobby.spotPos) != lobby && !lobby.loading) {
            // Calls on a lobby that is unregistered and not loading return here, so repeated
            // failures refund once.
            return;
        }
        // Unregistered first, so serverTick and joins stop seeing the lobby right away.
        ACTIVE_LOBBIES.remove(lobby.spotPos, lobby);
        if (lobby.reservedSlot >= 0) {
            class_3218 world = server.method_3847(ARENA_DIMENSION_KEY);
            // Cancels the template replay at the origin launchRaidFromLobby used, then frees the
            // slot.
            ArenaTemplateStorage.cancelReplay(world, "max_stadium", new net.minecraft.class_2338(-208, 96, (int) getSlotBaseZ(lobby.reservedSlot) - 176));
            OCCUPIED_SLOTS.remove(lobby.reservedSlot);
        }
        // Together with the guard above, clearing loading makes later calls on this lobby do
        // nothing.
        lobby.loading = false;
        lobby.reservedSlot = -1;
        // Remaining members get back exactly their paidMp entry; offline members are credited too.
        for (LobbyMember member : lobby.members.values()) {
            int paid = lobby.paidMp.getOrDefault(member.uuid(), 0);
            if (paid > 0) {
                com.renmerix.core.RenmeRix.profiles().addMaxParticles(server, member.uuid(), paid, PowerSpotConfig.current().maxMpCapacity);
            }
            class_3222 p = server.method_3760().method_14602(member.uuid());
            if (p != null) {
                p.method_7353(message, false);
            }
        }
        // Cleared, so nothing can be refunded twice.
        lobby.paidMp.clear();
    }


    /**
     * Turns a loading lobby into a RaidSession on its reserved slot. It re-validates every member,
     * clears and decorates the slot, teleports each player with a validated selection, spawns the
     * boss and one clone per player, and arms the entry countdown. Any failed check refunds
     * everyone through failLobbyLaunch.
     */
    private static void finishRaidLaunch(net.minecraft.server.MinecraftServer server, class_3218 world, PowerSpotLobby lobby, int reservedSlot) {
        if (ACTIVE_LOBBIES.get(lobby.spotPos) != lobby || !lobby.loading || lobby.reservedSlot != reservedSlot) {
            return; // Race condition prevention
        }
        // Cancel and refund if every member went offline during the build.
        boolean anyoneStillHere = lobby.members.values().stream()
                .anyMatch(p -> server.method_3760().method_14602(p.uuid()) != null);
        // With nobody online, the build is refunded instead of becoming a session with no players.
        if (!anyoneStillHere) {
            failLobbyLaunch(server, lobby, class_2561.method_43470(
                    "§cSe canceló la incursión porque todos los jugadores se desconectaron. "
                            + "Se reembolsaron tus Partículas Max."));
            return;
        }
        // Re-check the intake requirements (same as joinLobby) and a valid
        // Dynamax selection for every member; otherwise cancel and refund.
        for (LobbyMember member : lobby.members.values()) {
            class_3222 p = server.method_3760().method_14602(member.uuid());
            // The same tests as canUseSpot apart from the chunk and block-entity check, against
            // the lobby's dimension, plus a valid Dynamax selection.
            boolean intakeOk = p != null
                    && p.method_5805() && !p.method_7325()
                    && p.method_37908().method_27983() == lobby.sourceDimension
                    && p.method_5707(class_243.method_24953(lobby.spotPos)) <= 144.0
                    && hasValidDynamaxSelection(server, member.uuid(), member.selectedSlots());
            // One failing member cancels the launch for everyone.
            if (!intakeOk) {
                failLobbyLaunch(server, lobby, class_2561.method_43470(
                        "Se canceló la preparación: un integrante salió o su equipo dejó de ser válido. "
                                + "Partículas reembolsadas."));
                return;
            }
        }
        // From here the spot is guarded by ACTIVE_SESSIONS rather than by the lobby.
        ACTIVE_LOBBIES.remove(lobby.spotPos, lobby);

        // Retirar el bloque con entidad que haya quedado en el centro del slot
        double slotBaseZ = getSlotBaseZ(reservedSlot);
        // Only a block of type field_10465 at the slot centre is cleared, and its block entity is
        // removed with it.
        net.minecraft.class_2338 psPos = new net.minecraft.class_2338(0, 125, (int) slotBaseZ);
        if (world.method_8320(psPos).method_27852(net.minecraft.class_2246.field_10465)) {
            world.method_8501(psPos, net.minecraft.class_2246.field_10124.method_9564());
            world.method_8544(psPos);
        }

        // Purgar las entidades del slot antes del spawn del jefe.
        clearArenaBosses(world, reservedSlot);

        // Bloque de salida del slot en X = 20
        net.minecraft.class_2338 trainerPos = new net.minecraft.class_2338(20, 125, (int) slotBaseZ);
        // serverTick returns players who stand near X 20.5 on the slot axis, which makes this the
        // exit point.
        world.method_8501(trainerPos, net.minecraft.class_2246.field_23152.method_9564());

        // Colocar los podios de posiciones de batalla
        placeBattlePositionBlocksForSlot(world, reservedSlot);

        // Uses the arena slot index; catch instances for players are prepared later with their own
        // capture slot.
        CatchZoneSchematicManager.ensureCatchZonePasted(world, reservedSlot);
        CatchZoneSchematicManager.applySavedTemplateToSlot(world, reservedSlot);

        RaidSession session = new RaidSession(lobby.spotPos, lobby.bossSpecies, lobby.tier, lobby.maxPlayers, reservedSlot);
        // Registered before players are processed, so the session is visible to lookups during
        // teleports.
        ACTIVE_SESSIONS.put(lobby.spotPos, session);
        int count = 0;
        // Members offline at this point are not added to the session.
        for (LobbyMember member : lobby.members.values()) {
            class_3222 p = server.method_3760().method_14602(member.uuid());
            if (p != null) {
                // Guardar posición de retorno para volver al mundo exterior al terminar
                savePlayerReturnPos(p);

                // Added before the return position is read back anywhere, so getSessionForPlayer
                // finds the player right after teleport.
                session.players.add(p.method_5667());
                session.bossBar.method_14088(p);

                // Parsear party y PC para validar y filtrar por selectedSlots
                java.util.List<PlayerPartyMemberSnapshot> snapList = com.renmerix.core.RenmeRix.partyAccessor().resolvePartyAndPcOverview(server, p.method_5667(), 30);
                // A map from slot number to snapshot; the tokens of selectedSlots are looked up in
                // it.
                java.util.Map<Integer, PlayerPartyMemberSnapshot> snapMap = new java.util.HashMap<>();
                for (PlayerPartyMemberSnapshot s : snapList) {
                    snapMap.put(s.slot(), s);
                }
                
                // Keeps positive, distinct slot numbers in their listed order; unparsable tokens
                // are dropped.
                java.util.List<Integer> selectedSlots = new java.util.ArrayList<>();
                if (member.selectedSlots() != null && !member.selectedSlots().isBlank()) {
                    String[] tokens = member.selectedSlots().split(",");
                    for (String token : tokens) {
                        try {
                            int sid = Integer.parseInt(token.trim());
                            if (sid > 0 && !selectedSlots.contains(sid)) {
                                selectedSlots.add(sid);
                            }
                        } catch (Exception ignored) {}
                    }
                }

                // Up to six distinct Pokémon UUIDs, in selection order, that are Dynamax raid
                // Pokémon with HP above 0.
                java.util.List<UUID> validated = new java.util.ArrayList<>();
                for (int sid : selectedSlots) {
                    PlayerPartyMemberSnapshot s = snapMap.get(sid);
                    if (s != null && s.isDynamaxRaid() && s.currentHp() > 0 && !validated.contains(s.pokemonUuid())) {
                        validated.add(s.pokemonUuid());
                        if (validated.size() >= 6) break;
                    }
                }

                if (validated.isEmpty()) {
                    // Without a single valid Dynamax the player cannot fight:
                    // cancel and refund the paid particles.
                    failLobbyLaunch(server, lobby, class_2561.method_43470(
                            "§cSe canceló el Combate Max: faltó una selección Dinamax válida. "
                                    + "Se reembolsaron tus Partículas Max."));
                    return;
                }

                // The whitelist set and the ordered list hold the same UUIDs.
                session.allowedPokemonPerPlayer.put(p.method_5667(), new java.util.HashSet<>(validated));
                session.selectedPokemonPerPlayer.put(p.method_5667(), new java.util.ArrayList<>(validated));
                
                // Teletransportar con dispersión ordenada, mirando hacia el jefe
                double offsetZ = ((count % 4) - 1.5) * 1.0;
                // Z offsets cycle through -1.5, -0.5, 0.5 and 1.5, and players from the fifth on
                // stand 0.8 further along X. For example, count 5 gives Z offset -0.5 at X 19.0.
                double offsetX = (count >= 4) ? 0.8 : 0.0;
                double targetX = 18.2 + offsetX;
                double targetY = 125.0;
                double targetZ = slotBaseZ + 0.5 + offsetZ;
                // Players land on the trainer side at X about 18 and face the boss at X 0.5.
                p.method_14251(world, targetX, targetY, targetZ, 90.0f, 0.0f); // Yaw 90: facing -X, towards the boss
                p.method_7346(); // Cerrar la pantalla abierta
                p.method_17356(com.renmerix.core.OdysseySounds.MAX_BATTLE_TELEPORT, net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
                // Only the first letter is capitalised and the rest lowercased, so "charizard"
                // becomes "Charizard".
                String prettySpecies = lobby.bossSpecies.substring(0, 1).toUpperCase() + lobby.bossSpecies.substring(1).toLowerCase();
                // The slot number is shown 1-based.
                p.method_7353(OdysseyMessages.maxBattleTeleportIntro(reservedSlot + 1, prettySpecies, PowerSpotMinimonIntegration.isGigamax(lobby.bossSpecies)), false);
                p.method_7353(OdysseyMessages.maxBattleExitHint(), false);
                count++;
            }
        }

        // Spawnear el jefe
        spawnBossIfAbsent(world, session, lobby.bossSpecies, lobby.tier);
        
        // Guardar HP máximo del jefe para la barra de estatus proporcional
        if (session.bossEntity != null) {
            int[] currentHpMax = getBossHp(session.bossEntity);
            // Clamped to at least 1, so the displayed max is never 0.
            session.initialBossMaxHp = Math.max(1, currentHpMax[1]);
        }

        // Pre-spawnear clones para los jugadores que ya estaban en la arena
        int pLevel = getBossLevelForTier(lobby.tier);
        // Clones use the same level and Gigamax flag as the first boss.
        boolean pGigamax = PowerSpotMinimonIntegration.isGigamax(lobby.bossSpecies);
        for (UUID pId : session.players) {
            class_3222 p = server.method_3760().method_14602(pId);
            if (p != null) {
                class_1297 clone = null;
                // The first player with a clone reuses the boss entity itself; everyone after gets
                // a new entity at the same centre.
                if (session.playerBossEntities.isEmpty() && session.bossEntity != null) {
                    clone = session.bossEntity; // Asignar el primer clone al jefe original
                } else {
                    clone = CobblemonMaxBattleHelper.spawnBossEntity(
                            world,
                            lobby.bossSpecies,
                            pLevel,
                            pGigamax,
                            0.5,
                            125.0,
                            slotBaseZ + 0.5,
                            -90.0f
                    );
                }
                // A failed spawn leaves no clone; startPlayerBattle tries again through
                // computeIfAbsent.
                if (clone != null) {
                    session.playerBossEntities.put(pId, clone);
                }
            }
        }

        // Arrancar la cuenta atrás de entrada
        session.arenaEnterTick = server.method_3780();
        // serverTick measures the countdown from arenaEnterTick; both flags must be false for it
        // to run.
        session.leaderSentOut = false;
        session.battleStarted = false;
        
    }

    /**
     * Starts, or keeps, one player's battle against their own boss clone. It returns true if the
     * player is already battling, false during the catch phase or after the boss falls, and
     * otherwise reports whether the helper started a battle.
     */
    public static boolean startPlayerBattle(RaidSession session, class_3222 player) {
        if (session == null || player == null) return false;
        // A late call cannot open a battle once the boss is down or capture has begun.
        if (session.isCatchPhase || session.bossLegitimatelyDefeated) return false;
        
        if (!FabricLoader.getInstance().isModLoaded("cobblemon")) return false;
        
        // Counts as success, so repeated interactions do not open a second battle.
        if (CobblemonMaxBattleHelper.isPlayerInBattle(player)) return true;
        
        class_3218 world = player.field_13995.method_3847(ARENA_DIMENSION_KEY);
        if (world == null) return false;
        
        // Asegurar que el jugador tenga su propio PokemonEntity en la arena
        class_1297 playerBossEntity = session.playerBossEntities.computeIfAbsent(player.method_5667(), id -> {
            // Runs only for a player without a clone, for example one who arrived after the
            // pre-spawn. It spawns at the same centre and facing as the boss.
            double slotBaseZ = session.getBaseZ();
            boolean pGigamax = PowerSpotMinimonIntegration.isGigamax(session.bossSpecies);
            int pLevel = getBossLevelForTier(session.tier);
            
            // Crear un clon individual para este retador
            return CobblemonMaxBattleHelper.spawnBossEntity(
                    world,
                    session.bossSpecies,
                    pLevel,
                    pGigamax,
                    0.5,
                    125.0,
                    slotBaseZ + 0.5,
                    -90.0f
            );
        });

        // A clone that died is not replaced here; the call fails.
        if (playerBossEntity == null || !playerBossEntity.method_5805()) return false;

        // Reactivar la IA del jefe si estaba desactivada
        if (playerBossEntity instanceof net.minecraft.class_1308 mob) {
            if (mob.method_5987()) {
                mob.method_5977(false);
            }
        }

        // The player's ordered selection goes to the helper; null if they have none.
        boolean success = CobblemonMaxBattleHelper.startPlayerBattle(player, playerBossEntity, session.selectedPokemonPerPlayer.get(player.method_5667()));
        // On success the player is taken out of defeatedPlayers again, so a retry counts toward
        // the all-defeated check afresh.
        if (success) {
            session.playersInActiveBattle.add(player.method_5667());
            session.defeatedPlayers.remove(player.method_5667());
        }
        return success;
    }

    /**
     * Spawns the slot's boss at (0.5, 125, baseZ + 0.5) facing -90 unless a live one already
     * exists. On success it plays a particle burst and a sound.
     */
    private static void spawnBossIfAbsent(class_3218 world, RaidSession session, String bossSpecies, int tier) {
        // Prevención estricta de bosses duplicados
        if (session.bossEntity != null && session.bossEntity.method_5805()) {
            return;
        }
        // Without Cobblemon loaded, no boss is ever spawned and bossEntity stays as it was.
        if (!FabricLoader.getInstance().isModLoaded("cobblemon")) {
            return;
        }
        double slotBaseZ = session.getBaseZ();
        boolean isGigamax = PowerSpotMinimonIntegration.isGigamax(bossSpecies);
        // The level follows getBossLevelForTier; for example, tier 5 gives 65.
        int level = getBossLevelForTier(tier);

        class_1297 boss = CobblemonMaxBattleHelper.spawnBossEntity(
                world, 
                bossSpecies, 
                level, 
                isGigamax, 
                0.5,
                125.0,
                slotBaseZ + 0.5,
                -90.0f
        );

        if (boss != null) {
            session.bossEntity = boss;
            world.method_14199(net.minecraft.class_2398.field_11221, 0.5, 126.0, slotBaseZ + 0.5, 6, 0.0, 0.0, 0.0, 0.0);
            world.method_43128(null, 0.5, 125.0, slotBaseZ + 0.5, com.renmerix.core.OdysseySounds.MAX_BATTLE_BOSS_SPAWN, net.minecraft.class_3419.field_15251, 2.0f, 1.0f);
        }
    }

    /**
     * Permissive by default: null input, another dimension, a Forest Lab run, no session, or an
     * empty whitelist all allow the Pokémon. Only a session member with a non-empty allowed set is
     * restricted to it.
     */
    public static boolean isPokemonAllowedInMaxBattle(class_3222 player, java.util.UUID pokemonId) {
        if (player == null || pokemonId == null) return true;
        if (!player.method_37908().method_27983().equals(ARENA_DIMENSION_KEY)) return true;
        // The Forest Lab shares this dimension, so its party is never subject
        // to the Max Battle whitelist.
        if (com.renmerix.rocket.ForestLabOdysseyService.isInsideOwnRun(player)) return true;

        for (RaidSession session : ACTIVE_SESSIONS.values()) {
            if (session.players.contains(player.method_5667())) {
                java.util.Set<java.util.UUID> allowed = session.allowedPokemonPerPlayer.get(player.method_5667());
                // An absent or empty whitelist does not restrict; the scan goes on and ends in
                // true.
                if (allowed != null && !allowed.isEmpty()) {
                    return allowed.contains(pokemonId);
                }
            }
        }
        return true;
    }

    /**
     * Gson-friendly mirror of PlayerReturnPos that stores the dimension as its identifier string.
     */
    public static class SerializedReturnPos {
        public String dimension;
        public double x;
        public double y;
        public double z;
        public float yaw;
        public float pitch;

        /**
         * Gson needs this no-argument constructor to build instances when reading the file.
         */
        public SerializedReturnPos() {}

        public SerializedReturnPos(PlayerReturnPos pos) {
            this.dimension = pos.dimension().method_29177().toString();
            this.x = pos.x();
            this.y = pos.y();
            this.z = pos.z();
            this.yaw = pos.yaw();
            this.pitch = pos.pitch();
        }

        public PlayerReturnPos toRecord() {
            // An unparsable identifier falls back to the overworld, so a bad entry still yields a
            // usable record.
            net.minecraft.class_2960 id = net.minecraft.class_2960.method_12829(dimension);
            if (id == null) id = net.minecraft.class_2960.method_60655("minecraft", "overworld");
            net.minecraft.class_5321<net.minecraft.class_1937> dimKey = net.minecraft.class_5321.method_29179(net.minecraft.class_7924.field_41223, id);
            return new PlayerReturnPos(dimKey, x, y, z, yaw, pitch);
        }
    }

    /**
     * Pretty printing keeps the return file readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Uses the Fabric config directory when available, and a relative "config" folder otherwise.
     */
    private static java.nio.file.Path getReturnPosFile() {
        try {
            if (net.fabricmc.loader.api.FabricLoader.getInstance() != null && net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir() != null) {
                return net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir().resolve("cobble_go_odyssey_returns.json");
            }
        } catch (Throwable ignored) {}
        return java.nio.file.Path.of("config").resolve("cobble_go_odyssey_returns.json");
    }

    /**
     * Merges the file into RETURN_POSITIONS without clearing it first. Entries whose keys are not
     * UUIDs are skipped one by one, and a file that cannot be read is logged as a whole. It shares
     * the class lock with the save method.
     */
    public static synchronized void loadReturnPositionsFromDisk() {
        java.nio.file.Path file = getReturnPosFile();
        if (java.nio.file.Files.exists(file)) {
            try {
                String json = java.nio.file.Files.readString(file);
                java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<java.util.Map<String, SerializedReturnPos>>(){}.getType();
                java.util.Map<String, SerializedReturnPos> map = GSON.fromJson(json, type);
                if (map != null) {
                    for (java.util.Map.Entry<String, SerializedReturnPos> entry : map.entrySet()) {
                        try {
                            // An invalid key only skips that entry; the rest still load.
                            java.util.UUID uuid = java.util.UUID.fromString(entry.getKey());
                            RETURN_POSITIONS.put(uuid, entry.getValue().toRecord());
                        } catch (Exception ignored) {}
                    }
                }
            } catch (Exception e) {
                com.renmerix.core.RenmeRix.LOGGER.error("Error al cargar cobble_go_odyssey_returns.json", e);
            }
        }
    }

    /**
     * Rewrites the whole map on every call, so the file always matches memory after a change.
     */
    public static synchronized void saveReturnPositionsToDisk() {
        try {
            java.nio.file.Path file = getReturnPosFile();
            java.util.Map<String, SerializedReturnPos> map = new java.util.HashMap<>();
            for (java.util.Map.Entry<java.util.UUID, PlayerReturnPos> entry : RETURN_POSITIONS.entrySet()) {
                map.put(entry.getKey().toString(), new SerializedReturnPos(entry.getValue()));
            }
            if (file.getParent() != null) {
                java.nio.file.Files.createDirectories(file.getParent());
            }
            // Errors are logged and swallowed; the in-memory map is still authoritative.
            java.nio.file.Files.writeString(file, GSON.toJson(map));
        } catch (Exception e) {
            com.renmerix.core.RenmeRix.LOGGER.error("Error al guardar cobble_go_odyssey_returns.json", e);
        }
    }

    /**
     * Never records a position inside a raid world, so a player relaunched from the arena keeps
     * their earlier outside position. Each call also writes the file.
     */
    public static void savePlayerReturnPos(class_3222 player) {
        if (player == null) return;
        if (isPlayerInRaidWorld(player)) {
            return; // No sobrescribir la posición de retorno desde dentro de la arena
        }
        RETURN_POSITIONS.put(player.method_5667(), new PlayerReturnPos(
                player.method_37908().method_27983(),
                player.method_23317(),
                player.method_23318(),
                player.method_23321(),
                player.method_36454(),
                player.method_36455()
        ));
        saveReturnPositionsToDisk();
    }

    public static void removeHonorBalls(class_3222 player) {
        if (player == null) return;
        // With no recorded count the scan does nothing, but the hand backup below is still
        // restored.
        int remaining = TEMPORARY_HONOR_BALLS.getOrDefault(player.method_5667(), 0);
        // Resolve the same ball item as safelyGiveHonorBall (Premier Ball,
        // falling back to Poké Ball) so add and remove target the same stack.
        class_1792 premier = net.minecraft.class_7923.field_41178.method_10223(net.minecraft.class_2960.method_60655("cobblemon", "premier_ball"));
        // The comparison with field_10124's item is how an unresolved registry id is detected.
        if (premier == class_2246.field_10124.method_8389()) premier = net.minecraft.class_7923.field_41178.method_10223(net.minecraft.class_2960.method_60655("cobblemon", "poke_ball"));

        // The loop stops as soon as the recorded count is used up. For example, a remaining count
        // of 1 against a first matching stack of 3 leaves that stack at 2.
        for (int i = 0; i < player.method_31548().method_5439() && remaining > 0; i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (!s.method_7960() && s.method_31574(premier)) {
                // Balls are taken from the first matching stacks in slot order, up to the recorded
                // count. Any balls not found are no longer tracked.
                int removed = Math.min(remaining, s.method_7947());
                s.method_7934(removed);
                remaining -= removed;
            }
        }
        // The count is dropped even if some balls were not found.
        TEMPORARY_HONOR_BALLS.remove(player.method_5667());

        // Restore the stack that the temporary ball displaced from the selected slot.
        class_1799 handBackup = TEMPORARY_HONOR_HAND_BACKUPS.remove(player.method_5667());
        Integer handSlot = TEMPORARY_HONOR_HAND_SLOTS.remove(player.method_5667());
        // Both backup entries were removed above, so a second call has nothing to restore.
        if (handBackup != null && handSlot != null) {
            class_1799 current = player.method_31548().method_5438(handSlot);
            // The backup goes back into its slot only if that slot is empty or still holds the
            // ball item. Otherwise it is inserted anywhere in the inventory, or dropped when there
            // is no room.
            if (current.method_7960() || current.method_31574(premier)) {
                player.method_31548().method_5447(handSlot, handBackup);
            } else if (!player.method_31548().method_7394(handBackup)) {
                player.method_7328(handBackup, false);
            }
        }
    }

    /**
     * Defaults to the generated return message and reopens the preview after a won Max Battle.
     */
    public static boolean returnPlayer(class_3222 player) {
        return returnPlayer(player, null, true);
    }

    public static boolean returnPlayer(class_3222 player, class_2561 customReturnMsg) {
        return returnPlayer(player, customReturnMsg, true);
    }

    /**
     * Undoes one player's participation in a fixed order: leave any global raid, take back
     * temporary balls, close the battle, restore swapped Pokémon, update the session, then
     * teleport to the saved position or a fallback. The session is cleaned up only when no other
     * listed player is still online in a raid world.
     */
    public static boolean returnPlayer(class_3222 player, class_2561 customReturnMsg, boolean reshowPreview) {
        if (player == null) return false;
        // This runs for every return, not only for Max Battles, since the same exit serves all
        // arenas.
        GlobalRaidService.removeParticipant(player);
        removeHonorBalls(player);

        if (FabricLoader.getInstance().isModLoaded("cobblemon")) {
            CobblemonMaxBattleHelper.closePlayerBattle(player);
        }
        clearPlayerSwappedPokemon(player);

        // Limpieza de la instancia de boss, barra de HP y estados de sesión
        RaidSession session = getSessionForPlayer(player.method_5667());
        // True only when a session exists and none of the reward flags is set.
        boolean isMaxBattle = false;
        if (session != null) {
            isMaxBattle = !session.gymRaidReward && !session.megaRaidReward && !session.shadowRaidReward;
            session.bossBar.method_14089(player);
            session.playersInActiveBattle.remove(player.method_5667());
            // The player stays in session.players. Marking them defeated lets the all-defeated
            // check include players who already left.
            session.defeatedPlayers.add(player.method_5667());
            // Only this player's clone is discarded; the others keep fighting.
            class_1297 entity = session.playerBossEntities.remove(player.method_5667());
            if (entity != null && entity.method_5805()) {
                entity.method_31472();
            }
            session.selectedPokemonPerPlayer.remove(player.method_5667());
            
            // SOLO limpiar la sesión si este era el ÚLTIMO jugador en la dimensión
            boolean anyPlayerStillInDim = false;
            // The leaving player is skipped, because they are still in the raid world until the
            // teleport below.
            for (java.util.UUID otherId : session.players) {
                if (otherId.equals(player.method_5667())) continue;
                class_3222 other = player.field_13995.method_3760().method_14602(otherId);
                if (other != null && isPlayerInRaidWorld(other)) {
                    anyPlayerStillInDim = true;
                    break;
                }
            }
            // cleanupSession removes the session immediately, without waiting for grace deadlines.
            if (!anyPlayerStillInDim) {
                cleanupSession(session, player.field_13995, player.field_13995.method_3847(ARENA_DIMENSION_KEY), session.spotPos);
            }
        }

        // Removed before teleporting, so a second return cannot reuse the same position.
        PlayerReturnPos pos = RETURN_POSITIONS.remove(player.method_5667());
        saveReturnPositionsToDisk();

        // If the return coordinates are missing or point back to the raid dimension, return to a safe world spawn
        if (pos == null || isRaidDimension(pos.dimension())) {
            class_3218 fallbackWorld = player.field_13995.method_30002(); // OVERWORLD
            // The player's stored block position from method_26280 is used first; if it is null,
            // the overworld's position from method_43126 is used.
            net.minecraft.class_2338 safePos = player.method_26280();
            if (safePos == null) {
                safePos = fallbackWorld.method_43126();
            }
            // Centred on the block and raised by 1, for example block (10, 64, -3) gives (10.5,
            // 65.0, -2.5).
            player.method_14251(fallbackWorld, safePos.method_10263() + 0.5, safePos.method_10264() + 1.0, safePos.method_10260() + 0.5, 0.0f, 0.0f);
            player.method_37908().method_43128(null, safePos.method_10263() + 0.5, safePos.method_10264() + 1.0, safePos.method_10260() + 0.5, class_3417.field_14716, class_3419.field_15248, 0.8F, 1.2F);

            if (customReturnMsg != null) {
                player.method_7353(customReturnMsg, true);
            } else if (isMaxBattle) {
                player.method_7353(OdysseyMessages.maxBattleReturnedOverworld(), true);
            } else {
                player.method_7353(OdysseyMessages.activityReturnedOverworld(), true);
            }
            RaidArenaManager.clearEnterTime(player.method_5667());
            return true;
        }

        // A dimension that no longer resolves, or that is itself a raid world, sends the player to
        // the overworld.
        class_3218 world = player.field_13995.method_3847(pos.dimension());
        if (world == null || isRaidDimension(world.method_27983())) {
            world = player.field_13995.method_30002();
        }
        
        player.method_14251(world, pos.x(), pos.y(), pos.z(), pos.yaw(), pos.pitch());
        player.method_37908().method_43128(null, pos.x(), pos.y(), pos.z(), class_3417.field_14716, class_3419.field_15248, 0.8F, 1.2F);

        if (customReturnMsg != null) {
            player.method_7353(customReturnMsg, true);
        } else if (isMaxBattle) {
            player.method_7353(OdysseyMessages.maxBattleReturnedPowerSpot(), true);
        } else {
            player.method_7353(OdysseyMessages.activityReturned(), true);
        }

        // A won Max Battle reopens the preview 15 ticks after arrival. session is non-null here
        // because isMaxBattle can only be true with a session.
        if (reshowPreview && isMaxBattle && (session.bossLegitimatelyDefeated || session.adminWinTriggered)) {
            net.minecraft.class_2338 spotPosFinal = session.spotPos;
            class_3218 finalWorld = world;
            // finalWorld is the world the player was sent to; the Power Spot is looked up there.
            player.field_13995.method_18858(new class_3738(player.field_13995.method_3780() + 15, () -> {
                net.minecraft.class_2586 blockEntity = finalWorld.method_8321(spotPosFinal);
                if (blockEntity instanceof OdysseyPowerSpotBlockEntity blockEntityFinal) {
                    openPreview(player, spotPosFinal, blockEntityFinal);
                }
            }));
        }

        RaidArenaManager.clearEnterTime(player.method_5667());
        return true;
    }

    /**
     * Handles a disconnect: the player leaves every lobby they were in, with refunds. Inside a
     * session they leave the boss bar, their battle is closed, and a grace deadline is registered.
     * They stay listed in the session, so they can reconnect.
     */
    public static void onPlayerDisconnect(class_3222 player) {
        if (player == null) return;
        // A copy is walked because leaveLobby can remove lobbies.
        for (PowerSpotLobby lobby : new java.util.ArrayList<>(ACTIVE_LOBBIES.values())) {
            if (lobby.members.containsKey(player.method_5667())) {
                leaveLobby(player, lobby.spotPos);
            }
        }
        UUID pId = player.method_5667();
        RaidSession session = getSessionForPlayer(pId);
        if (session != null) {
            session.bossBar.method_14089(player);

            // Close the battle server-side so it isn't left orphaned.
            if (FabricLoader.getInstance().isModLoaded("cobblemon")) {
                CobblemonMaxBattleHelper.closePlayerBattle(player);
            }

            // checkAndCleanupSessionIfEmpty keeps the session while this deadline is within grace.
            RaidGraceRules.registerGrace(pId, session.graceDeadlineMap, System.currentTimeMillis());
        }
        GlobalRaidService.onPlayerDisconnect(player);
    }

    /**
     * Only acts when the player logs in inside a raid dimension. It first tries to reattach them
     * to their Max Battle session, then to a global raid, and otherwise sends them back out.
     */
    public static void onPlayerJoin(class_3222 player) {
        if (player == null) return;
        UUID pId = player.method_5667();

        if (isPlayerInRaidWorld(player)) {
            long now = System.currentTimeMillis();
            RaidSession session = getSessionForPlayer(pId);
            if (session != null) {
                Long deadline = session.graceDeadlineMap.get(pId);
                // Whether the raid is still running is passed in along with the deadline; a won or
                // admin-won session never accepts a reconnect.
                if (!RaidGraceRules.canReconnect(!session.bossLegitimatelyDefeated && !session.adminWinTriggered, deadline, now)) {
                    session.players.remove(pId);
                    session.playersInActiveBattle.remove(pId);
                    session.graceDeadlineMap.remove(pId);
                    checkAndCleanupSessionIfEmpty(session, player.field_13995, player.field_13995.method_3847(ARENA_DIMENSION_KEY));
                } else {
                    // A successful reconnect clears the deadline, so the player counts as present
                    // again.
                    session.graceDeadlineMap.remove(pId);
                    if (session.isCatchPhase) {
                        session.bossBar.method_14088(player);
                        player.method_43496(class_2561.method_43470("§a[Odyssey] ¡Te has reconectado a la fase de captura!"));
                        return;
                    }
                    session.bossBar.method_14088(player);
                    player.method_43496(class_2561.method_43470("§a[Odyssey] ¡Te has reconectado a tu Combate Max en curso!"));
                    return;
                }
            }

            GlobalRaidService.RaidSession gSession = GlobalRaidService.getRaidForPlayer(pId);
            // Reached when there was no session or the session refused the reconnect.
            if (gSession != null && !gSession.completed && gSession.participants.contains(pId)) {
                Long deadline = gSession.graceDeadlineMap.get(pId);
                if (RaidGraceRules.canReconnect(!gSession.completed, deadline, now)) {
                    GlobalRaidService.reconnectPlayer(player);
                    player.method_43496(class_2561.method_43470("§a[INCURSIÓN] ¡Te has reconectado a la Incursión en curso!"));
                    return;
                } else {
                    GlobalRaidService.removeParticipant(player);
                }
            }

            com.renmerix.core.RenmeRix.LOGGER.info("Protección por desconexión: Regresando a {} al mundo exterior tras conexión.", player.method_5820());
            // The preview is not reshown here, because the player did not just finish a fight at
            // the spot.
            returnPlayer(player, null, false);
            player.method_43496(class_2561.method_43470("§e[Odyssey] Protección por desconexión: La incursión finalizó o expiró el tiempo de gracia. Has sido devuelto con seguridad."));
        }
    }

    /**
     * Every 10 ticks, removes players from the raid arena and the Forest Lab who have no reason to
     * be there. Creative and spectator players are ignored. In the raid arena, people in the
     * studio, in a raid, or within 8000 ms of entering are held in place instead.
     */
    private static void tickActivityArenas(net.minecraft.server.MinecraftServer server, long now) {
        if (server.method_3780() % 10 != 0) return;

        class_3218 raidArena = server.method_3847(com.renmerix.arena.OdysseyDimensions.RAID_ARENA);
        if (raidArena != null) {
            for (class_3222 p : new java.util.ArrayList<>(raidArena.method_18456())) {
                if (ArenaStudioManager.isInStudio(p)) continue;
                if (p.method_7337() || p.method_7325()) continue;
                Long enterTime = RaidArenaManager.getEnterTime(p.method_5667());
                // Players get 8000 ms after their recorded entry before they can be removed.
                boolean isGrace = enterTime != null && (now - enterTime < 8000L);
                if (GlobalRaidService.isPlayerInAnyRaid(p.method_5667()) || isGrace) {
                    com.renmerix.arena.GymRaidLobbyManager.containPlayer(p);
                    continue;
                }
                returnPlayer(p);
            }
        }

        class_3218 forestLab = server.method_3847(com.renmerix.arena.OdysseyDimensions.FOREST_LAB_ARENA);
        if (forestLab != null) {
            for (class_3222 p : new java.util.ArrayList<>(forestLab.method_18456())) {
                if (p.method_7337() || p.method_7325()) continue;
                // Forest Lab players are kept only while they have an active run.
                if (com.renmerix.rocket.ForestLabOdysseyService.getRun(p.method_5667()) != null) continue;
                returnPlayer(p);
            }
        }
    }

    /**
     * Runs every tick. Phase 1 walks lobbies through the watchdog, the spot check and the
     * once-per-second countdown. Phase 2 runs each session's state machine: weakening, catch
     * phase, entry countdown, then battle. A final pass keeps arena players authorised, inside the
     * bounds and above the void.
     */
    public static void serverTick(net.minecraft.server.MinecraftServer server) {
        long now = System.currentTimeMillis();
        tickActivityArenas(server, now);

        // Fase 1: lobbys y cuenta regresiva
        for (PowerSpotLobby lobby : new java.util.ArrayList<>(ACTIVE_LOBBIES.values())) {
            // Preparation watchdog: cancel and refund a build past its deadline.
            if (lobby.loading && server.method_3780() > lobby.preparationDeadline) {
                // A loading lobby past its deadline tick is refunded; the watchdog and spot checks
                // still run for it.
                failLobbyLaunch(server, lobby, class_2561.method_43470(
                        "La preparación tardó demasiado. Partículas Max reembolsadas."));
                continue;
            }
            // Cancel when the Power Spot is gone or its chunk is not loaded.
            if (lobby.sourceDimension != null) {
                class_3218 sourceWorld = server.method_3847(lobby.sourceDimension);
                // The lobby fails if its world is absent, the spot's chunk is not loaded, or the
                // Power Spot block entity is gone.
                if (sourceWorld == null
                        || !sourceWorld.method_22340(lobby.spotPos)
                        || !(sourceWorld.method_8321(lobby.spotPos) instanceof OdysseyPowerSpotBlockEntity)) {
                    failLobbyLaunch(server, lobby, class_2561.method_43470(
                            "El Power Spot dejó de estar disponible. Partículas Max reembolsadas."));
                    continue;
                }
            }
            // Loading lobbies do no countdown work; they wait for the build callback or the
            // watchdog.
            if (lobby.loading) {
                continue;
            }
            // Once every 20 ticks the countdown is recalculated and then lowered by one.
            if (server.method_3780() % 20 == 0) {
                updateLobbyCountdown(server, lobby);
                // Only positive counts move; a waiting lobby at -1 stays there.
                if (lobby.countdownSeconds > 0) {
                    lobby.countdownSeconds--;
                    // Reaching 0 launches the lobby. For example, a 30-second countdown launches
                    // on its 30th decrement.
                    if (lobby.countdownSeconds <= 0) {
                        launchRaidFromLobby(server, lobby);
                    } else {
                        // Members are synced every 5 seconds and during the last 5; for example at
                        // 25 and 20, then at 5, 4, 3, 2, 1.
                        if (lobby.countdownSeconds % 5 == 0 || lobby.countdownSeconds <= 5) {
                            syncLobby(server, lobby);
                        }
                        // Warn every member whose party gate is not satisfied.
                        if (lobby.countdownSeconds % 5 == 0) {
                            // Every 5 seconds, online members who cannot go are warned with the
                            // seconds left.
                            for (LobbyMember member : lobby.members.values()) {
                                class_3222 p = server.method_3760().method_14602(member.uuid());
                                if (p != null && !memberCanGo(server, member)) {
                                    p.method_7353(class_2561.method_43470(
                                            "§c⚠ Cambia tu equipo y pulsa Estoy listo, si no, no vas a entrar. Quedan "
                                                    + lobby.countdownSeconds + " s."), true);
                                    p.method_17356(com.renmerix.core.OdysseySounds.UI_ERROR,
                                            net.minecraft.class_3419.field_15248, 0.6F, 1.3F);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Fase 2: la arena
        class_3218 world = server.method_3847(ARENA_DIMENSION_KEY);
        // Without the arena world there is no session work, so the catch timers and security
        // checks also pause.
        if (world == null) {
            return;
        }

        // Re-place the battle position blocks of active slots every 100 ticks.
        if (server.method_3780() % 100 == 1) {
            // The rebuild only writes blocks, so repeating it has no effect on a slot that is
            // already built.
            for (RaidSession s : ACTIVE_SESSIONS.values()) {
                placeBattlePositionBlocksForSlot(world, s.slotIndex);
            }
        }

        // A copy is walked because cleanupSession removes entries during the loop.
        for (Map.Entry<class_2338, RaidSession> entry : new java.util.ArrayList<>(ACTIVE_SESSIONS.entrySet())) {
            class_2338 spotPos = entry.getKey();
            RaidSession session = entry.getValue();
            double slotBaseZ = session.getBaseZ();

            // Mientras el jefe se debilita solo se avanza esa animación
            if (session.weakeningBoss) {
                tickMaxBossWeakening(session, server, world);
                continue;
            }

            // Mantener inmóviles a los jefes fuera de combate
            java.util.List<net.minecraft.class_1297> entitiesToTick = new java.util.ArrayList<>(session.playerBossEntities.values());
            // The boss is added only when it is not already among the clones, so the first
            // player's clone is not handled twice.
            if (session.bossEntity != null && !entitiesToTick.contains(session.bossEntity)) {
                entitiesToTick.add(session.bossEntity);
            }

            for (net.minecraft.class_1297 entityToTick : entitiesToTick) {
                if (entityToTick == null || !entityToTick.method_5805()) continue;

                // Boss entities that are not in a battle are pinned to the slot centre each tick
                // with zero velocity, facing -90.
                boolean inBattle = isPokemonInBattle(entityToTick);
                if (!inBattle) {
                    entityToTick.method_18800(0.0, 0.0, 0.0);
                    entityToTick.method_5814(0.5, 125.0, slotBaseZ + 0.5);
                    entityToTick.method_36456(-90.0f);   // Face East (towards the players at X=18)
                    entityToTick.method_5847(-90.0f);   // Rotate head to face East
                    entityToTick.method_5636(-90.0f);   // Rotate body
                }

                // Reactivar la IA si estaba desactivada
                if (entityToTick instanceof net.minecraft.class_1308 mob) {
                    if (mob.method_5987()) {
                        mob.method_5977(false);
                    }
                }
            }

            // Only the first letter is capitalised for display; the same transform is used in the
            // other display paths.
            String prettySpecies = session.bossSpecies.substring(0, 1).toUpperCase() + session.bossSpecies.substring(1).toLowerCase();

            if (session.isCatchPhase) {
                // Before anyone has entered the catch zone, the bar is hidden and only the
                // emptiness check runs.
                if (session.catchPhaseStartTime <= 0) {
                    session.bossBar.method_14091(false);
                    checkAndCleanupSessionIfEmpty(session, server, world);
                    continue;
                }
                long elapsed = now - session.catchPhaseStartTime;
                // Sixty seconds from the first entry. For example, 45,500 ms elapsed leaves 14,500
                // ms, which is 14 s, a fill of about 0.23 and the label "00:14".
                long remainingMillis = Math.max(0, 60000 - elapsed);
                int remainingSecs = (int) (remainingMillis / 1000);

                float progress = Math.max(0.0F, Math.min(1.0F, (float) remainingSecs / 60.0F));
                session.bossBar.method_5408(progress);
                // The bar changes colour in the last ten seconds.
                session.bossBar.method_5416(remainingSecs <= 10 ? class_1259.class_1260.field_5784 : class_1259.class_1260.field_5785);

                String timeStr = String.format("%02d:%02d", remainingSecs / 60, remainingSecs % 60);
                session.bossBar.method_5413(rewardMessage(session, prettySpecies, timeStr, "bar"));
                session.bossBar.method_14091(true);

                // Players who reconnected or lost the bar get it back.
                for (UUID pId : session.players) {
                    class_3222 p = server.method_3760().method_14602(pId);
                    if (p != null && isPlayerInRaidWorld(p) && !session.bossBar.method_14092().contains(p)) {
                        session.bossBar.method_14088(p);
                    }
                }

                // When time runs out, every online player gets the expiry message and is returned,
                // and then the session is removed whatever grace remains.
                if (elapsed >= 60000) {
                    for (UUID pId : new java.util.ArrayList<>(session.players)) {
                        class_3222 p = server.method_3760().method_14602(pId);
                        if (p != null) {
                            p.method_7353(rewardMessage(session, "", "", "expired"), false);
                            returnPlayer(p);
                        }
                    }
                    cleanupSession(session, server, world, spotPos);
                    continue;
                }

                class_3218 catchDim = com.renmerix.powerspot.CatchZoneSchematicManager.getCatchLevel(server);
                if (catchDim != null) {
                    // Each live reward target is held at its own capture instance position with
                    // zero velocity.
                    for (Map.Entry<UUID, class_1297> catchEntry : new java.util.ArrayList<>(session.catchTargetsByPlayer.entrySet())) {
                        class_1297 target = catchEntry.getValue();
                        if (target != null && target.method_5805()) {
                            int captureSlot = getCaptureInstanceSlot(session, catchEntry.getKey());
                            target.method_18800(0.0, 0.0, 0.0); // Anclar inmóvil
                            double targetX = com.renmerix.powerspot.CatchZoneSchematicManager.getBossX(catchDim);
                            double targetY = 125.0;
                            double targetZ = com.renmerix.powerspot.CatchZoneSchematicManager.getBossZ(captureSlot);
                            target.method_5814(targetX, targetY, targetZ);

                            // The Dynamax cloud and aura effects are skipped for gym raid rewards.
                            if (!session.gymRaidReward && FabricLoader.getInstance().isModLoaded("cobblemon")) {
                                com.renmerix.cobblemon.CobblemonEventBridge.spawnDynamaxCloudsAndAura(catchDim, target, server.method_3780());
                            }
                        }
                    }
                }
                // Called every catch-phase tick, so the session ends once nobody is active or in
                // grace.
                checkAndCleanupSessionIfEmpty(session, server, world);
                continue;
            }

            // The entry countdown covers ticks 0 to 199 after arrival.
            long ticksSinceEnter = server.method_3780() - session.arenaEnterTick;
            
            // Cuenta atrás de 10s antes del combate
            if (ticksSinceEnter < 200L && !session.battleStarted && !session.bossLegitimatelyDefeated && !session.isCatchPhase) {
                // One number per second from 10 down to 1. For example, tick 130 gives 10 - 6 = 4,
                // and any tick from 180 to 199 gives 1.
                int countdownNum = Math.max(1, 10 - (int) (ticksSinceEnter / 20));

                // Titles and the tick sound fire once per second, and the pitch rises by 0.05 per
                // elapsed second.
                if (ticksSinceEnter % 20L == 0L) {
                    for (UUID pId : session.players) {
                        class_3222 p = server.method_3760().method_14602(pId);
                        if (p != null && isPlayerInRaidWorld(p)) {
                            class_5250 countdownTitle = class_2561.method_43470("§d§lCOMBATE MAX");
                            class_5250 countdownSubtitle = class_2561.method_43470("§fIniciando en §e§l" + countdownNum + "s§f...");

                            p.field_13987.method_14364(new class_5904(countdownTitle));
                            p.field_13987.method_14364(new class_5903(countdownSubtitle));
                            p.field_13987.method_14364(new class_5905(0, 25, 5));
                            p.method_17356(net.minecraft.class_3417.field_14622.comp_349(), net.minecraft.class_3419.field_15248, 0.8F, 1.0F + (10 - countdownNum) * 0.05F);
                        }
                    }
                }

                // At tick 120, six seconds in, each player's leader is sent out exactly once.
                if (ticksSinceEnter >= 120L && !session.leaderSentOut) {
                    session.leaderSentOut = true;
                    
                    // The index counts every listed player, including offline ones, so online
                    // players keep the positions they would have had.
                    int idx = 0;
                    for (UUID pId : session.players) {
                        class_3222 p = server.method_3760().method_14602(pId);
                        if (p != null && isPlayerInRaidWorld(p)) {
                            // Offsets are -3, -1, 1 and 3, repeating every four players.
                            double offset = ((idx % 4) - 1.5) * 2.0;
                            
                            double playerZ = slotBaseZ + 0.5 + offset;
                            
                            java.util.List<UUID> selected = session.selectedPokemonPerPlayer.get(p.method_5667());
                            // The first Pokémon of the stored selection leads; with none, null is
                            // passed.
                            UUID leadingPokemonUuid = (selected != null && !selected.isEmpty()) ? selected.get(0) : null;
                            CobblemonMaxBattleHelper.spawnLeadingPokemonForRaid(p, world, 8.0, 125.0, playerZ, leadingPokemonUuid);
                            
                            p.field_13987.method_14364(new class_5903(class_2561.method_43470("§a§l¡Ve al combate!")));
                            p.method_17356(net.minecraft.class_3417.field_14600, net.minecraft.class_3419.field_15248, 1.0F, 1.2F);
                        }
                        idx++;
                    }
                }

                // The bar stays full and in its starting colour during the countdown.
                session.bossBar.method_5408(1.0F);
                session.bossBar.method_5416(class_1259.class_1260.field_5788);
                session.bossBar.method_5413(class_2561.method_43470("§d§l" + prettySpecies + (PowerSpotMinimonIntegration.isGigamax(session.bossSpecies) ? " Gigamax" : " Dinamax") + " §7- §e¡Comienza en " + countdownNum + "s!"));
                session.bossBar.method_14091(true);
                for (UUID pId : session.players) {
                    class_3222 p = server.method_3760().method_14602(pId);
                    if (p != null && isPlayerInRaidWorld(p) && !session.bossBar.method_14092().contains(p)) {
                        session.bossBar.method_14088(p);
                    }
                }
                // The countdown tick skips respawning, the time limit and the HP logic below.
                continue;
            } else if (ticksSinceEnter >= 200L && !session.battleStarted && !session.bossLegitimatelyDefeated && !session.isCatchPhase) {
                // Runs once, at the first tick at or after 200. The time limit restarts here and
                // every online player's battle starts automatically.
                session.battleStarted = true;
                // The five-minute limit counts from this moment, not from launch.
                session.startTime = System.currentTimeMillis();
                for (UUID pId : session.players) {
                    class_3222 p = server.method_3760().method_14602(pId);
                    if (p != null && isPlayerInRaidWorld(p)) {
                        class_5250 battleTitle = class_2561.method_43470("§c§l¡A LUCHAR!");
                        class_5250 battleSubtitle = class_2561.method_43470(PowerSpotMinimonIntegration.isGigamax(session.bossSpecies) ? "§f¡Derrota al Pokémon Gigamax!" : "§f¡Derrota al Pokémon Dinamax!");

                        p.field_13987.method_14364(new class_5904(battleTitle));
                        p.field_13987.method_14364(new class_5903(battleSubtitle));
                        p.field_13987.method_14364(new class_5905(5, 30, 10));
                        p.method_17356(net.minecraft.class_3417.field_14671, net.minecraft.class_3419.field_15251, 0.8F, 1.2F);

                        // Iniciar el combate automáticamente para el jugador
                        startPlayerBattle(session, p);
                    }
                }
            }

            // Spawnear de nuevo si el jefe desapareció sin ser derrotado
            if ((session.bossEntity == null || !session.bossEntity.method_5805()) && !session.bossLegitimatelyDefeated) {
                // A boss that vanished is respawned unless it was defeated.
                spawnBossIfAbsent(world, session, session.bossSpecies, session.tier);
            }

            long elapsed = now - session.startTime;
            // 300000 ms is five minutes. When it runs out, online players are returned with the
            // timeout message and the session is removed.
            if (elapsed >= 300000) {
                for (UUID pId : new java.util.ArrayList<>(session.players)) {
                    class_3222 p = server.method_3760().method_14602(pId);
                    if (p != null) {
                        p.method_7353(OdysseyMessages.maxBattleTimeExpired(), false);
                        returnPlayer(p);
                    }
                }
                cleanupSession(session, server, world, spotPos);
                continue;
            }

            // Promedio de HP restante de los jefes de todos los participantes
            float averageRemainingHpRatio = 1.0f;
            // Players without their own clone are measured against the shared boss.
            int activePlayerBosses = 0;
            float totalLostRatio = 0.0f;
            
            // The displayed max starts from the recorded boss max, or 100 when none was recorded.
            int finalMaxHp = session.initialBossMaxHp > 0 ? session.initialBossMaxHp : 100;
            for (UUID pId : session.players) {
                class_1297 clone = session.playerBossEntities.get(pId);
                // getBossHp reports a dead entity as 0 out of 100, so a fallen clone counts as
                // fully lost.
                if (clone == null) clone = session.bossEntity;
                if (clone != null) {
                    int[] hpData = getBossHp(clone); // [current, max]
                    int cloneMax = Math.max(1, hpData[1]);
                    
                    // The displayed max only ever grows, to the largest max any clone reports.
                    if (cloneMax > finalMaxHp) {
                        finalMaxHp = cloneMax;
                        session.initialBossMaxHp = cloneMax; // keep safe capacity reference
                    }
                    
                    // Current HP is clamped into 0 to max before the ratio is taken.
                    int cloneCurrent = Math.max(0, Math.min(cloneMax, hpData[0]));
                    float lostRatio = 1.0f - ((float) cloneCurrent / cloneMax);
                    totalLostRatio += lostRatio;
                    activePlayerBosses++;
                }
            }
            
            if (activePlayerBosses > 0) {
                // The bar shows the average remaining share. Two clones at 100/200 and 0/200 lose
                // 0.5 and 1.0, averaging 0.75, which leaves 0.25.
                averageRemainingHpRatio = Math.max(0.0f, 1.0f - (totalLostRatio / activePlayerBosses));
            }

            // The boss falls when the average reaches 0, which means every measured clone is at 0,
            // or when a win was already flagged, for example by an admin.
            if (averageRemainingHpRatio <= 0.0f || session.bossLegitimatelyDefeated) {
                session.bossLegitimatelyDefeated = true;
                beginMaxBossWeakening(session, server);
                continue;
            }

            long remainingMillis = Math.max(0, 300000 - elapsed);
            int secondsRemaining = (int) (remainingMillis / 1000);
            String timeStr = String.format("%02d:%02d", secondsRemaining / 60, secondsRemaining % 60);
            
            // HP mostrado a partir del promedio
            float barFill = Math.max(0.0f, Math.min(1.0f, averageRemainingHpRatio));
            // The HP shown is the fill times the max; for example 0.25 × 200 shows 50.
            int simulatedHpCur = (int)(barFill * finalMaxHp);

            session.bossBar.method_5408(barFill);
            // Above half the bar keeps its first colour, down to 0.20 it uses a second, and below
            // that a third.
            if (barFill > 0.5f) {
                session.bossBar.method_5416(class_1259.class_1260.field_5788);
            } else if (barFill > 0.20f) {
                session.bossBar.method_5416(class_1259.class_1260.field_5782);
            } else {
                session.bossBar.method_5416(class_1259.class_1260.field_5784);
            }
            session.bossBar.method_5413(OdysseyMessages.maxBattleBossBar(session.slotIndex + 1, prettySpecies, simulatedHpCur, finalMaxHp, timeStr));
            session.bossBar.method_14091(true);
            boolean anyPlayerOnline = false;
            for (UUID pId : session.players) {
                class_3222 p = server.method_3760().method_14602(pId);
                if (p != null && isPlayerInRaidWorld(p)) {
                    anyPlayerOnline = true;
                    if (!session.bossBar.method_14092().contains(p)) {
                        session.bossBar.method_14088(p);
                    }
                    // The action bar is refreshed once per second, not every tick.
                    if (server.method_3780() % 20 == 0) {
                        p.method_7353(OdysseyMessages.maxBattleActionBar(prettySpecies, timeStr), true);
                    }

                }
            }
            // With no online player in the raid world, checkAndCleanupSessionIfEmpty decides using
            // the grace deadlines.
            if (!anyPlayerOnline) {
                // Only called when nobody is online in the raid world, so sessions whose players
                // are all present are never checked here.
                checkAndCleanupSessionIfEmpty(session, server, world);
            }
        }

        // Catch-level players are included only when the catch level is a different world, so
        // nobody is processed twice.
        java.util.List<class_3222> arenaPlayers = new java.util.ArrayList<>(world.method_18456());
        class_3218 catchDim = com.renmerix.powerspot.CatchZoneSchematicManager.getCatchLevel(server);
        if (catchDim != null && catchDim != world) {
            arenaPlayers.addAll(catchDim.method_18456());
        }

        // Seguridad y Anti-TP (ignorado si está en el editor)
        for (class_3222 player : arenaPlayers) {
            // Arena editors skip every check below.
            if (com.renmerix.arena.ArenaStudioManager.isInStudio(player) || com.renmerix.arena.MaxStructureStudio.isInStudio(player)) {
                continue; // Eximir estrictamente a jugadores en el Creador de Arenas
            }
            UUID pId = player.method_5667();
            RaidSession session = getSessionForPlayer(pId);
            // Players without a session are measured against slot 0's axis.
            double pSlotBaseZ = (session != null) ? session.getBaseZ() : 0.0;

            // Creative and spectator players skip the authorisation check but still go through the
            // containment below.
            if (!player.method_7337() && !player.method_7325()) {
                boolean inActiveRaid = session != null;
                boolean inGlobalRaid = com.renmerix.arena.GlobalRaidService.isPlayerInAnyRaid(pId);

                Long enterTime = RaidArenaManager.getEnterTime(pId);
                // The same 8000 ms entry allowance as in the activity arenas.
                boolean isInEnterGrace = enterTime != null && (now - enterTime < 8000L);
                
                // Entry is allowed by a Max session, a global raid or the entry allowance;
                // anything else is sent back out.
                if (!inActiveRaid && !inGlobalRaid && !isInEnterGrace) {
                    com.renmerix.core.RenmeRix.LOGGER.warn("Anti-TP: Jugador {} detectado en dimensión de arena sin autorización. Expulsando...", player.method_5820());
                    returnPlayer(player);
                    player.method_43496(class_2561.method_43470("§c[Seguridad Odyssey] §fAcceso denegado: Entrada no autorizada a la Arena. Se ha bloqueado el teletransporte ilegal."));
                    
                    player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), net.minecraft.class_3417.field_15008, net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
                    continue;
                }
            }

            if (session == null) {
                // Players allowed in without a Max session, through a global raid or the
                // allowance, are handed to the gym raid lobby containment.
                com.renmerix.arena.GymRaidLobbyManager.containPlayer(player);
                continue;
            }

            // Mantener al jugador dentro del estadio durante el combate
            if (!session.isCatchPhase && player.method_37908().method_27983().equals(ARENA_DIMENSION_KEY)) {
                // Limit players to the arena slice in Z and X.
                if (Math.abs(player.method_23317() - 0.5) > 40.0 || Math.abs(player.method_23321() - (pSlotBaseZ + 0.5)) > 40.0) {
                    // Leaving the 40-block box around X 0.5 and the slot centre on Z teleports the
                    // player back to X 14.5. For example, X 45 gives a distance of 44.5 and the
                    // player is pulled back.
                    player.method_14251(world, 14.5, 125.0, pSlotBaseZ + 0.5, 90.0F, 0.0F);
                    player.method_7353(class_2561.method_43470("§c[Seguridad Odyssey] §f¡No puedes cruzar los límites del estadio!"), true);
                    continue;
                }

                // Salida del estadio en X = 20
                if (player.method_5649(20.5, 125.0, pSlotBaseZ + 0.5) < 1.8) {
                    // Touching the exit point at X 20.5 on the slot axis, under the 1.8 threshold,
                    // sends the player home.
                    returnPlayer(player);
                    continue;
                }
            }

            // Salida de la fase de captura por el portal de salida
            if (session != null && session.isCatchPhase) {
                class_3218 pWorld = (class_3218) player.method_37908();
                // The exit portal is measured per arena slot index in the player's current world.
                double exitDist = player.method_5649(
                        com.renmerix.powerspot.CatchZoneSchematicManager.getExitPortalX(pWorld) + 0.5,
                        125.0,
                        com.renmerix.powerspot.CatchZoneSchematicManager.getExitPortalZ(session.slotIndex) + 0.5
                );
                if (exitDist < 2.0) {
                    // Players who captured or declined leave freely; anyone else must sneak on the
                    // portal to give up.
                    if (session.capturedPlayers.contains(pId) || player.method_5715()) {
                        returnPlayer(player);
                        continue;
                    } else {
                        player.method_7353(class_2561.method_43470("§e⚠ Aún no capturas tu premio. Si quieres salir igual, agáchate (Shift) sobre la salida."), true);
                    }
                }
            }

            // Guardián de vacío: rescatar al jugador si cae por debajo de Y=60
            if (player.method_23318() < 60) {
                // Falling below Y 60 puts a catch-phase player back at their catch-zone spot and a
                // battle player back at the stand for their slot.
                if (session != null && session.isCatchPhase) {
                    class_3218 pWorld = (class_3218) player.method_37908();
                    player.method_14251(pWorld, com.renmerix.powerspot.CatchZoneSchematicManager.getPlayerBaseX(pWorld), 125.0, com.renmerix.powerspot.CatchZoneSchematicManager.getPlayerZ(session.slotIndex), 180.0F, 0.0F);
                } else {
                    player.method_14251(world, 18.2, 125.0, pSlotBaseZ + 0.5, 90.0F, 0.0F);
                }
                player.method_7353(OdysseyMessages.maxBattleVoidWarning(), true);
            }


        }
    }

    /**
     * Probes the entity by reflection for four methods in turn: isBattling, getBattleId, getBattle
     * and isBusy. The first positive answer wins. Methods that are not present or that throw are
     * ignored, and false comes back only when no probe says the entity is busy.
     */
    public static boolean isPokemonInBattle(net.minecraft.class_1297 entity) {
        if (entity == null) return false;
        try {
            java.lang.reflect.Method m = entity.getClass().getMethod("isBattling");
            Object res = m.invoke(entity);
            if (res instanceof Boolean b && b) return true;
        } catch (Throwable ignored) {}
        // A non-null battle id counts as being in battle even when the probe above reported false.
        try {
            java.lang.reflect.Method m2 = entity.getClass().getMethod("getBattleId");
            Object res2 = m2.invoke(entity);
            if (res2 != null) return true;
        } catch (Throwable ignored) {}
        try {
            java.lang.reflect.Method m3 = entity.getClass().getMethod("getBattle");
            Object res3 = m3.invoke(entity);
            if (res3 != null) return true;
        } catch (Throwable ignored) {}
        try {
            java.lang.reflect.Method m4 = entity.getClass().getMethod("isBusy");
            Object res4 = m4.invoke(entity);
            if (res4 instanceof Boolean b2 && b2) return true;
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Checks every session, not only the player's own, and restores each swapped value it finds.
     */
    public static void clearPlayerSwappedPokemon(class_3222 player) {
        if (player == null) return;
        for (RaidSession session : ACTIVE_SESSIONS.values()) {
            Object swappedPk = session.swappedPokemon.remove(player.method_5667());
            if (swappedPk != null && FabricLoader.getInstance().isModLoaded("cobblemon")) {
                CobblemonMaxBattleHelper.restorePlayerSwappedPokemon(player, swappedPk);
            }
        }
    }

    /**
     * In the arena dimension, any interaction by a session member starts or keeps their battle;
     * the entity itself is not inspected.
     */
    public static boolean handleBossInteraction(class_3222 player, class_1297 entity) {
        // Outside the arena dimension false is returned, and the interaction is left to other
        // handlers.
        if (!player.method_37908().method_27983().equals(ARENA_DIMENSION_KEY)) return false;
        for (RaidSession session : ACTIVE_SESSIONS.values()) {
            if (session.players.contains(player.method_5667())) {
                return startPlayerBattle(session, player);
            }
        }
        return false;
    }

    public static int[] getBossHp(class_1297 entity) {
        // A null or dead entity reads as 0 of 100, which the HP average treats as fully lost.
        if (entity == null || !entity.method_5805()) return new int[]{0, 100};
        // The Cobblemon helper is tried first; if it throws, the living-entity fallback below is
        // used.
        if (FabricLoader.getInstance().isModLoaded("cobblemon")) {
            try {
                return CobblemonMaxBattleHelper.getBossHp(entity);
            } catch (Throwable ignored) {}
        }
        if (entity instanceof class_1309 living) {
            return new int[]{(int) living.method_6032(), (int) living.method_6063()};
        }
        // Entities that are neither give a full 100 of 100.
        return new int[]{100, 100};
    }

    /**
     * Routes a finished battle. A boss win starts the weakening once; any loss goes to the defeat
     * handling.
     */
    public static void handleBattleVictory(class_3222 player, boolean isBossVictory) {
        if (player == null) return;
        RaidSession session = getSessionForPlayer(player.method_5667());
        if (session == null) return;

        net.minecraft.server.MinecraftServer server = player.field_13995;
        class_3218 world = server.method_3847(ARENA_DIMENSION_KEY);

        if (isBossVictory) {
            // The first reported win moves the session on; later reports change nothing.
            if (!session.bossLegitimatelyDefeated && !session.isCatchPhase) {
                session.bossLegitimatelyDefeated = true;
                beginMaxBossWeakening(session, server);
            }
        } else {
            handlePlayerBattleDefeat(player);
        }
    }

    /**
     * Starts the 70-tick shrink once per session. The bar shows the fallen boss, and every
     * participant's open battle is closed.
     */
    private static void beginMaxBossWeakening(RaidSession session, net.minecraft.server.MinecraftServer server) {
        // Calling it again while weakening or after the catch phase began does nothing.
        if (session == null || session.isCatchPhase || session.weakeningBoss) return;
        
        session.weakeningBoss = true;
        session.weakeningTicks = 0;
        
        session.bossBar.method_5408(0.0F);
        session.bossBar.method_5416(class_1259.class_1260.field_5785);
        session.bossBar.method_5413(class_2561.method_43470("§e§l¡" + session.bossSpecies + " debilitado!"));
        
        // Cerrar las batallas activas de todos los participantes
        for (UUID pId : session.players) {
            class_3222 p = server.method_3760().method_14602(pId);
            if (p != null) {
                CobblemonMaxBattleHelper.closePlayerBattle(p);
            }
        }
    }

    /**
     * Advances the shrink by one tick. The scale moves linearly from 2.55 (Gigamax) or 2.15 to
     * 1.15 over 50 ticks. For example, tick 25 of a Gigamax gives 2.55 - 1.40 × 0.5 = 1.85. At
     * tick 50 players are told, and at 70 the catch phase starts.
     */
    private static void tickMaxBossWeakening(RaidSession session, net.minecraft.server.MinecraftServer server, class_3218 world) {
        session.weakeningTicks++;

        boolean isGigamax = PowerSpotMinimonIntegration.isGigamax(session.bossSpecies);
        float startScale = isGigamax ? 2.55f : 2.15f;
        float endScale = 1.15f;
        
        // Capped at 1, so ticks 50 to 69 hold the final scale.
        float ratio = Math.min(1.0f, (float) session.weakeningTicks / 50.0f);
        float currentScale = startScale + (endScale - startScale) * ratio;

        java.util.List<net.minecraft.class_1297> entitiesToTick = new java.util.ArrayList<>(session.playerBossEntities.values());
        if (session.bossEntity != null && !entitiesToTick.contains(session.bossEntity)) {
            entitiesToTick.add(session.bossEntity);
        }

        for (net.minecraft.class_1297 entity : entitiesToTick) {
            if (entity instanceof com.cobblemon.mod.common.entity.pokemon.PokemonEntity pokemonEntity) {
                com.cobblemon.mod.common.pokemon.Pokemon pk = pokemonEntity.getPokemon();
                if (pk != null && entity.method_5805()) {
                    // Each clone is frozen with these two flags and zero velocity while it
                    // shrinks.
                    pokemonEntity.method_5977(true);
                    pokemonEntity.method_5875(true);
                    pokemonEntity.method_18800(0.0, 0.0, 0.0); // Velocidad cero para evitar levitaciones
                    pk.setScaleModifier(currentScale);
                }
            }
        }

        // Fires once, exactly at tick 50, with a message and particles around each online player.
        if (session.weakeningTicks == 50) {
            for (UUID pId : session.players) {
                class_3222 p = server.method_3760().method_14602(pId);
                if (p != null) {
                    p.method_7353(class_2561.method_43470("§e¡" + session.bossSpecies + " debilitado!"), false);
                    p.method_51469().method_14199(
                        net.minecraft.class_2398.field_11209,
                        p.method_23317(), p.method_23318() + 1.2, p.method_23321(),
                        12, 0.6, 0.7, 0.6, 0.04
                    );
                }
            }
        }

        // weakeningBoss is cleared before startCatchPhase so serverTick stops running the
        // animation.
        if (session.weakeningTicks >= 70) {
            session.weakeningBoss = false;
            startCatchPhase(session, server, world);
        }
    }

    /**
     * Records one player's lost battle. Once every listed player is in defeatedPlayers, all online
     * players are returned with the defeat message and the session ends. Otherwise only this
     * player is told that their teammates are still fighting.
     */
    public static void handlePlayerBattleDefeat(class_3222 player) {
        if (player == null) return;
        RaidSession session = getSessionForPlayer(player.method_5667());
        // Ignored once capture began or the boss fell, so late losses cannot end a won raid.
        if (session == null || session.isCatchPhase || session.bossLegitimatelyDefeated) return;

        session.playersInActiveBattle.remove(player.method_5667());
        session.defeatedPlayers.add(player.method_5667());

        // Determinar si todos se han debilitado
        boolean allDefeated = !session.players.isEmpty() && session.players.stream().allMatch(session.defeatedPlayers::contains);

        // Players who left through returnPlayer are already in defeatedPlayers. With three
        // players, two who lost and one still fighting do not make this true.
        if (allDefeated) {
            net.minecraft.server.MinecraftServer server = player.field_13995;
            class_3218 world = server.method_3847(ARENA_DIMENSION_KEY);

            for (UUID pId : new java.util.ArrayList<>(session.players)) {
                class_3222 p = server.method_3760().method_14602(pId);
                if (p != null) {
                    p.method_7353(OdysseyMessages.maxBattleDefeat(), false);
                    returnPlayer(p);
                }
            }
            // Called after every return; returnPlayer may already have removed the session.
            cleanupSession(session, server, world, session.spotPos);
        } else {
            player.method_17356(com.renmerix.core.OdysseySounds.UI_ERROR, net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
            player.method_7353(class_2561.method_43470("§c✕ Tus Pokémon se han debilitado. Tus compañeros siguen en combate..."), false);
        }
    }

    /**
     * Switches a session to capture. It records research for non-gym sessions, discards every boss
     * entity and sweeps the slot. On a Power Spot it marks the winners, then sends each online
     * player either the gym state or the victory flow. The 60-second timer starts later, when
     * someone enters the zone.
     */
    public static void startCatchPhase(RaidSession session, net.minecraft.server.MinecraftServer server, class_3218 world) {
        // Runs only once per session.
        if (session == null || session.isCatchPhase) return;
        
        session.isCatchPhase = true;
        // Stays 0 until handleContinueToCatch, so serverTick keeps the bar hidden until then.
        session.catchPhaseStartTime = 0; // Se activa cuando el primer jugador entra a la zona de captura

        for (UUID pId : session.players) {
            // Gym raid rewards record no research.
            if (!session.gymRaidReward) {
                com.renmerix.research.ResearchService.record(server, pId, "max_win");
            }
        }

        class_3218 catchDim = com.renmerix.powerspot.CatchZoneSchematicManager.getCatchLevel(server);
        
        // Eliminar las entidades de combate antes de limpiar el mapa
        for (class_1297 bossClone : session.playerBossEntities.values()) {
            if (bossClone != null && bossClone.method_5805()) {
                bossClone.method_31472();
            }
        }
        // The clones are discarded first and the map is emptied, so serverTick has nothing left to
        // pin.
        session.playerBossEntities.clear();
        
        if (session.bossEntity != null) {
            session.bossEntity.method_31472();
            session.bossEntity = null;
        }

        // A final sweep removes any arena entity not tracked in the session.
        if (world != null) {
            clearArenaBosses(world, session.slotIndex);
        }
        // Per-player catch state is reset only when the catch level exists.
        if (catchDim != null) {
            session.catchTargetsByPlayer.clear();
            session.captureSlotsByPlayer.clear();
        }

        for (class_3218 w : server.method_3738()) {
            // Gym raid rewards have no Power Spot to mark as defeated.
            if (session.gymRaidReward) break;
            // The first world with a Power Spot block entity at spotPos is marked, and the loop
            // stops there.
            net.minecraft.class_2586 be = w.method_8321(session.spotPos);
            if (be instanceof OdysseyPowerSpotBlockEntity powerSpot) {
                // Winners are listed players who are not in defeatedPlayers.
                powerSpot.markDefeated(
                        session.players.stream()
                                .filter(uuid -> !session.defeatedPlayers.contains(uuid))
                                .toList()
                );
                break;
            }
        }

        String prettySpecies = session.bossSpecies.substring(0, 1).toUpperCase() + session.bossSpecies.substring(1).toLowerCase();
        boolean isGigamax = PowerSpotMinimonIntegration.isGigamax(session.bossSpecies);

        // Cerrar batallas y avisar a los jugadores participantes
        for (UUID pId : session.players) {
            class_3222 p = server.method_3760().method_14602(pId);
            if (p != null) {
                if (FabricLoader.getInstance().isModLoaded("cobblemon")) {
                    CobblemonMaxBattleHelper.closePlayerBattle(p);
                }
                // Gym rewards send a JSON state to the gym raid screen instead of the Max Battle
                // victory flow.
                if (session.gymRaidReward) {
                    com.google.gson.JsonObject root = new com.google.gson.JsonObject();
                    root.addProperty("result", true);
                    root.addProperty("boss", session.bossSpecies);
                    root.addProperty("mega", session.megaRaidReward);
                    root.addProperty("shadow", session.shadowRaidReward);
                    net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(p, new GymRaidProtocol.State(root.toString()));
                } else {
                    p.method_17356(com.renmerix.core.OdysseySounds.MAX_BATTLE_VICTORY, net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
                    p.method_7353(OdysseyMessages.maxBattleVictory(), false);

                    // Pokecoins reward only for authentic victory
                    if (session.bossLegitimatelyDefeated && !session.adminWinTriggered) {
                        // Coins are paid only for a real, non-admin win. claimDailyCoins applies
                        // the daily cap per day and source, and earn returns what was actually
                        // credited.
                        com.renmerix.core.EconomyConfig eco = com.renmerix.shop.ShopService.economy();
                        long today = java.time.LocalDate.now(java.time.ZoneOffset.UTC).toEpochDay();
                        int granted = com.renmerix.data.OdysseySavedData.get(server).claimDailyCoins(pId, "raid", eco.raidCoins(session.tier), eco.raidDailyCap(), today);
                        int earned = com.renmerix.shop.CoinEarnings.earn(server, pId, granted);
                        // The message appears only when something was credited.
                        if (earned > 0) p.method_43496(class_2561.method_43470("\u00a7eIncursi\u00f3n: +" + earned + " Pok\u00e9monedas."));
                    }
                    com.renmerix.compat.BattlePassRaidBridge.successfulRaid(p);
                    // The result screen is sent for every non-gym win, with the values 0 and 1.
                    net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(p, new OpenMaxBattleResultPayload(session.bossSpecies, isGigamax, 0, 1));
                }
            }
        }

        session.bossBar.method_5416(class_1259.class_1260.field_5785);
        session.bossBar.method_5408(1.0F);
        // The bar starts at the full 01:00 until the timer begins.
        session.bossBar.method_5413(rewardMessage(session, prettySpecies, "01:00", "bar"));
        session.bossBar.method_14091(true);
    }

    /**
     * Moves one player into their own catch instance. It reserves the instance, pastes the zone,
     * spawns the reward, teleports the player and gives them a temporary ball. The first entrant
     * also starts the 60-second timer.
     */
    public static void handleContinueToCatch(class_3222 player) {
        if (player == null) return;
        RaidSession session = getSessionForPlayer(player.method_5667());
        // Each player enters at most once; later requests are ignored.
        if (session == null || !session.isCatchPhase || session.playersInCatchZone.contains(player.method_5667())) return;

        net.minecraft.server.MinecraftServer server = player.field_13995;
        class_3218 catchDim = com.renmerix.powerspot.CatchZoneSchematicManager.getCatchLevel(server);
        // The instance number is kept even if the spawn below fails, so a retry reuses it.
        int captureSlot = getCaptureInstanceSlot(session, player.method_5667());
        com.renmerix.powerspot.CatchZoneSchematicManager.ensureCatchZonePasted(catchDim, captureSlot);
        com.renmerix.powerspot.CatchZoneSchematicManager.applySavedTemplateToSlot(catchDim, captureSlot);
        var spawned = catchDim != null ? spawnCatchPhaseRewardPokemon(catchDim, session, player.method_5667()) : null;
        // On a failed spawn the player is not marked as in the zone and can ask again.
        if (spawned == null) {
            player.method_43496(class_2561.method_43470(
                    "§ePreparando el Pokémon de recompensa. Inténtalo de nuevo en un momento."));
            return;
        }
        
        // The index is the number of earlier entrants, used only to spread players along X.
        int index = session.playersInCatchZone.size();
        session.playersInCatchZone.add(player.method_5667());

        if (catchDim != null) {
            // Players are spread 1.5 apart around the base X; indices 0 to 3 give -2.25, -0.75,
            // 0.75 and 2.25.
            double targetX = com.renmerix.powerspot.CatchZoneSchematicManager.getPlayerBaseX(catchDim) + ((index % 4) - 1.5) * 1.5;
            double targetY = 125.0;
            double targetZ = com.renmerix.powerspot.CatchZoneSchematicManager.getPlayerZ(captureSlot);
            player.method_14251(catchDim, targetX, targetY, targetZ, 180.0F, 0.0F); // Yaw 180: mirando hacia Z negativa
        }


        // Given after the teleport, so the ball lands in the inventory the player has in the catch
        // zone.
        safelyGiveHonorBall(player, catchDim);

        // Only the first entrant starts the timer; later entrants share the time that is left.
        if (session.catchPhaseStartTime <= 0) {
            session.catchPhaseStartTime = System.currentTimeMillis();
        }

        String prettySpecies = session.bossSpecies.substring(0, 1).toUpperCase() + session.bossSpecies.substring(1).toLowerCase();
        player.method_7353(rewardMessage(session, prettySpecies, "", "start"), false);
        player.method_17356(com.renmerix.core.OdysseySounds.MAX_BATTLE_CATCH_PHASE, net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
    }

    /**
     * Lets a player give up the reward. They count as done, their target is discarded, their balls
     * are taken back, and they are returned home. The session is then checked for emptiness.
     */
    public static void declineCatch(class_3222 player) {
        if (player == null) return;
        RaidSession session = getSessionForPlayer(player.method_5667());
        if (session == null || !session.isCatchPhase) return;

        // Marked as captured, so the exit check and handlePokemonCapturedInCatchPhase treat the
        // player as finished.
        session.capturedPlayers.add(player.method_5667()); // Lo marcamos como completado
        class_1297 catchTarget = session.catchTargetsByPlayer.remove(player.method_5667());
        if (catchTarget != null && catchTarget.method_5805()) {
            catchTarget.method_31472();
        }
        // The instance mapping is dropped, so cleanupSession will not sweep it.
        session.captureSlotsByPlayer.remove(player.method_5667());
        removeHonorBalls(player);

        player.method_43496(class_2561.method_43470(session.shadowRaidReward
                ? "§7Te retiraste del rescate. La recompensa de incursión se cerró."
                : "§7Te retiraste de la captura. La recompensa de incursión se cerró."));

        returnPlayer(player);
        // returnPlayer may already have removed the session; this check covers the other case.
        checkAndCleanupSessionIfEmpty(session, player.field_13995, player.field_13995.method_3847(ARENA_DIMENSION_KEY));
    }

    public static void safelyGiveHonorBall(class_3222 player, class_3218 catchDim) {
        if (player == null) return;
        // Recover any temporary balls from an interrupted phase before granting a new one.
        removeHonorBalls(player);
        // Premier Ball, falling back to Poké Ball when unavailable.
        class_1792 softBall = net.minecraft.class_7923.field_41178.method_10223(net.minecraft.class_2960.method_60655("cobblemon", "premier_ball"));
        // field_10124's item is what an unresolved registry id yields, which is why it is compared
        // here.
        if (softBall == class_2246.field_10124.method_8389()) {
            softBall = net.minecraft.class_7923.field_41178.method_10223(net.minecraft.class_2960.method_60655("cobblemon", "poke_ball"));
        }
        // When neither ball resolves, nothing is given and nothing is tracked.
        if (softBall == class_2246.field_10124.method_8389()) {
            return;
        }

        class_1799 stack = new class_1799(softBall, HONOR_BALLS_PER_CATCH);
        player.method_31548().method_7394(stack);
        // What was granted is the requested count minus what the insert left in the stack.
        int temporaryBallsGranted = HONOR_BALLS_PER_CATCH - stack.method_7947();
        if (!stack.method_7960()) {
            // Inventory full: put the ball in the selected slot and back up
            // the displaced stack for removeHonorBalls to restore.
            int slot = player.method_31548().field_7545;
            // The displaced stack is copied before the ball overwrites the selected slot.
            TEMPORARY_HONOR_HAND_BACKUPS.put(player.method_5667(), player.method_31548().method_5438(slot).method_7972());
            TEMPORARY_HONOR_HAND_SLOTS.put(player.method_5667(), slot);
            player.method_31548().method_5447(slot, stack.method_7972());
            temporaryBallsGranted += stack.method_7947();
            // Emptied, so the hotbar check below sees the ball as fully placed.
            stack.method_7939(0);
            player.method_7353(class_2561.method_43470("§eInventario lleno: la Premier Ball temporal quedó preparada en tu mano."), false);
        }
        if (temporaryBallsGranted > 0) {
            // Merged into the count that removeHonorBalls just reset, so it holds only this grant.
            TEMPORARY_HONOR_BALLS.merge(player.method_5667(), temporaryBallsGranted, Integer::sum);
        }

        // Select the ball's hotbar slot when the main hand is empty.
        if (stack.method_7960() && player.method_6047().method_7960()) {
            class_1799 copy = new class_1799(softBall, HONOR_BALLS_PER_CATCH);
            // Looks for the slot that now holds a matching stack; only a hotbar index from 0 to 8
            // is selected.
            int freeSlot = player.method_31548().method_7395(copy);
            if (freeSlot >= 0 && freeSlot < 9) {
                player.method_31548().field_7545 = freeSlot;
            }
        }
    }

    /**
     * Returns the player's live reward entity, creating it on first call. Gym rewards are built
     * from properties at level 20 with the boss form and any mega, lost-lore or shadow aspects.
     * Max rewards come from the helper at level 20. Particles mark the spawn.
     */
    public static net.minecraft.class_1297 spawnCatchPhaseRewardPokemon(class_3218 catchDim, RaidSession session, UUID playerId) {
        if (!FabricLoader.getInstance().isModLoaded("cobblemon") || catchDim == null || session == null) return null;

        class_1297 existing = session.catchTargetsByPlayer.get(playerId);
        // A live target is returned as is, so repeated calls never spawn a second reward.
        if (existing != null && existing.method_5805()) return existing;

        boolean isGigamax = PowerSpotMinimonIntegration.isGigamax(session.bossSpecies);
        double spawnX = com.renmerix.powerspot.CatchZoneSchematicManager.getBossX(catchDim);
        double spawnY = 125.0;
        
        int captureSlot = getCaptureInstanceSlot(session, playerId);
        // Each player's reward stands at the boss Z of their own capture instance, apart from the
        // others.
        double spawnZ = com.renmerix.powerspot.CatchZoneSchematicManager.getBossZ(captureSlot);

        class_1297 rewardEntity;
        if (session.gymRaidReward) {
            com.cobblemon.mod.common.api.pokemon.PokemonProperties props = new com.cobblemon.mod.common.api.pokemon.PokemonProperties();
            RaidBossForm.apply(props, session.bossSpecies, session.megaRaidReward);
            // Gym rewards spawn at level 20 whatever the boss tier.
            props.setLevel(20);
            var pk = props.createEntity(catchDim);
            pk.method_5814(spawnX, spawnY, spawnZ);
            // Spawned frozen with both flags, the same ones the shrink uses on bosses.
            pk.method_5977(true);
            pk.method_5875(true);
            if (session.megaRaidReward) {
                applyMegaRaidForm(pk.getPokemon(), session.bossSpecies);
            } else if (RaidBossForm.isLostLore(session.bossSpecies)) {
                pk.getPokemon().setForcedAspects(new java.util.HashSet<>(RaidBossForm.aspects(session.bossSpecies, false)));
            }
            if (session.shadowRaidReward) {
                // shadow is added to the current aspects rather than replacing them.
                java.util.Set<String> aspects = new java.util.HashSet<>(pk.getPokemon().getAspects());
                aspects.add("shadow");
                pk.getPokemon().setForcedAspects(aspects);
                pk.getPokemon().updateAspects();
                // The aspect data is pushed to the entity; a failure is ignored and the aspects on
                // the Pokémon stay.
                try { pk.method_5841().method_12778(com.cobblemon.mod.common.entity.pokemon.PokemonEntity.Companion.getASPECTS(), pk.getPokemon().getAspects()); }
                catch (Throwable ignored) {}
            }
            catchDim.method_8649(pk);
            rewardEntity = pk;
        } else {
            rewardEntity = CobblemonMaxBattleHelper.spawnRewardPokemon(
                    catchDim,
                    session.bossSpecies,
                    20,
                    isGigamax,
                    spawnX,
                    spawnY,
                    spawnZ,
                    0.0F
            );
        }

        // Only a successful spawn is registered and marked with particles.
        if (rewardEntity != null) {
            session.catchTargetsByPlayer.put(playerId, rewardEntity);

            catchDim.method_14199(
                    net.minecraft.class_2398.field_11220,
                    spawnX, spawnY + 1.0, spawnZ,
                    50, 0.5, 0.5, 0.5, 0.1
            );
            catchDim.method_14199(
                    net.minecraft.class_2398.field_17909,
                    spawnX, spawnY + 0.5, spawnZ,
                    1, 0.0, 0.0, 0.0, 0.0
            );
        }
        return rewardEntity;
    }

    /**
     * Finalises a capture. It checks that the player is in this session and zone and has not
     * finished, marks them captured, takes back the balls, closes the battle and adjusts the
     * caught Pokémon to the reward type. The player is returned 60 ticks later.
     */
    public static void handlePokemonCapturedInCatchPhase(class_3222 player, RaidSession session, Object capturedPokemon) {
        if (player == null || session == null || !session.isCatchPhase) return;
        // A second capture report for the same player is ignored.
        if (!session.players.contains(player.method_5667()) || session.capturedPlayers.contains(player.method_5667())) return;
        if (!session.playersInCatchZone.contains(player.method_5667())) return;

        net.minecraft.server.MinecraftServer server = player.field_13995;
        class_3218 catchDim = com.renmerix.powerspot.CatchZoneSchematicManager.getCatchLevel(server);
        String prettySpecies = session.bossSpecies.substring(0, 1).toUpperCase() + session.bossSpecies.substring(1).toLowerCase();

        // Reclamar exitosamente al jugador que capturó (evita condiciones de carrera)
        session.capturedPlayers.add(player.method_5667());
        // Marked before the slower work, so a repeated callback stops at the guard above.
        removeHonorBalls(player);

        if (FabricLoader.getInstance().isModLoaded("cobblemon")) {
            CobblemonMaxBattleHelper.closePlayerBattle(player);
        }

        // Mega and lost-lore rewards get their form. Other non-gym captures are set up as Max
        // Pokémon. Gym captures of other kinds get neither.
        if ((session.megaRaidReward || RaidBossForm.isLostLore(session.bossSpecies)) && capturedPokemon instanceof Pokemon pk) {
            applyMegaRaidForm(pk, session.bossSpecies);
        } else if (!session.gymRaidReward && capturedPokemon != null && FabricLoader.getInstance().isModLoaded("cobblemon")) {
            boolean isGigamax = PowerSpotMinimonIntegration.isGigamax(session.bossSpecies);
            CobblemonMaxBattleHelper.configureCaughtMaxPokemon(capturedPokemon, isGigamax);
        }
        // The shadow aspect is forced now and applied 10 ticks later.
        if (session.shadowRaidReward && capturedPokemon instanceof Pokemon pk) {
            java.util.Set<String> aspects = new java.util.HashSet<>(pk.getAspects());
            aspects.add("shadow");
            pk.setForcedAspects(aspects);
            // Apply the forced aspects 10 ticks later.
            player.field_13995.method_18858(new class_3738(player.field_13995.method_3780() + 10, pk::updateAspects));
        }
        // Perks apply only to plain gym rewards, never to mega or shadow ones.
        if (session.gymRaidReward && !session.megaRaidReward && !session.shadowRaidReward && capturedPokemon instanceof Pokemon pk) {
            RaidRewardPerks.apply(pk, session.bossSpecies);
        }
        if (session.gymRaidReward) {
            com.renmerix.events.LoreEncounterService.onRewardCaptured(player, session.bossSpecies);
        }

        player.method_17356(com.renmerix.core.OdysseySounds.UI_COMPLETE, net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
        player.method_7353(rewardMessage(session, prettySpecies, "", "success"), false);

        // 1. Olvidar el objetivo de captura del jugador
        session.catchTargetsByPlayer.remove(player.method_5667());

        // 2. Devolver al jugador tras 60 ticks
        server.method_18858(new class_3738(server.method_3780() + 60, () -> {
            // Runs 60 ticks after the capture so the success message and sound play first; the
            // emptiness check then runs after the return.
            returnPlayer(player);
            checkAndCleanupSessionIfEmpty(session, server, server.method_3847(ARENA_DIMENSION_KEY));
        }));
    }

    /**
     * Gives a reward its lost-lore or mega form. Lost-lore uses forced aspects. Mega also strips
     * the Max levels, resets the scale, sets persistent markers, re-rolls the ability and heals. A
     * species without a mega form is only logged.
     */
    private static void applyMegaRaidForm(Pokemon pk, String baseSpecies) {
        if (pk == null) return;
        if (RaidBossForm.isLostLore(baseSpecies)) {
            // Lost-lore form via forced aspects, then refresh form and ability.
            pk.setForcedAspects(new java.util.HashSet<>(RaidBossForm.aspects(baseSpecies, false)));
            // Aspects are applied before the form is refreshed, and the ability is rolled last so
            // it matches the final form.
            pk.updateAspects();
            pk.updateForm();
            pk.updateAbility(pk.rollAbility());
            return;
        }
        // Without a mega form, nothing is changed except the warning.
        FormData megaForm = RaidBossForm.mega(baseSpecies);
        if (megaForm == null) {
            com.renmerix.core.RenmeRix.LOGGER.warn("No se encontró forma Mega para la recompensa de {}", baseSpecies);
            return;
        }
        // The Max properties are cleared before the mega aspects are forced.
        pk.setDmaxLevel(0);
        pk.setGmaxFactor(false);
        pk.setScaleModifier(1.0f);
        // Mega form via its aspects; persistent flags mark the reward and
        // drop the Max markers.
        pk.setForcedAspects(new java.util.HashSet<>(megaForm.getAspects()));
        // One marker is set and two are removed from the persistent data.
        pk.getPersistentData().method_10556("mega_raid_reward", true);
        pk.getPersistentData().method_10551("is_max");
        pk.getPersistentData().method_10551("max_raid");
        // Refresh the form, then roll an ability that fits it.
        pk.updateForm();
        // The ability is rolled after updateForm so it fits the mega form.
        pk.updateAbility(pk.rollAbility());
        pk.heal();
    }

    /**
     * Keeps a session while any listed player is online in a raid world or still within grace.
     * Players whose grace has expired are dropped. If nobody active remains, or the list is empty,
     * the session is removed.
     */
    private static void checkAndCleanupSessionIfEmpty(RaidSession session, net.minecraft.server.MinecraftServer server, class_3218 world) {
        if (session == null) return;
        long now = System.currentTimeMillis();
        boolean anyPlayerStillActive = false;
        // A copy is walked because players are removed in the loop.
        for (UUID pId : new java.util.ArrayList<>(session.players)) {
            class_3222 p = server.method_3760().method_14602(pId);
            // One present player keeps the session; the loop ends early without reaping anyone
            // else.
            if (p != null && isPlayerInRaidWorld(p)) {
                anyPlayerStillActive = true;
                break;
            }
            Long deadline = session.graceDeadlineMap.get(pId);
            // A deadline still within grace keeps the session while the loop continues.
            if (deadline != null && RaidGraceRules.isWithinGrace(now, deadline)) {
                anyPlayerStillActive = true;
            } else if (deadline != null && RaidGraceRules.isGraceExpired(now, deadline)) {
                // Players with no deadline are neither kept nor dropped here; they count only as
                // not active.
                session.players.remove(pId);
                session.playersInActiveBattle.remove(pId);
                session.graceDeadlineMap.remove(pId);
            }
        }
        // For example, two offline players with one still in grace keep the session, while one
        // online player outside the raid world with no deadline ends it.
        if (!anyPlayerStillActive || session.players.isEmpty()) {
            cleanupSession(session, server, world, session.spotPos);
        }
    }

    /**
     * Tears a session down. It takes back temporary balls, hides the bar and frees the slot,
     * discards all boss entities and sweeps the arena and each catch instance. Swapped Pokémon are
     * restored, and the session is unregistered last.
     */
    private static void cleanupSession(RaidSession session, net.minecraft.server.MinecraftServer server, class_3218 world, class_2338 spotPos) {
        // Listed players who are online have their temporary balls taken back, wherever they are.
        for (UUID pId : session.players) {
            class_3222 p = server.method_3760().method_14602(pId);
            if (p != null) {
                removeHonorBalls(p);
            }
        }
        // Everyone is removed from the bar before it is hidden.
        session.bossBar.method_14094();
        session.bossBar.method_14091(false);
        
        // Liberar la instancia de la arena
        OCCUPIED_SLOTS.remove(session.slotIndex);
        
        // Clones are discarded before the sweep, which also removes untracked entities.
        for (class_1297 clone : session.playerBossEntities.values()) {
            if (clone != null && clone.method_5805()) {
                clone.method_31472();
            }
        }
        session.playerBossEntities.clear();
        if (session.bossEntity != null) {
            session.bossEntity.method_31472();
        }

        if (world != null) {
            clearArenaBosses(world, session.slotIndex);
        }
        class_3218 catchLevel = com.renmerix.powerspot.CatchZoneSchematicManager.getCatchLevel(server);
        if (catchLevel != null) {
            // Each capture instance is swept once, even if two players somehow shared it.
            Set<Integer> slots = new HashSet<>(session.captureSlotsByPlayer.values());
            for (int slot : slots) {
                clearCatchEntities(catchLevel, slot);
            }
        }
        session.catchTargetsByPlayer.clear();
        session.captureSlotsByPlayer.clear();
        
        if (FabricLoader.getInstance().isModLoaded("cobblemon")) {
            for (Map.Entry<UUID, Object> entry : session.swappedPokemon.entrySet()) {
                class_3222 p = server.method_3760().method_14602(entry.getKey());
                if (p != null && entry.getValue() != null) {
                    CobblemonMaxBattleHelper.restorePlayerSwappedPokemon(p, entry.getValue());
                }
            }
            // Cleared after the restore, so clearPlayerSwappedPokemon finds nothing later.
            session.swappedPokemon.clear();
        }


        // The two-argument remove keeps a newer session registered at the same key.
        ACTIVE_SESSIONS.remove(spotPos, session);

    }

    /**
     * Reloads return positions from disk, then copies any stadium region file that is not yet in
     * the world folder from the mod's resources. Files already present are never overwritten. Any
     * failure is logged as a warning.
     */
    public static void ensureArenaFiles(net.minecraft.server.MinecraftServer server) {
        loadReturnPositionsFromDisk();
        try {
            java.nio.file.Path worldRoot = server.method_27050(net.minecraft.class_5218.field_24188);
            // Region files go under dimensions/cobble_go_odyssey/max_battle_arena/region in the
            // world save.
            java.nio.file.Path stadiumRegionDir = worldRoot.resolve("dimensions")
                    .resolve("cobble_go_odyssey")
                    .resolve("max_battle_arena")
                    .resolve("region");

            java.nio.file.Files.createDirectories(stadiumRegionDir);
            for (String region : STADIUM_REGIONS) {
                java.nio.file.Path regionTarget = stadiumRegionDir.resolve(region);
                // Existing regions are kept, so edits made in the world survive.
                if (!java.nio.file.Files.exists(regionTarget)) {
                    String resPath = "/assets/cobble_go_odyssey/stadium/" + region;
                    // A resource that cannot be found is skipped without an error.
                    try (java.io.InputStream regionStream = MaxBattleArenaManager.class.getResourceAsStream(resPath)) {
                        if (regionStream != null) {
                            try (java.io.OutputStream os = java.nio.file.Files.newOutputStream(regionTarget)) {
                                regionStream.transferTo(os);
                            }
                            com.renmerix.core.RenmeRix.LOGGER.info("Cobble GO Odyssey: Region del estadio desplegada: {}", region);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            com.renmerix.core.RenmeRix.LOGGER.warn("Cobble GO Odyssey: No se pudo verificar archivos de region de arena: {}", t.getMessage());
        }
    }

    /**
     * Sobrescribe las regiones del estadio con los archivos base del mod,
     * despeja las entidades de los slots y vuelve a colocar los podios de combate.
     */
    public static void forceRestoreStadium(net.minecraft.server.MinecraftServer server) {
        try {
            // Same target folder as ensureArenaFiles, but every bundled region is written over.
            java.nio.file.Path worldRoot = server.method_27050(net.minecraft.class_5218.field_24188);
            java.nio.file.Path stadiumRegionDir = worldRoot.resolve("dimensions")
                    .resolve("cobble_go_odyssey")
                    .resolve("max_battle_arena")
                    .resolve("region");

            java.nio.file.Files.createDirectories(stadiumRegionDir);
            for (String region : STADIUM_REGIONS) {
                java.nio.file.Path regionTarget = stadiumRegionDir.resolve(region);
                String resPath = "/assets/cobble_go_odyssey/stadium/" + region;
                
                // Sobrescribe siempre con la copia incluida en el JAR
                try (java.io.InputStream regionStream = MaxBattleArenaManager.class.getResourceAsStream(resPath)) {
                    if (regionStream != null) {
                        try (java.io.OutputStream os = java.nio.file.Files.newOutputStream(regionTarget)) {
                            regionStream.transferTo(os);
                        }
                    }
                }
            }

            // Despeja las entidades de los slots y restaura los podios
            class_3218 world = server.method_3847(ARENA_DIMENSION_KEY);
            // Entities and podiums are reset for all four slots only when the arena world is
            // loaded.
            if (world != null) {
                clearAllArenaBosses(world);
                placeBattlePositionBlocksAllSlots(world);
            }
            com.renmerix.core.RenmeRix.LOGGER.info("Estadio Gigamax restaurado exitosamente desde archivos base.");
        } catch (Throwable t) {
            com.renmerix.core.RenmeRix.LOGGER.error("Error al restaurar estadio: {}", t.getMessage());
        }
    }

    /**
     * Sixteen region files, X from -1 to 0 and Z from -1 to 6; both copy routines walk this list.
     */
    private static final String[] STADIUM_REGIONS = {
            "r.-1.-1.mca", "r.-1.0.mca", "r.0.-1.mca", "r.0.0.mca",
            "r.-1.1.mca", "r.-1.2.mca", "r.0.1.mca", "r.0.2.mca",
            "r.-1.3.mca", "r.-1.4.mca", "r.0.3.mca", "r.0.4.mca",
            "r.-1.5.mca", "r.-1.6.mca", "r.0.5.mca", "r.0.6.mca"
    };


    public static boolean startAdminTestCatchPhase(class_3222 player, String bossSpecies) {
        // A normal Max Battle reward with no gym, mega or shadow flags.
        return startRewardCatchPhase(player, bossSpecies, false, false, false);
    }

    /**
     * Picks the catch-phase text by kind: "bar", "expired", "start", or anything else for success.
     * Max Battles use the shared message builders. Gym rewards build plain text with RESCATE for
     * shadow and CAPTURA otherwise; for example, "bar" gives "CAPTURA | Charizard | 00:42".
     */
    private static net.minecraft.class_2561 rewardMessage(RaidSession session, String species, String timeStr, String kind) {
        if (!session.gymRaidReward) {
            return switch (kind) {
                case "bar" -> OdysseyMessages.maxBattleCatchPhaseBossBar(species, timeStr);
                case "expired" -> OdysseyMessages.maxBattleCatchPhaseExpired();
                case "start" -> OdysseyMessages.maxBattleCatchPhaseStarted(species);
                default -> OdysseyMessages.maxBattleCatchPhaseSuccess(species);
            };
        }
        // A shadow reward changes the wording from capture to rescue.
        String action = session.shadowRaidReward ? "RESCATE" : "CAPTURA";
        String text = switch (kind) {
            case "bar" -> action + " | " + species + " | " + timeStr;
            case "expired" -> "El encuentro ha terminado sin recuperar al Pokémon.";
            case "start" -> action + ": tienes 60 segundos y 1 Honor Ball para " +
                    (session.shadowRaidReward ? "rescatar a " : "capturar a ") + species + ".";
            default -> (session.shadowRaidReward ? "¡Pokémon oscuro rescatado! " : "¡Pokémon capturado! ") + species;
        };
        return net.minecraft.class_2561.method_43470(text);
    }

    /**
     * Defaults to no mega and no shadow.
     */
    public static boolean startGymRaidCatchPhase(class_3222 player, String baseSpeciesId) {
        return startGymRaidCatchPhase(player, baseSpeciesId, false);
    }

    /**
     * Defaults to no shadow.
     */
    public static boolean startGymRaidCatchPhase(class_3222 player, String baseSpeciesId, boolean megaRaidReward) {
        return startGymRaidCatchPhase(player, baseSpeciesId, megaRaidReward, false);
    }

    public static boolean startGymRaidCatchPhase(class_3222 player, String baseSpeciesId, boolean megaRaidReward, boolean shadowRaidReward) {
        return startRewardCatchPhase(player, baseSpeciesId, true, megaRaidReward, shadowRaidReward);
    }

    /* The fifth flag is accepted but ignored. */
    public static boolean startGymRaidCatchPhase(class_3222 player, String baseSpeciesId, boolean megaRaidReward, boolean shadowRaidReward, boolean forceBase) {
        return startRewardCatchPhase(player, baseSpeciesId, true, megaRaidReward, shadowRaidReward);
    }

    public static boolean rollShadowShinyReward() {
        // Stays 0 if the config cannot be read, which yields false.
        double chance = 0.0D;
        try {
            chance = com.renmerix.core.RenmeRix.configService().config().rocket.shadowShinyChance;
        } catch (Throwable ignored) {
            // Defensive: an unloaded config must never block this Pokémon reward.
        }
        // Non-finite or non-positive chances never succeed, and values above 1 are capped at 1, so
        // 1.5 always succeeds. A chance of 0.05 succeeds about 5% of the time.
        return Double.isFinite(chance) && chance > 0.0D
                && java.util.concurrent.ThreadLocalRandom.current().nextDouble() < Math.min(1.0D, chance);
    }

    /**
     * Runs a reward catch phase without a fight. It reserves an arena slot and builds a
     * four-player session keyed by the player's block position with the chosen reward flags. The
     * boss is marked as beaten, a grace deadline is registered, and the session goes straight into
     * startCatchPhase.
     */
    private static boolean startRewardCatchPhase(class_3222 player, String baseSpeciesId, boolean gymRaidReward, boolean megaRaidReward, boolean shadowRaidReward) {
        if (player == null) return false;
        net.minecraft.server.MinecraftServer server = player.field_13995;
        class_3218 world = server.method_3847(ARENA_DIMENSION_KEY);
        if (world == null) return false;
        ensureArenaFiles(server);

        RaidSession currentSession = getSessionForPlayer(player.method_5667());
        // Refused when the player already has a session or is in a battle.
        if (currentSession != null || CobblemonMaxBattleHelper.isPlayerInBattle(player)) return false;
        // Refused when a session is already registered at the player's block position, because
        // that position is about to become the key.
        if (ACTIVE_SESSIONS.containsKey(player.method_24515())) return false;

        int reservedSlot = -1;
        for (int i = 0; i < 4; i++) {
            if (!OCCUPIED_SLOTS.contains(i)) {
                reservedSlot = i;
                break;
            }
        }
        // All four slots busy means false, and nothing is reserved.
        if (reservedSlot < 0) return false;
        OCCUPIED_SLOTS.add(reservedSlot);
        
        // putIfAbsent keeps an existing return position, for example one saved before an earlier
        // arena trip.
        RETURN_POSITIONS.putIfAbsent(player.method_5667(),
                new PlayerReturnPos(player.method_37908().method_27983(), player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), player.method_36455()));

        // A blank species falls back to charizard; others are lowercased and trimmed.
        String finalSpecies = (baseSpeciesId == null || baseSpeciesId.isBlank()) ? "charizard" : baseSpeciesId.toLowerCase().trim();
        int tier = getTierForSpecies(finalSpecies);

        class_2338 virtualPos = player.method_24515();
        // The cap of 4 is fixed here and does not depend on the tier.
        RaidSession session = new RaidSession(virtualPos, finalSpecies, tier, 4, reservedSlot);
        session.gymRaidReward = gymRaidReward;
        session.megaRaidReward = megaRaidReward;
        session.shadowRaidReward = shadowRaidReward;
        if (gymRaidReward) session.bossBar.method_5413(net.minecraft.class_2561.method_43470(shadowRaidReward ? "RESCATE OSCURO" : "RECOMPENSA DE INCURSIÓN"));
        session.players.add(player.method_5667());
        session.bossBar.method_14088(player);
        // The choice may be made outside the raid world (a pending reward is delivered wherever the
        // player is): the grace period keeps the session while the player decides.
        RaidGraceRules.registerGrace(player.method_5667(), session.graceDeadlineMap, System.currentTimeMillis());

        // Treat the boss as already defeated
        session.bossLegitimatelyDefeated = true;
        // Besides marking the win, this stops startCatchPhase from paying coins for a reward
        // phase.
        session.adminWinTriggered = true;

        // Register the session under the player's position
        ACTIVE_SESSIONS.put(virtualPos, session);

        // Go straight to the catch phase
        startCatchPhase(session, server, world);

        // Returns true once the session is registered and the catch phase has started.
        return true;
    }

    /**
     * Ends the player's current fight as a win without coins. Both flags are set first, so
     * handleBattleVictory's own win branch is skipped; serverTick then sees the flag at its defeat
     * check and starts the weakening. Returns false without a session.
     */
    public static boolean adminWinCurrentRaid(class_3222 player) {
        if (player == null) return false;
        RaidSession session = getSessionForPlayer(player.method_5667());
        if (session == null) return false;

        session.adminWinTriggered = true;
        session.bossLegitimatelyDefeated = true;

        // Close client pokemon battle GUI if open
        if (FabricLoader.getInstance().isModLoaded("cobblemon")) {
            // The player's open battle is closed at once, without waiting for the next tick.
            CobblemonMaxBattleHelper.closePlayerBattle(player);
        }

        // Trigger win flow
        handleBattleVictory(player, true);
        // Returns true whenever a session existed, even if the session was already in its catch
        // phase.
        return true;
    }
}

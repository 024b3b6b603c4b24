/*
 * Runs per-gym raid lobbies: a player joins by spending a raid pass, the lobby counts down on the
 * server tick, and once someone is ready it pastes an arena, spawns one scaled boss per online
 * member, moves each member in and queues their battle start. State lives in three concurrent
 * maps: lobbies keyed by gym key, and pending starts and battle anchors keyed by player UUID.
 * joinLobby creates lobbies, action handles ready and leave, and serverTick drives the countdown,
 * the arena preparation and the per-call pending and anchor ticks. A pass counts as reserved while
 * the player's UUID is in the lobby's paid set; refund returns it only then, and a confirmed
 * battle start removes the UUID, which is what actually spends the pass.
 */
package com.renmerix.arena;

import com.renmerix.catalog.OdysseyItems;
import com.renmerix.cobblemon.CobblemonMaxBattleHelper;
import com.renmerix.core.RenmeRix;
import com.renmerix.gym.OdysseyGymBlockEntity;
import com.renmerix.gym.RaidBossForm;
import com.renmerix.powerspot.MaxBattleArenaManager;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

/**
 * All state is static, so every gym shares the same lobby, pending and anchor maps and the same
 * arena slot counter.
 */
public class GymRaidLobbyManager {
    /**
     * Counter passed to RaidArenaManager to choose a paste slot and its base Z; each preparation
     * attempt takes the next value and only clearRuntime sets it back to zero.
     */
    private static int nextArenaSlot = 0;


    // The lobby vanishes if the gym loses its active raid or if nobody is waiting.
    public static class LobbySession {
        /**
         * The gym is read live whenever state is sent, so boss, mega and shadow flags shown to
         * clients follow the gym, while startMassiveRaid copies the boss data once preparation
         * begins.
         */
        public OdysseyGymBlockEntity gymBe;
        /**
         * Decremented once per lobby pass in serverTick, that is once every 20 values of
         * method_3780.
         */
        public int remainingSeconds;
        /**
         * Once true, the countdown stops, new joins are refused and only "leave" is accepted from
         * members.
         */
        public boolean preparing;
        /**
         * Compared with method_3780; if the arena callback has not finished by then, the lobby
         * fails and refunds.
         */
        public long preparationDeadline;
        /**
         * Schematic name fixed by the player who created the lobby.
         */
        public String arena;
        /**
         * Also fixed at creation; later joiners are checked against this value, not a recomputed
         * one.
         */
        public int capacity;
        /**
         * Subset of participants whose pass was taken; members for whom method_7337 was true are
         * never added, so they can never get a refund.
         */
        public Set<UUID> paid = new HashSet<>();
        public Set<UUID> ready = new HashSet<>();
        /**
         * Order matters: completePreparedRaid gives each online member a position index in this
         * order.
         */
        public List<UUID> participants = new ArrayList<>();

        /**
         * Falls back to 120 seconds when the config read throws, and never goes below 10, e.g. a
         * configured 5 becomes 10.
         */
        public LobbySession(OdysseyGymBlockEntity gymBe) {
            this.gymBe = gymBe;
            int seconds = 120;
            try {
                seconds = RenmeRix.configService().config().gym.raids.lobbyWaitTimeSeconds;
            } catch (Exception ignored) {
            }
            this.remainingSeconds = Math.max(10, seconds);
        }
    }

    private static final Map<String, LobbySession> ACTIVE_LOBBIES = new ConcurrentHashMap<>();

    /**
     * True while a lobby is waiting or preparing for this gym, or while GlobalRaidService already
     * reports the gym in combat.
     */
    public static boolean hasSession(OdysseyGymBlockEntity gymBe) {
        return ACTIVE_LOBBIES.containsKey(key(gymBe)) || GlobalRaidService.hasActiveGym(gymBe);
    }

    /**
     * Checks run in a fixed order so that the pass is taken only after every refusal has been
     * ruled out; returns true only when the player was newly added to a lobby.
     */
    public static boolean joinLobby(class_3222 player, OdysseyGymBlockEntity gymBe) {
        if (player == null || gymBe == null)
            return false;

        // Raid stage 1 gets its own message; any stage other than 2 means there is no raid to
        // join.
        if (gymBe.getRaidStage() == 1) {
            player.method_43496(class_2561.method_43470("§e¡El Huevo de Incursión aún no ha eclosionado!"));
            return false;
        }

        if (gymBe.getRaidStage() != 2) {
            player.method_43496(class_2561.method_43470("§cNo hay ninguna Incursión activa en este Gimnasio."));
            return false;
        }

        // Refuse players who are already in a raid or another battle
        if (GlobalRaidService.isPlayerInAnyRaid(player.method_5667())
                || CobblemonMaxBattleHelper.isPlayerInBattle(player)) {
            player.method_43496(class_2561.method_43470("§eYa estás en un combate."));
            return false;
        }

        // Once the gym's raid is in combat, late joins are refused rather than given a new lobby.
        if (GlobalRaidService.hasActiveGym(gymBe)) {
            player.method_43496(class_2561.method_43470("§eLa incursión de este gimnasio ya está en combate."));
            return false;
        }

        String lobbyKey = key(gymBe);
        LobbySession session = ACTIVE_LOBBIES.get(lobbyKey);
        // A preparing lobby already has its participants fixed for the arena being pasted.
        if (session != null && session.preparing) {
            player.method_43496(class_2561.method_43470("§eLa arena se está preparando; espera a la siguiente incursión."));
            return false;
        }
        // Rejoining the same lobby just resends its state and charges nothing.
        if (session != null && session.participants.contains(player.method_5667())) {
            send(player, session);
            return false;
        }
        // Scanning every lobby keeps a player in at most one lobby across all gyms.
        for (LobbySession existing : ACTIVE_LOBBIES.values()) {
            if (existing.participants.contains(player.method_5667())) {
                send(player, existing);
                return false;
            }
        }

        // Shadow raids always use the fixed rocket schematic; other raids get one chosen from boss
        // species, tier and mega flag.
        String arena = gymBe.isShadowRaid()
                ? "raid_rocket_team.litematic"
                : RaidArenaManager.resolveArenaForBoss(gymBe.getRaidBossSpecies(), gymBe.getRaidTier(),
                        gymBe.isMegaRaid());
        // Positions are read at base Z 0 only to confirm the schematic has a saved start before
        // anything is charged.
        int battleSlot = RaidBattlePositions.read(player.method_51469(), arena, 0).capacity();
        if (battleSlot < 1) {
            player.method_43496(class_2561.method_43470("§cEsta arena no tiene una posición inicial guardada. No se consume el pase."));
            return false;
        }
        // Lobby capacity shrinks for mega and high-tier bosses.
        int capacity = gymBe.isMegaRaid() || gymBe.getRaidTier() >= 5 ? 4 : gymBe.getRaidTier() >= 3 ? 6 : 8;
        // Uses the stored capacity of an existing lobby; a brand-new lobby cannot be full because
        // its creator is the first entry.
        if (session != null && session.participants.size() >= session.capacity) {
            player.method_43496(class_2561.method_43470("§eEsta sala está completa."));
            return false;
        }
        // Verificar que tenga pokémon con vida
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        // Scans all six party slots; a Pokémon with health left still does not count if RenmeRix
        // reports it as stationed.
        boolean hasAlive = false;
        for (int i = 0; i < 6; i++) {
            Pokemon p = party.get(i);
            if (p != null && p.getCurrentHealth() > 0 && !RenmeRix.isPokemonStationed(player.field_13995, p.getUuid())) {
                hasAlive = true;
            }
        }
        if (!hasAlive) {
            player.method_43496(class_2561.method_43470("§cNecesitas un Pokémon disponible con vida en tu equipo."));
            return false;
        }

        // Verificar y gastar el pase
        int slot = -1;
        // Finds the first inventory slot holding a raid pass; slot stays -1 when there is none.
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            if (player.method_31548().method_5438(i).method_31574(OdysseyItems.RAID_PASS)) {
                slot = i;
                break;
            }
        }
        // When method_7337 is true the pass is neither required nor taken, so slot -1 is allowed
        // only in that case.
        if (!player.method_7337() && slot == -1) {
            player.method_43496(
                    class_2561.method_43470("§cNo tienes ningún Pase de Incursión. Consigue uno en la tienda o girando Gimnasios."));
            player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_15008, class_3419.field_15248, 1.0f, 1.0f);
            return false;
        }
        // Takes exactly one pass from the found stack.
        if (!player.method_7337())
            player.method_31548().method_5438(slot).method_7934(1);

        // The first successful joiner creates the lobby, fixing arena and capacity from this
        // call's values.
        if (session == null) {
            session = new LobbySession(gymBe);
            session.arena = arena;
            session.capacity = capacity;
            ACTIVE_LOBBIES.put(lobbyKey, session);
        }
        // The pass stays reserved in the session until the battle starts; leaving or a
        // failed start refunds it.
        session.participants.add(player.method_5667());
        // Only players who actually paid are recorded, so refund has something to return only for
        // them.
        if (!player.method_7337())
            session.paid.add(player.method_5667());

        send(player, session);
        player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14793.comp_349(), class_3419.field_15248, 1.0f, 1.5f);
        return true;
    }

    /**
     * PENDING holds players already moved into the arena and waiting for their battle start;
     * ANCHORS holds the positions each player and combatant are pinned to while the raid runs.
     */
    private static final Map<UUID, PendingStart> PENDING = new ConcurrentHashMap<>();
    private static final Map<UUID, BattleAnchor> ANCHORS = new ConcurrentHashMap<>();

    /**
     * Pending starts and anchors are handled on every call; the lobby countdown runs only when
     * method_3780 is a multiple of 20, so remainingSeconds drops by one per 20 calls.
     */
    public static void serverTick(MinecraftServer server) {
        tickPending(server);
        tickAnchors(server);
        if (server.method_3780() % 20 != 0)
            return;

        ArrayList<String> toRemove = new ArrayList<>();

        for (Map.Entry<String, LobbySession> e : ACTIVE_LOBBIES.entrySet()) {
            LobbySession s = e.getValue();
            // Preparing lobbies skip the countdown: past the deadline they fail and refund,
            // otherwise members just get a state refresh.
            if (s.preparing) {
                if (server.method_3780() >= s.preparationDeadline) {
                    failPreparation(server, s);
                    continue;
                }
                for (UUID uuid : s.participants) {
                    class_3222 sp = server.method_3760().method_14602(uuid);
                    if (sp != null)
                        send(sp, s);
                }
                continue;
            }
            OdysseyGymBlockEntity gymBe = s.gymBe;

            // If the gym's raid stage leaves 2 while waiting, the whole lobby is dropped and every
            // online payer is refunded.
            if (gymBe.getRaidStage() != 2) {
                failPreparation(server, s);
                continue;
            }


            s.remainingSeconds--;
            for (UUID uuid : s.participants) {
                class_3222 sp = server.method_3760().method_14602(uuid);
                if (sp != null)
                    send(sp, s);
            }

            // Announcements go out at 60, 30 and 10 seconds and at each of 5 to 1; the inner check
            // keeps zero and below silent.
            if (s.remainingSeconds == 60 || s.remainingSeconds == 30 || s.remainingSeconds == 10
                    || s.remainingSeconds <= 5) {
                if (s.remainingSeconds > 0) {
                    for (UUID uuid : s.participants) {
                        class_3222 sp = server.method_3760().method_14602(uuid);
                        if (sp != null) {
                            sp.method_43496(class_2561.method_43470("§bLa incursión comenzará en " + s.remainingSeconds + " segundos..."));
                            sp.method_37908().method_43128(null, sp.method_23317(), sp.method_23318(), sp.method_23321(),
                                    class_3417.field_15015.comp_349(), class_3419.field_15248, 0.8f, 1.0f);
                        }
                    }
                }
            }

            if (s.remainingSeconds <= 0) {
                if (!RaidLobbyRules.canStartRaid(s.ready)) {
                    // Nobody is ready yet: extend the countdown and keep the passes reserved.
                    s.remainingSeconds = RaidLobbyRules.nextSecondsOnTimeout(s.remainingSeconds, s.ready);
                    for (UUID uuid : s.participants) {
                        class_3222 sp = server.method_3760().method_14602(uuid);
                        if (sp != null) {
                            sp.method_7353(class_2561.method_43470(
                                    "§eEsperando a que al menos un entrenador confirme 'Listo' para comenzar..."), true);
                            send(sp, s);
                        }
                    }
                    continue;
                }

                // Setting preparing before the arena work stops further countdown and joins; the
                // deadline is 3600 past the current method_3780 value.
                s.preparing = true;
                s.preparationDeadline = server.method_3780() + 60L * 60L;
                startMassiveRaid(server, s);
            }
        }

        for (String k : toRemove) {
            ACTIVE_LOBBIES.remove(k);
        }
    }

    /**
     * Rechecks readiness; if it fails the lobby returns to waiting with its countdown at or below
     * zero, so the next lobby pass retries.
     */
    private static void startMassiveRaid(MinecraftServer server, LobbySession s) {
        if (!RaidLobbyRules.canStartRaid(s.ready)) {
            s.preparing = false;
            return;
        }
        OdysseyGymBlockEntity gymBe = s.gymBe;

        // Without the raid arena world the lobby cannot proceed, so everyone is refunded.
        class_3218 arenaWorld = server.method_3847(OdysseyDimensions.RAID_ARENA);
        if (arenaWorld == null) {
            failPreparation(server, s);
            return;
        }

        // Boss species, tier and mega flag are copied now so the arena callback uses the values
        // from when preparation started.
        String captureBoss = gymBe.getRaidBossSpecies();
        int capturedTier = gymBe.getRaidTier();
        boolean capturedMega = gymBe.isMegaRaid();
        String schematic = s.arena;
        // Each attempt takes a fresh slot, and the base Z for that slot places this raid's arena
        // apart from others.
        int slot = nextArenaSlot++;
        double baseZ = RaidArenaManager.getGymRaidBaseZ(slot);
        // The callback ignores a session that is no longer the mapped lobby for this gym, fails on
        // a passed deadline or a negative readyTick, and otherwise removes the lobby (only if
        // still mapped to s) before building the raid.
        boolean started = RaidArenaManager.beginPasteArena(arenaWorld, slot, schematic, readyTick -> {
            if (ACTIVE_LOBBIES.get(key(gymBe)) != s)
                return;
            if (server.method_3780() >= s.preparationDeadline) {
                failPreparation(server, s);
                return;
            }
            if (readyTick < 0) {
                failPreparation(server, s);
                return;
            }
            ACTIVE_LOBBIES.remove(key(gymBe), s);
            completePreparedRaid(server, s, arenaWorld, baseZ, readyTick, captureBoss, capturedTier, capturedMega);
        });
        // A paste that could not even be started refunds immediately instead of waiting for the
        // deadline.
        if (!started)
            failPreparation(server, s);
    }

    /**
     * Removes the lobby only if it is still mapped to this session; only online participants are
     * refunded, closed and told.
     */
    private static void failPreparation(MinecraftServer server, LobbySession s) {
        ACTIVE_LOBBIES.remove(key(s.gymBe), s);
        for (UUID uuid : s.participants) {
            class_3222 sp = server.method_3760().method_14602(uuid);
            if (sp != null) {
                refund(sp, s);
                close(sp);
                sp.method_43496(class_2561.method_43470("§cNo se pudo preparar la arena. Pase devuelto."));
            }
        }
    }

    /**
     * Runs after the lobby has been removed; positions are computed for every participant, but
     * bosses and teleports happen only for those online.
     */
    private static void completePreparedRaid(MinecraftServer server, LobbySession s, class_3218 arenaWorld,
            double baseZ, int readyTick, String captureBoss, int capturedTier, boolean capturedMega) {
        if (s.participants.isEmpty())
            return;
        OdysseyGymBlockEntity gymBe = s.gymBe;
        // Clears earlier raid entities at this slot's base Z before new ones are spawned.
        RaidArenaManager.clearGymRaidEntities(arenaWorld, baseZ);
        // Rereads the schematic positions with the real base Z, unlike the check in joinLobby that
        // used 0.
        RaidBattlePositions map = RaidBattlePositions.read(arenaWorld, s.arena, (int) baseZ);
        if (map.capacity() < 1) {
            failPreparation(server, s);
            return;
        }
        ArrayList<class_2338> players = new ArrayList<>();
        ArrayList<class_2338> enemies = new ArrayList<>();
        ArrayList<class_2338> pokemon = new ArrayList<>();
        try {
            // Math.min clamps each index to the last saved position and offsetForRaidMember then
            // spreads members apart, e.g. with one saved player start, members 0, 1 and 2 all use
            // it at different offsets. An IllegalStateException from feet aborts the whole start
            // with refunds.
            for (int i = 0; i < s.participants.size(); i++) {
                class_2338 p = RaidBattlePositions.feet(arenaWorld,
                        map.players().get(Math.min(i, map.players().size() - 1)));
                class_2338 e = RaidBattlePositions.feet(arenaWorld,
                        map.enemies().get(Math.min(i, map.enemies().size() - 1)));
                players.add(RaidBattlePositions.feet(arenaWorld, offsetForRaidMember(p, i).method_10074()));
                enemies.add(RaidBattlePositions.feet(arenaWorld, offsetForRaidMember(e, i).method_10074()));
                class_2338 poke = RaidBattlePositions.feet(arenaWorld,
                        map.pokemon().get(Math.min(i, map.pokemon().size() - 1)));
                pokemon.add(RaidBattlePositions.feet(arenaWorld, offsetForRaidMember(poke, i).method_10074()));
            }
        } catch (IllegalStateException exception) {
            RenmeRix.LOGGER.error("Gym arena {} slot {} rejected: {}", s.arena, baseZ,
                    exception.getMessage());
            failPreparation(server, s);
            return;
        }
        // Advances only for online members, and the position lists hold one entry per participant,
        // so an assigned index always stays in range.
        int index = 0;

        // The label joins dimension, gym position and raid event id, so every member of this raid
        // event lands in the same GlobalRaidService session.
        String label = gymBe.method_10997().method_27983().method_29177().toString() + ":"
                + gymBe.method_11016().method_23854() + ":" + gymBe.getRaidEventId();
        GlobalRaidService.RaidSession raid = GlobalRaidService.getOrCreateRaid(label, captureBoss, capturedTier);
        raid.originGym = gymBe;
        raid.originRaidEventId = gymBe.getRaidEventId();
        raid.megaReward = capturedMega;
        raid.shadowReward = gymBe.isShadowRaid();

        for (UUID uuid : s.participants) {
            class_3222 sp = server.method_3760().method_14602(uuid);
            if (sp == null)
                continue;
            int assigned = index++;
            class_2338 pp = players.get(assigned);
            class_2338 ep = enemies.get(assigned);

            // Number of online participants, passed to the boss spawn so RaidBalance can scale its
            // level.
            int count = (int) s.participants.stream().filter(id -> server.method_3760().method_14602(id) != null)
                    .count();
            class_1297 boss = spawnGiantBoss(arenaWorld, captureBoss, capturedTier, capturedMega, baseZ, readyTick,
                    gymBe.isShadowRaid(), count);
            // A failed spawn refunds and closes only this member's lobby screen; they stay where
            // they are.
            if (boss == null) {
                refund(sp, s);
                close(sp);
                continue;
            }

            boss.method_5814(ep.method_10263() + 0.5, ep.method_10264(), ep.method_10260() + 0.5);
            PokemonEntity bossPokemon = boss instanceof PokemonEntity pokemonEntity ? pokemonEntity : null;

            // The return position is saved before the teleport so returnPlayer can send the member
            // back.
            MaxBattleArenaManager.savePlayerReturnPos(sp);
            close(sp);

            double dx = ep.method_10263() - pp.method_10263();
            double dz = ep.method_10260() - pp.method_10260();
            // Faces the player toward the enemy position: an enemy 10 blocks along +z gives dx 0,
            // dz 10 and yaw 0; one 10 blocks along +x gives atan2(-10, 0) = -90.
            float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));

            // Calls method_8497 on the 3x3 chunk coordinates around the start, e.g. x = 40 gives
            // chunk 2, so chunks 1 to 3.
            for (int cx = (pp.method_10263() >> 4) - 1; cx <= (pp.method_10263() >> 4) + 1; cx++) {
                for (int cz = (pp.method_10260() >> 4) - 1; cz <= (pp.method_10260() >> 4) + 1; cz++) {
                    arenaWorld.method_8497(cx, cz);
                }
            }

            sp.method_14251(arenaWorld, pp.method_10263() + 0.5, pp.method_10264(), pp.method_10260() + 0.5, yaw, 0f);
            sp.field_6017 = 0;
            RaidArenaManager.recordEnterTime(sp.method_5667());
            sp.method_7346();

            // Only a PokemonEntity boss can be anchored and battled; the player is held for 40
            // ticks of method_3780 before tickPending starts the battle.
            if (bossPokemon != null) {
                bossPokemon.method_5875(true);
                class_2338 pokemonPos = pokemon.get(assigned);
                ANCHORS.put(uuid, new BattleAnchor(
                        bossPokemon,
                        pokemonPos,
                        ep,
                        pp,
                        yaw,
                        (int) baseZ,
                        RaidArenaManager.originY(arenaWorld, s.arena, 22),
                        RaidArenaManager.bounds(s.arena)));
                GlobalRaidService.addPlayerToRaid(sp, raid, bossPokemon);
                PENDING.put(uuid, new PendingStart(s, raid, server.method_3780() + 40));
                sp.method_43496(class_2561.method_43470("§bPreparando entrada al combate..."));
            } else {
                // A boss that is not a PokemonEntity is removed, and the member is refunded and
                // sent back.
                boss.method_31472();
                refund(sp, s);
                MaxBattleArenaManager.returnPlayer(sp);
            }
        }
        // Drops the raid session if no member ended up in it.
        GlobalRaidService.discardEmpty(raid);
    }

    /**
     * Slot 0 keeps the base; later slots alternate sides in rows 2 blocks deeper in z: slot 1
     * gives (-3, +2), slot 2 gives (+3, +2), slot 3 gives (-6, +4), slot 4 gives (+6, +4).
     */
    private static class_2338 offsetForRaidMember(class_2338 base, int slot) {
        if (slot <= 0)
            return base;
        int row = (slot + 1) / 2;
        int lateral = (slot & 1) == 0 ? row * 3 : -row * 3;
        return base.method_10069(lateral, 0, row * 2);
    }

    /**
     * Drops every lobby, pending start and anchor without refunds and resets the arena slot
     * counter.
     */
    public static void clearRuntime() {
        ACTIVE_LOBBIES.clear();
        PENDING.clear();
        ANCHORS.clear();
        nextArenaSlot = 0;
    }

    /**
     * Refunds only when a pending start existed and the player is still in that lobby's paid set.
     */
    public static void cancelPending(class_3222 player) {
        PendingStart removed = PENDING.remove(player.method_5667());
        if (removed != null)
            refund(player, removed.lobby());
    }

    /**
     * Stops pinning and pending tracking for the player without any refund.
     */
    public static void releasePlayer(UUID player) {
        PENDING.remove(player);
        ANCHORS.remove(player);
    }

    /**
     * Positions fixed per player for the whole raid; bounds may be null, in which case
     * containPlayer does nothing.
     */
    private record BattleAnchor(
            PokemonEntity boss, class_2338 playerPokemon, class_2338 enemy, class_2338 playerStart, float yaw, int baseZ,
            int originY, RaidArenaManager.SchematicBounds bounds) {
    }

    /**
     * readyTick is compared with method_3780 to decide when the battle may start.
     */
    private record PendingStart(LobbySession lobby, GlobalRaidService.RaidSession raid, int readyTick) {
    }

    /**
     * Each call holds every pending player at their start with zero velocity until readyTick, then
     * tries to start the battle; removing entries during the loop is allowed by
     * ConcurrentHashMap's weakly consistent iterators.
     */
    private static void tickPending(MinecraftServer server) {
        for (Map.Entry<UUID, PendingStart> entry : PENDING.entrySet()) {
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            PendingStart pending = entry.getValue();
            BattleAnchor anchor = ANCHORS.get(entry.getKey());
            // A player who went offline or lost their anchor is dropped with no refund here.
            if (player == null || anchor == null) {
                PENDING.remove(entry.getKey());
                continue;
            }
            // Leaving the arena world before the start cancels the raid entry and refunds the
            // pass.
            if (player.method_51469() != anchor.boss().method_37908()) {
                PENDING.remove(entry.getKey());
                GlobalRaidService.removeParticipant(player);
                refund(player, pending.lobby());
                continue;
            }
            player.method_5814(anchor.playerStart().method_10263() + 0.5, anchor.playerStart().method_10264(),
                    anchor.playerStart().method_10260() + 0.5);
            player.method_18800(0, 0, 0);
            player.field_6017 = 0;
            if (server.method_3780() < pending.readyTick())
                continue;
            PENDING.remove(entry.getKey());
            player.field_13987.method_14363(player.method_23317(), player.method_23318(), player.method_23321(),
                    anchor.yaw(), 0f);
            // Success requires both the start call and a battle registered for the player; only
            // then is the UUID removed from paid, so later refund calls return nothing.
            if (CobblemonMaxBattleHelper.startGymRaidBattle(player, anchor.boss())) {
                PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
                if (battle == null) {
                    refund(player, pending.lobby());
                    GlobalRaidService.removeParticipant(player);
                    MaxBattleArenaManager.returnPlayer(player);
                    player.method_43496(class_2561.method_43470("No se confirmó el combate de incursión. Pase devuelto."));
                    continue;
                }
                // The outcome is tied to the battle id so the raid can resolve this player's
                // result.
                pending.raid().outcomes.register(player.method_5667(), battle.getBattleId());
                pending.raid().started.add(player.method_5667());
                pending.lobby().paid.remove(player.method_5667());
                player.method_43496(class_2561.method_43470("§dLa batalla de incursión ha comenzado."));
            } else {
                refund(player, pending.lobby());
                GlobalRaidService.removeParticipant(player);
                MaxBattleArenaManager.returnPlayer(player);
                player.method_43496(class_2561.method_43470("§cNo se pudo iniciar el combate. Has regresado al gimnasio."));
            }
        }
    }

    /**
     * Does nothing without an anchor, outside the boss's world or without bounds; otherwise a
     * player more than 4 below originY, or more than 8 beyond half the width in x (arena centred
     * on x 0) or half the depth around baseZ in z, is sent back to their start, e.g. width 40
     * allows |x| up to 28.
     */
    public static void containPlayer(class_3222 player) {
        BattleAnchor anchor = ANCHORS.get(player.method_5667());
        if (anchor == null || player.method_51469() != anchor.boss().method_37908()) {
            return;
        }
        RaidArenaManager.SchematicBounds bounds = anchor.bounds();
        if (bounds == null) {
            return;
        }
        boolean invalid = player.method_23318() < anchor.originY() - 4
                || Math.abs(player.method_23317()) > bounds.width() / 2.0 + 8.0
                || Math.abs(player.method_23321() - anchor.baseZ()) > bounds.depth() / 2.0
                        + 8.0;
        if (invalid) {
            class_2338 station = anchor.playerStart();
            player.method_14251(player.method_51469(), station.method_10263() + 0.5, station.method_10264(),
                    station.method_10260() + 0.5, anchor.yaw(), 0f);
            player.method_18800(0, 0, 0);
            player.field_6017 = 0;
        }
    }

    /**
     * For each anchor whose boss is alive and in a battle, every active combatant with an entity
     * is snapped back: the boss to its enemy position and any other combatant to the player's
     * Pokémon position, whenever method_5649 to that spot exceeds 0.01.
     */
    private static void tickAnchors(MinecraftServer server) {
        for (Map.Entry<UUID, BattleAnchor> entry : ANCHORS.entrySet()) {
            BattleAnchor anchor = entry.getValue();
            PokemonBattle battle = anchor.boss().getBattle();
            if (!anchor.boss().method_5805() || battle == null)
                continue;
            for (ActiveBattlePokemon active : battle.getActivePokemon()) {
                BattlePokemon battlePokemon = active.getBattlePokemon();
                if (battlePokemon == null)
                    continue;
                Pokemon effected = battlePokemon.getEffectedPokemon();
                if (effected == null)
                    continue;
                PokemonEntity combatant = effected.getEntity();
                if (combatant == null)
                    continue;
                class_2338 target = combatant.method_5667().equals(anchor.boss().method_5667()) ? anchor.enemy()
                        : anchor.playerPokemon();
                if (combatant.method_5649(target.method_10263() + 0.5, target.method_10264(), target.method_10260() + 0.5) > 0.01) {
                    combatant.method_5814(target.method_10263() + 0.5, target.method_10264(), target.method_10260() + 0.5);
                    combatant.method_18800(0, 0, 0);
                    combatant.method_5875(true);
                }
            }
        }
    }

    /**
     * Lobby map key from dimension id and method_10063 of the gym position; the raid label in
     * completePreparedRaid uses a separate format.
     */
    private static String key(OdysseyGymBlockEntity gymBe) {
        return gymBe.method_10997().method_27983().method_29177().toString() + "|" + gymBe.method_11016().method_10063();
    }

    /**
     * Removing from paid first means each payment is returned at most once; when method_7394
     * returns false, method_7328 is called with the pass instead.
     */
    private static void refund(class_3222 player, LobbySession session) {
        if (session.paid.remove(player.method_5667())) {
            class_1799 pass = new class_1799(OdysseyItems.RAID_PASS);
            if (!player.method_31548().method_7394(pass))
                player.method_7328(pass, false);
        }
    }

    /**
     * A state payload of {"closed":true} tells the client to close the lobby screen.
     */
    private static void close(class_3222 player) {
        ServerPlayNetworking.send(player, new GymRaidProtocol.State("{\"closed\":true}"));
    }

    public static void action(class_3222 player, String action) {
        action(player, action, false);
    }

    /**
     * Acts on the first lobby containing the player. While preparing only "leave" works; "ready"
     * from every member caps the countdown at 5, e.g. 90 becomes 5 and 3 stays 3; unknown actions
     * are ignored silently unless requiresAuthoritativeAction is set.
     */
    public static void action(class_3222 player, String action, boolean requiresAuthoritativeAction) {
        for (LobbySession session : ACTIVE_LOBBIES.values()) {
            if (session.participants.contains(player.method_5667())) {
                if (session.preparing && !action.equals("leave")) {
                    if (requiresAuthoritativeAction) {
                        player.method_43496(class_2561.method_43470("La arena se está preparando. Puedes esperar o salir."));
                    }
                    send(player, session);
                    return;
                }
                if (action.equals("leave")) {
                    session.participants.remove(player.method_5667());
                    session.ready.remove(player.method_5667());
                    refund(player, session);
                    close(player);
                    // The last member leaving removes the lobby, but only if the map still points
                    // at this session.
                    if (session.participants.isEmpty()) {
                        ACTIVE_LOBBIES.remove(key(session.gymBe), session);
                    }
                } else if (action.equals("ready")) {
                    session.ready.add(player.method_5667());
                    if (session.ready.containsAll(session.participants))
                        session.remainingSeconds = Math.min(5, session.remainingSeconds);
                    send(player, session);
                } else if (requiresAuthoritativeAction) {
                    player.method_43496(class_2561.method_43470("Acción de lobby desconocida."));
                    send(player, session);
                }
                return;
            }
        }
        // Only an authoritative request from a player in no lobby gets a message and a close.
        if (requiresAuthoritativeAction) {
            player.method_43496(class_2561.method_43470("Ya no estás en ese lobby. Vuelve a abrir la incursión desde el gimnasio."));
            close(player);
        }
    }

    /**
     * Built per recipient, because the ready flag and the party list belong to the player
     * receiving it.
     */
    private static void send(class_3222 player, LobbySession s) {
        JsonObject json = new JsonObject();
        json.addProperty("boss", s.gymBe.getRaidBossSpecies());
        json.addProperty("mega", s.gymBe.isMegaRaid());
        json.addProperty("shadow", s.gymBe.isShadowRaid());
        json.addProperty("seconds", s.remainingSeconds);
        json.addProperty("capacity", s.capacity);
        json.addProperty("preparing", s.preparing);
        json.addProperty("ready", s.ready.contains(player.method_5667()));
        JsonArray players = new JsonArray();
        for (UUID uuid : s.participants) {
            class_3222 participant = player.field_13995.method_3760().method_14602(uuid);
            // Offline members stay listed, shown as disconnected, with their ready status.
            players.add((participant == null ? "Desconectado" : participant.method_5820())
                    + (s.ready.contains(uuid) ? " · Listo" : " · Preparando"));
        }
        json.add("players", players);
        JsonArray party = new JsonArray();
        PlayerPartyStore partyStore = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (int slotIndex = 0; slotIndex < 6; slotIndex++) {
            Pokemon pokemon = partyStore.get(slotIndex);
            JsonObject slot = new JsonObject();
            if (pokemon != null) {
                String species = pokemon.getSpecies().getName().toLowerCase(Locale.ROOT);
                // A party Pokémon counts as mega by form name, by any aspect containing "mega", or
                // by a persistent mega_raid_reward flag.
                boolean mega = pokemon.getForm().getName().toLowerCase(Locale.ROOT).contains("mega")
                        || pokemon.getAspects().stream().anyMatch(aspect -> aspect.toLowerCase(Locale.ROOT).contains("mega"))
                        || pokemon.getPersistentData() != null && pokemon.getPersistentData().method_10577("mega_raid_reward");
                boolean shadow = pokemon.getAspects().contains("shadow");
                // A non-blank nickname wins; otherwise the name is built from the mega and shadow
                // flags, falling back to the default display name.
                String displayName = pokemon.getNickname() != null && !pokemon.getNickname().getString().isBlank()
                        ? pokemon.getNickname().getString()
                        : mega && shadow ? "Mega " + RaidBossForm.displayName(species, false) + " oscuro"
                        : mega ? "Mega " + RaidBossForm.displayName(species, false)
                        : shadow ? RaidBossForm.displayName(species, false) + " oscuro"
                        : pokemon.getDisplayName(false).getString();
                slot.addProperty("species", species);
                slot.addProperty("name", displayName);
                slot.addProperty("mega", mega);
                slot.addProperty("shadow", shadow);
                slot.addProperty("form", pokemon.getForm().getName());
                slot.addProperty("shiny", pokemon.getShiny());
                JsonArray aspects = new JsonArray();
                for (String aspect : pokemon.getAspects())
                    aspects.add(aspect);
                slot.add("aspects", aspects);
            } else {
                // Empty slots carry only placeholder fields, without form, shiny or aspects.
                slot.addProperty("species", "");
                slot.addProperty("name", "Vacío");
                slot.addProperty("mega", false);
                slot.addProperty("shadow", false);
            }
            party.add(slot);
        }
        json.add("party", party);
        ServerPlayNetworking.send(player, new GymRaidProtocol.State(json.toString()));
    }

    /**
     * Builds the boss through Cobblemon's PokemonProperties by reflection and spawns it at x 0.5,
     * Y originY and baseZ + 0.5; the caller passes readyTick as originY and then moves the entity
     * to the enemy position.
     */
    private static class_1297 spawnGiantBoss(class_3218 world, String species, int tier, boolean mega, double baseZ,
            int originY, boolean shadow, int players) {
        try {
            Class<?> propsClass = Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonProperties");
            Object props = propsClass.getDeclaredConstructor().newInstance();

            String definitiveId = RaidBossForm.canonicalSpecies(species);
            propsClass.getMethod("setSpecies", String.class).invoke(props, definitiveId);

            String cobblemonForm = RaidBossForm.formName(species, mega);
            Set<String> aspects = new HashSet<>(RaidBossForm.aspects(species, mega));
            if (shadow)
                aspects.add("shadow");
            // Form and aspects are set on the properties only when a form name exists; non-empty
            // aspects, including shadow, are forced on the entity later in either case.
            if (!cobblemonForm.isBlank()) {
                propsClass.getMethod("setForm", String.class).invoke(props, cobblemonForm);
                propsClass.getMethod("setAspects", Set.class).invoke(props, aspects);
            }
            // Level comes from RaidBalance using tier, mega flag and the online participant count.
            int level = RaidBalance.level(tier, mega, players);
            propsClass.getMethod("setLevel", Integer.class).invoke(props, level);

            // Mega bosses get scale 2.4, tier 5 and above 2.0, every other tier 1.7.
            float scale = mega ? 2.4f : (tier >= 5 ? 2.0f : 1.7f);
            propsClass.getMethod("setScaleModifier", Float.class).invoke(props, scale);

            Method createMethod = propsClass.getMethod("createEntity", class_1937.class);
            class_1297 entity = (class_1297) createMethod.invoke(props, world);
            if (entity == null)
                return null;

            entity.method_5814(0.5, originY, baseZ + 0.5);
            entity.method_36456(-90f);
            entity.method_5847(-90f);
            entity.method_5636(-90f);
            entity.method_36457(0f);
            entity.method_18800(0, 0, 0);
            if (entity instanceof class_1308 mob)
                mob.method_5977(true);

            if (entity instanceof PokemonEntity pe && pe.getPokemon() != null) {
                if (!aspects.isEmpty())
                    pe.getPokemon().setForcedAspects(new HashSet<>(aspects));
                pe.getPokemon().updateAspects();
                pe.getPokemon().updateForm();
                // If the boss has no moves, the default moveset is tried first; if it is still
                // empty, learnable moves are taught.
                if (pe.getPokemon().getMoveSet().getMoves().isEmpty()) {
                    try {
                        pe.getPokemon().initializeMovesetFromDefault();
                    } catch (Throwable ignored) {
                    }
                    if (pe.getPokemon().getMoveSet().getMoves().isEmpty())
                        pe.getPokemon().teachLearnableMoves(false);
                }
                pe.getPokemon().heal();
                try {
                    // Pushes the final aspects into the entity's tracked data; any failure here is
                    // ignored so the spawn still goes ahead.
                    pe.method_5841().method_12778(PokemonEntity.Companion.getASPECTS(), pe.getPokemon().getAspects());
                } catch (Throwable ignored) {
                }
            }

            world.method_8649(entity);
            return entity;
        } catch (Throwable e) {
            RenmeRix.LOGGER.warn("No se pudo spawnear el jefe de incursión con Cobblemon: {}", e.getMessage());
            return null;
        }
    }
}

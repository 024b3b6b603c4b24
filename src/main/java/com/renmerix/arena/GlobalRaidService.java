/*
 * Runs cooperative gym raids: each session sums every participant's clone health into one shared
 * boss bar and ends when all remaining participants have resolved their battles. Sessions live in
 * a static map keyed by raid id. serverTick drives them every 10 ticks: it handles grace periods
 * for players who leave, turns clone health loss into shared damage, and starts the shrink phase.
 * tickWeakeningBosses then animates the boss and calls finishRaid, which pays out rewards and
 * tries to open a catch phase for each player. Rewards that cannot start right away go into a
 * pending map that is saved to a JSON file and retried every 100 ticks.
 */
package com.renmerix.arena;

import com.renmerix.catalog.OdysseyItems;
import com.renmerix.cobblemon.CobblemonMaxBattleHelper;
import com.renmerix.compat.BattlePassRaidBridge;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.EconomyConfig;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.events.LoreEventService;
import com.renmerix.events.RayquazaLegacyService;
import com.renmerix.gym.OdysseyGymBlockEntity;
import com.renmerix.powerspot.MaxBattleArenaManager;
import com.renmerix.research.ResearchService;
import com.renmerix.shop.CoinEarnings;
import com.renmerix.shop.ShopService;
import com.renmerix.team.TeamId;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1259;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public class GlobalRaidService {

    /**
     * Open sessions keyed by raid id. finishRaid, battleEnded and the removal methods delete
     * entries; resetRuntime and loadPending clear the whole map.
     */
    private static final Map<String, RaidSession> ACTIVE_RAIDS = new ConcurrentHashMap<>();
    /**
     * Catch or rescue rewards waiting for a free zone, one per player UUID. This map is mirrored
     * to disk by savePending after every change.
     */
    private static final Map<UUID, Reward> PENDING_CATCH = new ConcurrentHashMap<>();

    public static RaidSession getOrCreateRaid(String raidId, String species, int tier) {
        // The pool starts at zero because addPlayerToRaid adds each clone's max health as players
        // join. For example, clones of 300 and 250 give a pool of 550.
        return ACTIVE_RAIDS.computeIfAbsent(raidId, k -> {
            int baseHP = 0; // Se sumará á medida que los jugadores entren
            return new RaidSession(raidId, species, tier, baseHP);
        });
    }

    /**
     * A disconnected participant still counts here until their grace deadline passes. Unlike
     * getRaidForPlayer, this check honours the grace deadline.
     */
    public static boolean isPlayerInAnyRaid(UUID playerId) {
        long now = System.currentTimeMillis();
        for (RaidSession session : ACTIVE_RAIDS.values()) {
            if (!session.completed && session.participants.contains(playerId)) {
                Long deadline = session.graceDeadlineMap.get(playerId);
                if (deadline == null || RaidGraceRules.isWithinGrace(now, deadline)) return true;
            }
        }
        return false;
    }

    /**
     * Returns the first open session that lists the player. The grace deadline is ignored, so a
     * player whose grace has expired but who has not yet been removed is still found.
     */
    public static RaidSession getRaidForPlayer(UUID playerId) {
        for (RaidSession session : ACTIVE_RAIDS.values()) {
            if (!session.completed && session.participants.contains(playerId)) {
                return session;
            }
        }
        return null;
    }

    public static void discardEmpty(RaidSession session) {
        if (session.participants.isEmpty()) {
            // The two-argument remove deletes the entry only while it still maps to this session,
            // so a newer session reusing the id survives.
            ACTIVE_RAIDS.remove(session.raidId, session);
        }
    }

    public static boolean hasActiveGym(OdysseyGymBlockEntity gym) {
        return ACTIVE_RAIDS.values().stream().anyMatch(r -> !r.completed && r.originGym == gym);
    }

    public static void battleEnded(class_3222 player, UUID battleId, boolean won) {
        RaidSession raid = getRaidForPlayer(player.method_5667());
        // Returns early while the boss is shrinking, when the outcome gate rejects this battle, or
        // when the player is already resolved. Because resolved.add returns false on a repeat,
        // each player's result is applied at most once.
        if (raid == null || raid.shrinking || !raid.outcomes.accept(player.method_5667(), battleId) || !raid.resolved.add(player.method_5667())) return;
        // A loss removes the player and sends them back. A win only marks them resolved, and they
        // wait for the others.
        if (!won) {
            removeParticipant(player);
            MaxBattleArenaManager.returnPlayer(player);
            player.method_43496(class_2561.method_43470("§eLa incursión terminó para ti. Has regresado al gimnasio."));
        }
        // Example: A, B and C join, and C loses. C is removed, so participants become {A, B}, and
        // the shrink starts once both A and B are resolved.
        if (raid.participants.isEmpty()) {
            raid.completed = true; raid.bossBar.method_14094(); ACTIVE_RAIDS.remove(raid.raidId);
        } else if (raid.resolved.containsAll(raid.participants)) {
            raid.currentGlobalHp = 0; raid.shrinking = true; raid.bossBar.method_5408(0.0F);
        }
    }

    public static boolean adminWinCurrentRaid(class_3222 player) {
        // Only works for a player standing in the raid world who has already started a battle. A
        // second call during the shrink just reports success.
        if (player == null || !MaxBattleArenaManager.isPlayerInRaidWorld(player)) return false;
        RaidSession raid = getRaidForPlayer(player.method_5667());
        if (raid == null || !raid.started.contains(player.method_5667())) return false;
        if (raid.shrinking) return true;
        // Resolves every participant at once and restarts the shrink count from zero, so
        // tickWeakeningBosses runs the full animation and then finishRaid.
        raid.currentGlobalHp = 0; raid.resolved.addAll(raid.participants); raid.shrinking = true; raid.shrinkTicks = 0; raid.bossBar.method_5408(0.0F); raid.bossBar.method_5413(class_2561.method_43470("§a§l¡INCURSIÓN DERROTADA!"));
        // The loop runs over a copy, so changes to participants made while battles close cannot
        // disturb it.
        for (UUID id : new HashSet<>(raid.participants)) {
            class_3222 p = player.method_5682().method_3760().method_14602(id);
            if (p != null) CobblemonMaxBattleHelper.closePlayerBattle(p);
        }
        return true;
    }

    /**
     * The lobby cleanup runs even when the player is in no raid, so leftover lobby state is
     * released anyway.
     */
    public static void removeParticipant(class_3222 player) {
        RaidSession raid = getRaidForPlayer(player.method_5667());
        GymRaidLobbyManager.cancelPending(player);
        GymRaidLobbyManager.releasePlayer(player.method_5667());
        if (raid == null) return;
        UUID id = player.method_5667();
        // The id has to leave every per-player collection. A stale entry in resolved or started
        // would skew the all-resolved test and the grace loops in serverTick.
        raid.graceDeadlineMap.remove(id); raid.outcomes.remove(id); raid.participants.remove(id); raid.started.remove(id); raid.resolved.remove(id); raid.bossBar.method_14089(player);
        UUID cloneId = raid.playerToCloneMap.remove(id);
        if (cloneId != null) {
            raid.cloneLastHp.remove(cloneId);
            // Searches each world for the player's clone and despawns the first match.
            for (class_3218 world : player.method_5682().method_3738()) {
                class_1297 entity = world.method_14190(cloneId);
                if (entity != null) { entity.method_31472(); break; }
            }
        }
        // The session closes only when no participants and no grace deadlines remain. Otherwise,
        // if everyone still present has resolved, the shrink starts.
        if (raid.participants.isEmpty() && raid.graceDeadlineMap.isEmpty()) {
            raid.completed = true; raid.bossBar.method_14094(); ACTIVE_RAIDS.remove(raid.raidId, raid);
        } else if (!raid.participants.isEmpty() && raid.resolved.containsAll(raid.participants)) {
            raid.shrinking = true; raid.currentGlobalHp = 0;
        }
    }

    /**
     * Variant of removeParticipant for players who are offline. It does no boss bar or
     * pending-lobby cleanup, and it despawns the clone only when a server is given.
     */
    public static void removeParticipantById(MinecraftServer server, RaidSession raid, UUID id) {
        if (raid == null || id == null) return;
        GymRaidLobbyManager.releasePlayer(id);
        raid.graceDeadlineMap.remove(id); raid.outcomes.remove(id); raid.participants.remove(id); raid.started.remove(id); raid.resolved.remove(id);
        UUID cloneId = raid.playerToCloneMap.remove(id);
        if (cloneId != null && server != null) {
            raid.cloneLastHp.remove(cloneId);
            for (class_3218 world : server.method_3738()) {
                class_1297 entity = world.method_14190(cloneId);
                if (entity != null) { entity.method_31472(); break; }
            }
        }
        if (raid.participants.isEmpty() && raid.graceDeadlineMap.isEmpty()) {
            raid.completed = true; raid.bossBar.method_14094(); ACTIVE_RAIDS.remove(raid.raidId, raid);
        } else if (!raid.participants.isEmpty() && raid.resolved.containsAll(raid.participants)) {
            raid.shrinking = true; raid.currentGlobalHp = 0;
        }
    }

    /**
     * Drops every open session and the lobby state. loadPending calls this when the saved data is
     * read back.
     */
    public static void resetRuntime() {
        ACTIVE_RAIDS.clear();
        GymRaidLobbyManager.clearRuntime();
    }

    // Gestiona la reconexión de un jugador
    public static void reconnectPlayer(class_3222 player) {
        RaidSession session = getRaidForPlayer(player.method_5667());
        if (session != null) {
            // Puts the player back on the bar and clears their grace deadline, so serverTick no
            // longer counts down toward removing them.
            session.bossBar.method_14088(player);
            session.graceDeadlineMap.remove(player.method_5667());
        }
    }

    // Gestiona la desconexión de un jugador
    public static void onPlayerDisconnect(class_3222 player) {
        RaidSession session = getRaidForPlayer(player.method_5667());
        if (session != null) {
            session.bossBar.method_14089(player);
            RaidGraceRules.registerGrace(player.method_5667(), session.graceDeadlineMap, System.currentTimeMillis());
        }
    }

    public static void addPlayerToRaid(class_3222 player, RaidSession session, PokemonEntity clone) {
        // Repeated calls do not duplicate the participant. However, the clone mapping is
        // overwritten and the health below is added again on each call.
        if (!session.participants.contains(player.method_5667())) {
            session.participants.add(player.method_5667());
        }
        session.bossBar.method_14088(player);
        session.playerToCloneMap.put(player.method_5667(), clone.method_5667());
        if (clone.getPokemon() != null) {
            int baseHpPerPlayer = clone.getPokemon().getMaxHealth();
            // Incrementamos la vida global por cada miembro
            session.cloneLastHp.put(clone.method_5667(), baseHpPerPlayer);
            session.maxGlobalHp += baseHpPerPlayer;
            session.currentGlobalHp += baseHpPerPlayer;
        }
    }

    public static void queueLoreReward(class_3222 player, String species) {
        // A plain put, so this replaces any reward already pending for the player.
        PENDING_CATCH.put(player.method_5667(), new Reward(species, false, false, false));
        savePending(player.method_5682());
        player.method_43496(class_2561.method_43470("Encuentro especial desbloqueado. Preparando tu recompensa Lost Lore."));
    }

    public static boolean queueShadowReward(class_3222 player, String species) {
        Reward reward = new Reward(species, false, true, MaxBattleArenaManager.rollShadowShinyReward());
        // putIfAbsent refuses to queue when the player already has a pending reward, and the
        // method then returns false without saving.
        if (PENDING_CATCH.putIfAbsent(player.method_5667(), reward) != null) return false;
        savePending(player.method_5682());
        player.method_43496(class_2561.method_43470("Pokémon oscuro liberado. Preparando el rescate personal."));
        return true;
    }
    public static boolean hasPendingReward(UUID playerId) { return PENDING_CATCH.containsKey(playerId); }

    public static void loadPending(MinecraftServer server) {
        PENDING_CATCH.clear();
        // Loading also wipes the live raid sessions, so no session survives a reload of the saved
        // rewards.
        resetRuntime();
        Path path = server.method_27050(class_5218.field_24188).resolve("odyssey_pending_raid_captures.json");
        if (Files.isRegularFile(path)) {
            try (BufferedReader reader = Files.newBufferedReader(path)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                // Each entry may be a bare species string, which becomes a reward with all three
                // flags false, or a full Reward object. A parse error is logged and keeps whatever
                // entries were read before it.
                for (var entry : json.entrySet()) PENDING_CATCH.put(UUID.fromString(entry.getKey()), entry.getValue().isJsonPrimitive() ? new Reward(entry.getValue().getAsString(), false, false, false) : new Gson().fromJson(entry.getValue(), Reward.class));
            } catch (Exception e) { RenmeRix.LOGGER.error("No se pudieron cargar capturas pendientes", e); }
        }
    }

    public static void savePending(MinecraftServer server) {
        Path path = server.method_27050(class_5218.field_24188).resolve("odyssey_pending_raid_captures.json");
        // The JSON is written to a .tmp sibling and then moved over the real file, so the target
        // is replaced only after the full text has been written.
        try { JsonObject json = new JsonObject(); PENDING_CATCH.forEach((id, name) -> json.add(id.toString(), new Gson().toJsonTree(name))); Path tmp = path.resolveSibling(path.getFileName() + ".tmp"); Files.writeString(tmp, json.toString()); Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) { RenmeRix.LOGGER.error("No se pudieron guardar capturas pendientes", e); }
    }

    public static void serverTick(MinecraftServer server) {
        tickWeakeningBosses(server);
        // Every 100 ticks, the server retries each pending reward for players who are online. The
        // two-argument remove keeps a reward that was replaced while its catch phase was starting.
        if (server.method_3780() % 100 == 0) for (var entry : PENDING_CATCH.entrySet()) {
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player != null && MaxBattleArenaManager.startGymRaidCatchPhase(player, entry.getValue().species(), entry.getValue().mega(), entry.getValue().shadow(), entry.getValue().shadowShiny())) { PENDING_CATCH.remove(entry.getKey(), entry.getValue()); savePending(server); }
        }
        // 2. Lógica de Vida Global y Victoria
        // Se ejecuta cada 10 ticks
        if (server.method_3780() % 10 != 0) return;

        long now = System.currentTimeMillis();
        
        for (RaidSession raid : ACTIVE_RAIDS.values()) {
            if (raid.completed) continue;
            
            // A. Gestión de Gracia General (Si alguien sale del mundo de incursión, se registra gracia)
            for (UUID participantId : new ArrayList<>(raid.participants)) {
                class_3222 player = server.method_3760().method_14602(participantId);
                boolean activeInRaid = player != null && MaxBattleArenaManager.isPlayerInRaidWorld(player);
                
                // Being offline and being outside the raid world are treated the same: both start
                // a grace deadline, and the player is removed once it expires.
                if (!activeInRaid) {
                    RaidGraceRules.registerGrace(participantId, raid.graceDeadlineMap, now);
                    if (RaidGraceRules.isGraceExpired(participantId, raid.graceDeadlineMap, now)) {
                        raid.graceDeadlineMap.remove(participantId);
                        if (player != null) removeParticipant(player);
                        else removeParticipantById(server, raid, participantId);
                    }
                } else if (!raid.started.contains(participantId) || raid.resolved.contains(participantId)) {
                    raid.graceDeadlineMap.remove(participantId);
                }
            }
            if (raid.completed) continue;

            // B. Gracia de Batalla (Si empezó batalla y sale sin terminarla)
            if (!raid.shrinking) {
                for (UUID startedId : new ArrayList<>(raid.started)) {
                    if (raid.resolved.contains(startedId)) continue;
                    class_3222 sp = server.method_3760().method_14602(startedId);
                    // A battle is detected either through the helper or through the Cobblemon
                    // battle registry. Either one is enough to clear the player's grace.
                    boolean activeBattle = sp != null && (CobblemonMaxBattleHelper.isPlayerInBattle(sp) || BattleRegistry.getBattleByParticipatingPlayer(sp) != null);

                    if (activeBattle) {
                        raid.missingBattleChecks.remove(startedId);
                        raid.graceDeadlineMap.remove(startedId);
                        continue;
                    }

                    RaidGraceRules.registerGrace(startedId, raid.graceDeadlineMap, now);
                    if (RaidGraceRules.isGraceExpired(startedId, raid.graceDeadlineMap, now)) {
                        raid.graceDeadlineMap.remove(startedId);
                        raid.missingBattleChecks.remove(startedId);
                        if (sp != null) {
                            removeParticipant(sp);
                            MaxBattleArenaManager.returnPlayer(sp);
                            sp.method_43496(class_2561.method_43470("§eEl tiempo de gracia de 60 s expiró. Has regresado al gimnasio sin conceder victoria."));
                        } else removeParticipantById(server, raid, startedId);
                    }
                }
            }

            // C. Cálculo de Vida Total y Barra de Boss
            if (!raid.completed && !raid.shrinking) {
                boolean hasDamaged = false;
                
                // The loop only reads HP from clones of started players who are in the raid world.
                // Players outside the raid world are removed from the bar but keep their clone
                // mapping.
                for (Map.Entry<UUID, UUID> entry : raid.playerToCloneMap.entrySet()) {
                    class_3222 player = server.method_3760().method_14602(entry.getKey());
                    if (player == null || !raid.started.contains(player.method_5667())) continue;

                    if (!MaxBattleArenaManager.isPlayerInRaidWorld(player)) {
                        raid.bossBar.method_14089(player);
                        continue;
                    }
                    
                    // The HP stays at -1 when the clone is missing, the helper returns nothing,
                    // the reported max is zero, or any exception is thrown. In each case this
                    // clone is skipped for the tick.
                    int currentHp = -1;
                    try {
                        class_1297 entity = player.method_51469().method_14190(entry.getValue());
                        if (entity == null || !entity.method_5805()) continue;
                        int[] hpStats = CobblemonMaxBattleHelper.getBossHp(entity);
                        if (hpStats != null && hpStats[1] > 0) currentHp = hpStats[0];
                    } catch (Exception ignored) {}

                    if (currentHp >= 0) {
                        int lastHp = raid.cloneLastHp.getOrDefault(entry.getValue(), currentHp);
                        // Only drops in HP count as damage, but the new value is stored either
                        // way. A clone that heals therefore sets a higher baseline without
                        // refunding the pool.
                        if (currentHp < lastHp) {
                            int damageDone = lastHp - currentHp;
                            try {
                                TeamId team = RenmeRix.teams().currentTeam(server, player.method_5667());
                                // Valor damage is multiplied by 1.25 and truncated toward zero.
                                // For example, 40 lost HP becomes 50, and 7 becomes 8 because 8.75
                                // is cut down.
                                if (team == TeamId.VALOR) damageDone = (int)(damageDone * 1.25);
                            } catch (Exception ignored) {}

                            raid.currentGlobalHp -= damageDone;
                            hasDamaged = true;
                        }
                        raid.cloneLastHp.put(entry.getValue(), currentHp);
                    }
                }
                
                if (hasDamaged) {
                    // The ratio is clamped to the range 0 to 1. Using max(1, ...) avoids dividing
                    // by zero when no clone has added health yet. For example, 275 of 550 gives
                    // 0.5.
                    float progress = Math.max(0.0F, Math.min(1.0F, (float)raid.currentGlobalHp / (float)Math.max(1, raid.maxGlobalHp)));
                    raid.bossBar.method_5408(progress);
                }
                // This is the same all-resolved check used elsewhere. It catches the case where
                // the last results arrived through paths that did not start the shrink.
                if (!raid.participants.isEmpty() && raid.resolved.containsAll(raid.participants)) {
                    raid.shrinking = true; raid.bossBar.method_5408(0.0F); raid.bossBar.method_5413(class_2561.method_43470("§a§l¡INCURSIÓN DERROTADA!"));
                }
            }
        }
    }

    // Efecto de Reducción
    private static void tickWeakeningBosses(MinecraftServer server) {
        // The loop runs over a copy of the sessions, because finishRaid removes its session from
        // ACTIVE_RAIDS.
        for (RaidSession raid : new ArrayList<>(ACTIVE_RAIDS.values())) {
            if (raid.completed || !raid.shrinking) continue;
            raid.shrinkTicks++;
            float start = raid.megaReward ? 2.4F : (raid.tier >= 5 ? 2.0F : 1.7F);
            float end = raid.megaReward ? 1.35F : 1.25F;
            // The scale moves linearly from start to end over 50 ticks and then stays at end. For
            // a tier 5 boss without a mega reward, at tick 25 it is 2.0 + (1.25 − 2.0) × 0.5 =
            // 1.625.
            float scale = start + (end - start) * Math.min(1.0F, raid.shrinkTicks / 50.0F);
            for (UUID id : raid.participants) {
                class_3222 player = server.method_3760().method_14602(id);
                if (player == null) continue;
                try {
                    // The clone is looked up in the player's current world, and each participant's
                    // own clone is rescaled. Any failure is ignored for that player.
                    Object boss = player.method_51469().method_14190(raid.playerToCloneMap.get(id));
                    if (boss instanceof PokemonEntity pe && pe.getPokemon() != null) {
                        pe.method_5977(true); pe.method_5875(true); pe.method_18800(0, 0, 0);
                        pe.getPokemon().setScaleModifier(scale);
                    }
                } catch (Exception ignored) {}
            }
            // At tick 50 the scale reaches its end value, and each online participant gets the
            // weakened message and particles.
            if (raid.shrinkTicks == 50) for (UUID id : raid.participants) {
                var player = server.method_3760().method_14602(id);
                if (player != null) { player.method_43496(class_2561.method_43470("§e¡" + raid.bossSpecies + " debilitado!"));
                player.method_51469().method_14199(class_2398.field_11209, player.method_23317(), player.method_23318() + 1.2, player.method_23321(), 12, 0.6, 0.7, 0.6, 0.04);}
            }
            // The hold counter starts at tick 50, reaching 1 there, so it reaches 20 at
            // shrinkTicks 69. Setting completed first keeps serverTick away from this session.
            if (raid.shrinkTicks >= 50 && ++raid.weakenedHoldTicks >= 20) { raid.shrinking = false; raid.completed = true; finishRaid(server, raid); }
        }
    }

    // Finalizar y destruir sesión
    private static void finishRaid(MinecraftServer server, RaidSession raid) {
        // The gym is read back from its world at its own position, so a victory is recorded only
        // if a gym still exists there.
        if (raid.originGym != null && raid.originGym.method_10997() instanceof class_3218 level && level.method_8321(raid.originGym.method_11016()) instanceof OdysseyGymBlockEntity gym) {
            // Only participants who are online and in the raid world count as winners for the gym.
            List<UUID> winners = raid.participants.stream().filter(id -> { var p = server.method_3760().method_14602(id); return p != null && MaxBattleArenaManager.isPlayerInRaidWorld(p); }).toList();
            gym.recordRaidVictory(raid.originRaidEventId, winners);
            if (raid.shadowReward || gym.isRocketOccupied() || gym.isShadowRaid()) gym.endRaid();
        }
        // Every participant is released from the lobby, but only online players receive rewards,
        // coins and a catch phase.
        for (UUID id : new HashSet<>(raid.participants)) {
            GymRaidLobbyManager.releasePlayer(id);
            var p = server.method_3760().method_14602(id);
            if (p != null) {
                ResearchService.record(server,id,"raid_win");
                BattlePassRaidBridge.successfulRaid(p);
                RayquazaLegacyService.onRaidVictory(server, p.method_5667(), raid.bossSpecies, raid.originRaidEventId);
                LoreEventService.victory(server, p.method_5667(), raid.bossSpecies, raid.originRaidEventId);
                RayquazaLegacyService.onArmoredMewtwoVictory(server, p.method_5667(), raid.bossSpecies, raid.originRaidEventId);
                EconomyConfig economy=ShopService.economy();
                // Coins are granted through a daily claim keyed by the UTC day. The tier sets the
                // base amount, and the configured daily cap limits it. The amount returned from
                // CoinEarnings is announced only when it is above zero.
                int coins=OdysseySavedData.get(server).claimDailyCoins(id,"raid",economy.raidCoins(raid.tier),economy.raidDailyCap(),LocalDate.now(ZoneOffset.UTC).toEpochDay());
                coins=CoinEarnings.earn(server,id,coins);if(coins>0)p.method_43496(class_2561.method_43470("§eIncursión: +"+coins+" Pokémonedas."));
                p.method_43496(class_2561.method_43470(raid.shadowReward ? "§e¡Pokémon oscuro debilitado! Puedes continuar al rescate." : "§e¡El Jefe de Incursión ha sido debilitado! Puedes decidir si quieres capturarlo."));
                p.method_37908().method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), class_3417.field_15195, class_3419.field_15248, 1.0F, 1.0F);
                try {
                    Object boss = p.method_51469().method_14190(raid.playerToCloneMap.get(id));
                    if (boss instanceof PokemonEntity pe) pe.method_31472();
                    raid.playerToCloneMap.remove(id);
                    p.method_31548().method_7398(new class_1799(class_1802.field_8463, 2));
                    if (raid.shadowReward) p.method_31548().method_7398(new class_1799(OdysseyItems.MYSTERY_COMPONENT, 1));
                    boolean shadowShiny = raid.shadowReward && MaxBattleArenaManager.rollShadowShinyReward();
                    // The arena keeps no one outside a raid: the player goes back first, so the reward
                    // session started next waits for the choice instead of closing with the return.
                    MaxBattleArenaManager.returnPlayer(p);
                    // If the zone is busy, the reward is queued with a plain put, replacing any
                    // earlier pending reward, and serverTick retries it later.
                    if (!MaxBattleArenaManager.startGymRaidCatchPhase(p, raid.bossSpecies, raid.megaReward, raid.shadowReward, shadowShiny)) {
                        p.method_43496(class_2561.method_43470(raid.shadowReward ? "§eLa zona de rescate está ocupada; tu recompensa queda pendiente." : "§eLa zona de captura está ocupada; tu recompensa queda pendiente."));
                        PENDING_CATCH.put(p.method_5667(), new Reward(raid.bossSpecies, raid.megaReward, raid.shadowReward, shadowShiny));
                        savePending(server);
                    }
                    raid.bossBar.method_14089(p);
                } catch (Exception e) {}
            }
        }
        // The session is removed by id only. The completed flag was already set by
        // tickWeakeningBosses.
        ACTIVE_RAIDS.remove(raid.raidId);
    }

    /**
     * Shared state for one raid. Fields are public and changed directly by the static methods
     * above, mostly from the server tick.
     */
    public static class RaidSession {
        public String raidId; 
        public final BattleOutcomeGate outcomes=new BattleOutcomeGate();
        public String bossSpecies; 
        public int tier;
        public int maxGlobalHp; 
        public int currentGlobalHp;
        public class_3213 bossBar; 
        /**
         * Current members in join order. The all-resolved checks compare this list against
         * resolved.
         */
        public List<UUID> participants = new ArrayList<>();
        public Map<UUID, UUID> playerToCloneMap = new ConcurrentHashMap<>();
        /**
         * Last-seen HP keyed by clone UUID, not by player. serverTick uses it to turn HP drops
         * into damage.
         */
        public Map<UUID, Integer> cloneLastHp = new ConcurrentHashMap<>();
        public boolean completed = false;
        public boolean megaReward, shadowReward;
        /**
         * Players who have begun a battle. Only these have their clone HP read, and only these get
         * battle grace in step B.
         */
        public Set<UUID> started = new HashSet<>(); 
        public Map<UUID, Integer> missingBattleChecks = new HashMap<>(); 
        /**
         * Grace deadlines per player, shared by the disconnect, world-exit and missing-battle
         * checks. A session with entries here stays open even when it has no participants.
         */
        public Map<UUID, Long> graceDeadlineMap = new ConcurrentHashMap<>();
        /**
         * Players whose battle result has been applied, filled by battleEnded or
         * adminWinCurrentRaid.
         */
        public Set<UUID> resolved = new HashSet<>();
        /**
         * While shrinking is set, shrinkTicks drives the scale over 50 ticks, and
         * weakenedHoldTicks then counts the hold before finishRaid runs.
         */
        public OdysseyGymBlockEntity originGym; public UUID originRaidEventId; public boolean shrinking = false; public int shrinkTicks = 0; public int weakenedHoldTicks = 0;

        /**
         * The base HP given here is the starting value for both the max and the current pool. The
         * species name is upper-cased in the bar title.
         */
        public RaidSession(String id, String species, int tier, int baseHp) {
            this.raidId = id; this.bossSpecies = species; this.tier = tier;
            this.maxGlobalHp = baseHp; this.currentGlobalHp = baseHp;
            this.bossBar = new class_3213(
                class_2561.method_43470("§lJefe de Incursión: " + species.toUpperCase() + " §8(Tier " + tier + ")"),
                class_1259.class_1260.field_5784, class_1259.class_1261.field_5791
            );
        }
    }

    /**
     * The record is serialized to and read from the pending-captures JSON by Gson, so its field
     * names are the JSON keys.
     */
    private record Reward(String species, boolean mega, boolean shadow, boolean shadowShiny) {}
}

/*
 * Runs a five-stage trainer gauntlet for each player who enters, with each run pasted into its own
 * Z slot of the Forest Lab arena dimension. enter pastes the arena, moves the player to the first
 * platform and stores a Run keyed by the player's UUID. serverTick watches each waiting run and
 * starts that stage's battle once the player has stood on the platform long enough. advance grants
 * rewards and sets up the next stage, or after the fifth stage ends the run and starts a capture
 * phase; fail and onPlayerDisconnect end a run early and clear its NPCs. Run holds the per-player
 * state these methods read and flip, chiefly battleActive and waitingForArrival.
 */
package com.renmerix.rocket;

import com.renmerix.arena.OdysseyDimensions;
import com.renmerix.arena.RaidArenaManager;
import com.renmerix.catalog.OdysseyItems;
import com.renmerix.core.RenmeRix;
import com.renmerix.elitefour.EliteFourOdysseyProgress;
import com.renmerix.powerspot.MaxBattleArenaManager;
import com.renmerix.shop.CoinEarnings;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3738;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Forest Lab Odyssey: dungeon de 5 retos contra el Team GO Rocket, con Giovanni
 * como jefe final. Cada reto tiene su propia plataforma en la arena del Elite Four.
 */
public final class ForestLabOdysseyService {
    private static final int BASE_Z = 1_400_000;
    /**
     * Distance in blocks between the Z slots handed out by freeBaseZ; isInsideOwnRun and
     * clearRunNpcs reach only 64 blocks either side of a slot, so neighbouring slots lie outside
     * each other's area.
     */
    private static final int SPACING = 2048;

    /**
     * Active runs keyed by player UUID; an entry lives from enter until advance finishes the last
     * stage, fail or onPlayerDisconnect removes it, or a later enter replaces a run the player has
     * left.
     */
    private static final Map<UUID, Run> RUNS = new ConcurrentHashMap<>();
    /**
     * Players whose next fail call is swallowed; filled by adminWinStage just before it ends the
     * battle itself, and emptied either by that fail call or by a task scheduled 40 server ticks
     * later, so a stale entry cannot cancel a later real defeat.
     */
    private static final Set<UUID> IGNORE_NEXT_FAIL = ConcurrentHashMap.newKeySet();

    /**
     * Layout of one stage on the X/Y plane: where the player stands, where each side's Pokémon go
     * during battle and where the trainer stands; every Z comes from the run's baseZ plus 0.5, and
     * a partner stands 2 blocks further along Z.
     */
    public record StageInfo(
        String npcClass, String displayName,
        double playerStandX, double playerStandY,
        double playerPokemonX, double playerPokemonY,
        double trainerPokemonX, double trainerPokemonY,
        double trainerStandX, double trainerStandY,
        boolean hasPartner, String partnerClass, String partnerName
    ) {}

    // Coordenadas de cada nivel, con Z = baseZ + 0.5
    private static final StageInfo[] STAGES = new StageInfo[] {
        // Nivel 1 — Plataforma de Hielo — Proton
        new StageInfo("rocket_proton", "Ejecutivo Proton",
            -113.5, 122.0,   -103.5, 122.0,   -97.5, 122.0,   -92.5, 122.0, false, null, null),
        // Nivel 2 — Petrel
        new StageInfo("rocket_petrel", "Ejecutivo Petrel",
            -66.5, 132.0,   -56.5, 132.0,   -50.5, 132.0,   -45.5, 132.0, false, null, null),
        // Nivel 3 — Jessie + James
        new StageInfo("rocket_jessie", "Jessie",
            -19.5, 142.0,   -9.5, 142.0,   -3.5, 142.0,   1.5, 142.0, true,
            "rocket_james", "James"),
        // Nivel 4 — Arlo
        new StageInfo("rocket_arlo", "Líder Arlo",
            27.5, 152.0,   37.5, 152.0,   43.5, 152.0,   48.5, 152.0, false, null, null),
        // Nivel 5 — Giovanni
        new StageInfo("rocket_giovanni", "Jefe Giovanni",
            74.5, 162.0,   85.5, 162.0,   95.5, 162.0,   106.5, 162.0, false, null, null)
    };

    private ForestLabOdysseyService() {}

    /**
     * Bloquea la interacción con los NPCs del dungeon: los combates solo se inician
     * desde {@link #startStageBattle}.
     */
    public static void registerInteractionGuard() {
        // Entities carrying the dungeon tag get a non-pass result, which stops further handling of
        // the click; every other entity gets the pass result and is handled normally. Both display
        // trainers and battle trainers carry the tag.
        UseEntityCallback.EVENT.register(
            (player, world, hand, entity, hit) -> entity.method_5752().contains("odyssey_forest_lab_npc")
                ? class_1269.field_5812 : class_1269.field_5811
        );
    }

    /**
     * Starts a new run and returns true, or returns false if the player is null, the arena
     * dimension is not loaded, or the player already stands inside a run of their own. A run whose
     * player has wandered off is discarded here, NPCs included, before a new slot is chosen.
     */
    public static boolean enter(class_3222 player) {
        if (player == null) return false;
        class_3218 level = player.field_13995.method_3847(OdysseyDimensions.FOREST_LAB_ARENA);
        if (level == null) return false;

        // Si ya tiene una expedición y está dentro de ella, no se reinicia.
        Run existing = RUNS.get(player.method_5667());
        if (existing != null && isInsideOwnRun(player)) {
            player.method_43496(class_2561.method_43470("§eYa tienes una expedición a la Guarida de Giovanni en curso."));
            return false;
        }
        if (existing != null) {
            // Expedición previa abandonada: limpiar su dungeon antes de pegar uno nuevo.
            clearRunNpcs(level, existing);
            RUNS.remove(player.method_5667());
        }

        // The slot is chosen after any stale run has left RUNS, so its Z can be handed out again.
        int baseZ = freeBaseZ();
        RaidArenaManager.pasteArenaAtZ(level, baseZ, "elite_four.litematic", 22);
        // Stored before the teleport below, so the position recorded is the one outside the arena.
        MaxBattleArenaManager.savePlayerReturnPos(player);

        // Teleportar a plataforma nivel 1
        StageInfo stage0 = STAGES[0];
        class_2338 spawnPos = class_2338.method_49637(stage0.playerStandX, stage0.playerStandY, baseZ + 0.5);
        class_2338 trainerPos = class_2338.method_49637(stage0.trainerStandX, stage0.trainerStandY, baseZ + 0.5);
        // Both chunks are loaded before the teleport so safeStandY reads real blocks at the
        // platform instead of an unloaded area.
        level.method_22350(spawnPos);
        level.method_22350(trainerPos);
        // Yaw -90 turns the player towards +X; on every stage the trainer stands at a larger X
        // than the player.
        player.method_14251(level, stage0.playerStandX, safeStandY(level, stage0.playerStandX, stage0.playerStandY, baseZ + 0.5), baseZ + 0.5, -90f, 0f);
        // Puts the trainers of all five stages on their platforms as non-battling display NPCs;
        // the current stage's one is replaced by a battle NPC in startStageBattle.
        spawnWaitingTrainers(level, baseZ, 0);

        // Velocity and fall distance are zeroed so the jump into the arena causes no drift or fall
        // damage on arrival.
        player.method_18800(0, 0, 0);
        player.field_6017 = 0;

        Run run = new Run(baseZ, 0, false, true);
        // serverTick ignores the run until this moment passes, so the 3-second countdown cannot
        // begin during the first 8 seconds while the intro messages are read.
        run.readUntilMillis = System.currentTimeMillis() + 8000L;
        RUNS.put(player.method_5667(), run);
        EliteFourOdysseyProgress.started(player);

        player.method_7346();
        player.method_43496(class_2561.method_43470("§5§lFOREST LAB ODYSSEY"));
        player.method_43496(class_2561.method_43470("§fHas entrado a las instalaciones secretas del Team GO Rocket en Litford."));
        player.method_43496(class_2561.method_43470("§7Derrota a los 5 rivales en orden subiendo por las escaleras. Si pierdes, la expedición termina."));
        player.method_43496(class_2561.method_43470("§bNivel 1/5: Plataforma de Hielo · " + EliteFourOdysseyProgress.title(0)));
        player.method_43496(class_2561.method_43470("§eLos combates empiezan solos cuando te quedas quieto 3 segundos en tu plataforma."));
        player.method_43496(class_2561.method_43470("§eAl ganar, sube por las escaleras al siguiente nivel. Primer rival: " + stage0.displayName + "."));
        player.method_43496(class_2561.method_43470("§7Solo sales si todo tu equipo queda debilitado o si te rindes."));
        player.method_43496(class_2561.method_43470("§7Si quieres cambiar tu equipo, hazlo antes de subir: el combate empieza cuando te quedes quieto en la plataforma de arriba."));

        return true;
    }

    /**
     * Primera franja libre en {@code 4096 + k * SPACING} sin ninguna run activa,
     * base lógica de esta expedición.
     */
    private static int freeBaseZ() {
        Set<Integer> used = new HashSet<>();
        for (Run r : RUNS.values()) used.add(r.baseZ);
        // Example: with runs at 4096 and 6144, k=0 and k=1 are taken and 8192 is returned; a
        // finished run's slot becomes free again.
        for (int k = 0; k < 4096; k++) {
            int candidate = 4096 + k * SPACING;
            if (!used.contains(candidate)) return candidate;
        }
        // Reached only when all 4096 slots are taken; the first slot is then shared with an
        // existing run.
        return 4096;
    }

    /**
     * Treats the current stage as won: returns false unless a battle is marked active, otherwise
     * ends the real battle if one is found and returns the result of the normal advance path.
     */
    public static boolean adminWinStage(class_3222 player) {
        Run run = player == null ? null : RUNS.get(player.method_5667());
        if (run == null) return false;
        // Only a stage in progress can be won this way; a run between stages returns false.
        if (!run.battleActive) return false;
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        run.battleActive = false;
        if (battle != null) {
            // Ending the battle from here would otherwise count as a loss; the marker makes fail
            // return early once, and the scheduled task removes it after 40 server ticks if no
            // fail call used it.
            IGNORE_NEXT_FAIL.add(player.method_5667());
            UUID ignoreId = player.method_5667();
            player.field_13995.method_18858(new class_3738(player.field_13995.method_3780() + 40, () -> IGNORE_NEXT_FAIL.remove(ignoreId)));
            battle.end();
        }
        // advance runs even when no battle was found, so the stage is still counted as won.
        return advance(player);
    }

    public static Run getRun(UUID uuid) {
        return RUNS.get(uuid);
    }

    /** ¿El jugador esta dentro del propio sitio de su expedicion? */
    public static boolean isInsideOwnRun(class_3222 player) {
        // True only in the arena dimension, with a run on record, within 64 blocks of the run's Z
        // line and 150 blocks of X=0, the same box clearRunNpcs clears. Example: with baseZ 6144,
        // z 6180 is inside (35.5 away) and z 6220 is not (75.5 away).
        if (player == null || player.method_37908() == null) return false;
        if (!OdysseyDimensions.FOREST_LAB_ARENA.equals(player.method_37908().method_27983())) return false;
        Run run = RUNS.get(player.method_5667());
        return run != null && Math.abs(player.method_23321() - (run.baseZ + 0.5)) < 64 && Math.abs(player.method_23317()) < 150;
    }

    /**
     * Drives the auto-start countdown: each tick, for every run whose player is online, inside the
     * run, not fighting, waiting for arrival and past the reading window, it counts consecutive
     * ticks on the current platform and starts the battle after 60 of them, about 3 seconds at the
     * standard 20 ticks per second.
     */
    public static void serverTick(MinecraftServer server) {
        if (server == null || RUNS.isEmpty()) return;
        for (Map.Entry<UUID, Run> entry : RUNS.entrySet()) {
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null) continue;
            Run run = entry.getValue();
            if (!isInsideOwnRun(player) || run.battleActive || !run.waitingForArrival || System.currentTimeMillis() < run.readUntilMillis) continue;
            // Keeps an out-of-range stage index from throwing on the array read below.
            if (run.stage < 0 || run.stage >= STAGES.length) continue;
            StageInfo stage = STAGES[run.stage];
            double targetX = stage.playerStandX;
            // Target Y is the first standable height at the platform, the same value used when
            // teleporting there, so the 3-block vertical tolerance is measured against where the
            // player actually lands.
            double targetY = safeStandY(player.method_51469(), stage.playerStandX, stage.playerStandY, run.baseZ + 0.5);
            double targetZ = run.baseZ + 0.5;
            double dx = Math.abs(player.method_23317() - targetX);
            double dy = Math.abs(player.method_23318() - targetY);
            double dz = Math.abs(player.method_23321() - targetZ);
            class_3218 level = player.method_51469();
            class_2338 playerPos = player.method_24515();
            class_2338 trainerPos = class_2338.method_49637(stage.trainerStandX, stage.trainerStandY, targetZ);
            // Para iniciar el combate hay que estar cerca de la plataforma, con los chunks
            // cargados y tocando el suelo.
            if (dx > 8 || dy > 3 || dz > 7 || !level.method_22340(playerPos) || !level.method_22340(trainerPos)) {
                // Leaving the area resets the count, so the 60 ticks must be consecutive.
                run.ticksAtMarker = 0;
                continue;
            }
            // Being in the air, by jumping or falling, also resets the count.
            if (!player.method_24828()) {
                run.ticksAtMarker = 0;
                continue;
            }
            run.ticksAtMarker += 1;
            // The warning is sent once per countdown, on its first tick.
            if (run.ticksAtMarker == 1) {
                player.method_43496(class_2561.method_43470("§eEl combate contra " + stage.displayName + " empieza en 3 segundos..."));
            }
            if (run.ticksAtMarker >= 60) {
                // Cleared before the battle starts so the next tick cannot start a second one;
                // advance sets it again for the next stage.
                run.waitingForArrival = false;
                run.ticksAtMarker = 0;
                startStageBattle(player, run);
            }
        }
    }

    /**
     * Replaces the display NPCs with a battle-ready trainer for run.stage and starts a singles
     * battle against it; any failure, thrown or reported by the battle builder, removes the NPCs
     * it spawned and ends the run through fail.
     */
    private static void startStageBattle(class_3222 player, Run run) {
        if (player == null || run == null || !isInsideOwnRun(player)) return;
        class_3218 level = player.field_13995.method_3847(OdysseyDimensions.FOREST_LAB_ARENA);
        if (level == null) return;
        int stageIdx = run.stage;
        if (stageIdx < 0 || stageIdx >= STAGES.length) return;
        StageInfo stage = STAGES[stageIdx];
        NPCEntity npc = null;
        NPCEntity partner = null;
        // Clearing the whole area and respawning display trainers from the next stage onwards
        // frees the current platform for the battle NPC and leaves beaten stages empty.
        clearRunNpcs(level, run);
        spawnWaitingTrainers(level, run.baseZ, stageIdx + 1);
        try {
            // A missing class is thrown so the catch block below does the cleanup and fails the
            // run.
            NPCClass npcClass = forestLabClass(stage.npcClass);
            if (npcClass == null) throw new IllegalStateException("Falta clase de NPC: " + stage.npcClass);
            npc = new NPCEntity(level);
            npc.setNpc(npcClass);
            npc.initialize(1);
            npc.setForcedResourceIdentifier(class_2960.method_60655("cobble_go_odyssey", stage.npcClass));
            npc.method_5665(class_2561.method_43470(stage.displayName));
            npc.method_5880(true);
            npc.method_5977(true);
            npc.setMovable(false);
            npc.method_5684(true);
            // The tag makes the interaction guard block clicks on this NPC, so the battle starts
            // only from this method.
            npc.method_5780("odyssey_forest_lab_npc");
            npc.method_5971();
            double z = run.baseZ + 0.5;
            // Yaw 90 turns the trainer towards -X, facing the player's platform.
            npc.method_5808(stage.trainerStandX, safeStandY(level, stage.trainerStandX, stage.trainerStandY, z), z, 90f, 0f);
            npc.method_5847(90f);
            npc.field_6283 = 90f;

            // The party must exist before the battle is built; a null party becomes an exception
            // handled by the catch block.
            PersistentRocketService.prepareNpcParty(npc, stage.npcClass, level.method_30349());
            if (npc.getParty() == null) throw new IllegalStateException("Equipo del NPC no disponible");

            // The partner stands 2 blocks along Z from the main trainer; the battle below is built
            // against the main trainer alone, and a missing partner class just skips the partner.
            if (stage.hasPartner && stage.partnerClass != null) {
                NPCClass partnerClass = forestLabClass(stage.partnerClass);
                if (partnerClass != null) {
                    partner = new NPCEntity(level);
                    partner.setNpc(partnerClass);
                    partner.initialize(1);
                    partner.setForcedResourceIdentifier(class_2960.method_60655("cobble_go_odyssey", stage.partnerClass));
                    partner.method_5665(class_2561.method_43470(stage.partnerName != null ? stage.partnerName : "Compañero"));
                    partner.method_5880(true);
                    partner.method_5977(true);
                    partner.setMovable(false);
                    partner.method_5684(true);
                    partner.method_5780("odyssey_forest_lab_npc");
                    partner.method_5971();
                    partner.method_5808(stage.trainerStandX, safeStandY(level, stage.trainerStandX, stage.trainerStandY, z + 2), z + 2, 90f, 0f);
                    partner.method_5847(90f);
                    partner.field_6283 = 90f;
                    level.method_8649(partner);
                }
            }

            // Unlike the partner, a main trainer the world refuses aborts the stage.
            if (!level.method_8649(npc)) throw new IllegalStateException("El mundo rechazó el NPC");
            // La batalla se marca como activa antes de iniciarla.
            run.battleActive = true;
            Object battleStart = BattleBuilder.INSTANCE.pvn(player, npc, null, BattleFormat.Companion.getGEN_9_SINGLES(), false, false);
            // Any result other than a successful start is logged and treated as a lost stage: both
            // NPCs are discarded and the run ends through fail.
            if (!(battleStart instanceof SuccessfulBattleStart)) {
                RenmeRix.LOGGER.warn("Forest Lab: el combate del nivel {} no pudo iniciar: {}", stageIdx + 1, battleStart);
                player.method_43496(class_2561.method_43470("§cNo se pudo iniciar: revisa que tengas Pokémon capaces de combatir."));
                npc.method_31472();
                if (partner != null) partner.method_31472();
                fail(player);
                return;
            }
        } catch (Throwable t) {
            // Catching Throwable means an error in NPC setup or party preparation ends the run
            // instead of leaving the player on the platform with no battle.
            RenmeRix.LOGGER.error("Forest Lab: error al iniciar reto {} ({})", stageIdx + 1, stage.npcClass, t);
            if (npc != null) npc.method_31472();
            if (partner != null) partner.method_31472();
            fail(player);
        }
    }

    /**
     * Moves the player back to their platform and lines up the active Pokémon: the player's side
     * at the stage's playerPokemon spot facing +X, the opponent's at trainerPokemon facing -X.
     * Does nothing if the player has no run or its stage is out of range.
     */
    public static void onBattleStarted(PokemonBattle battle, class_3222 player) {
        if (battle == null || player == null) return;
        Run run = RUNS.get(player.method_5667());
        if (run == null || run.stage < 0 || run.stage >= STAGES.length) return;
        StageInfo stage = STAGES[run.stage];
        class_3218 level = (class_3218) player.method_37908();
        double z = run.baseZ + 0.5;
        player.method_14251(level, stage.playerStandX, safeStandY(level, stage.playerStandX, stage.playerStandY, z), z, -90f, 0f);
        int playerPkmCount = 0;
        for (ActiveBattlePokemon active : battle.getActivePokemon()) {
            if (active == null || active.getBattlePokemon() == null) continue;
            PokemonEntity entity = active.getBattlePokemon().getEntity();
            if (entity == null) continue;
            if (((Object) active.getActor()) instanceof PlayerBattleActor) {
                // Each further player Pokémon goes 2 blocks along Z; in a singles battle the only
                // one lands at z.
                double pZ = z + playerPkmCount * 2.0;
                playerPkmCount++;
                entity.method_48105(level, stage.playerPokemonX, stage.playerPokemonY, pZ, Set.of(), -90f, 0f);
                entity.method_5847(-90f);
                entity.method_5636(-90f);
            } else {
                entity.method_48105(level, stage.trainerPokemonX, stage.trainerPokemonY, z, Set.of(), 90f, 0f);
                entity.method_5847(90f);
                entity.method_5636(90f);
            }
        }
    }

    /**
     * Records the current stage as won, grants its rewards and clears the NPCs, then either
     * prepares the next stage or, after stage 5, ends the run and hands the player to the capture
     * phase. Returns false without a run, otherwise true or the capture phase's result.
     */
    public static boolean advance(class_3222 player) {
        if (player == null) return false;
        Run run = RUNS.get(player.method_5667());
        if (run == null) return false;
        int wonStage = run.stage;
        EliteFourOdysseyProgress.stageWon(player, wonStage);

        // Recompensas por reto
        grantStageRewards(player, wonStage);

        class_3218 level = player.field_13995.method_3847(OdysseyDimensions.FOREST_LAB_ARENA);
        // With a null level clearRunNpcs does nothing and only the run state moves on.
        clearRunNpcs(level, run);
        int nextStage = wonStage + 1;

        // ¿Era el último reto (Giovanni)? → capturar legendario
        if (nextStage >= STAGES.length) {
            // Removed first, so isInsideOwnRun is false for this player from here on.
            RUNS.remove(player.method_5667());
            // One radar item is taken from the inventory on completion; if none is held, nothing
            // is taken.
            consumeSuperRadar(player);
            EliteFourOdysseyProgress.completed(player);
            player.method_43496(class_2561.method_43470("§6§l¡HAS SUPERADO FOREST LAB ODYSSEY!"));

            // Legendario configurable
            RocketConfig rocketConfig = RenmeRix.configService().config().rocket;
            // A null or blank configured species falls back to zekrom.
            String reward = rocketConfig.forestLabRewardSpecies != null && !rocketConfig.forestLabRewardSpecies.isBlank()
                ? rocketConfig.forestLabRewardSpecies : "zekrom";
            boolean shadow = rocketConfig.forestLabRewardShadow;
            player.method_43496(class_2561.method_43470("§fHas derrotado al Jefe Giovanni. " + (shadow ? "El legendario oscuro" : "El legendario") + " te espera en la zona de captura."));
            // The arena keeps no one without a run: the player goes back first, so the reward
            // session started next waits for the choice instead of closing with the return.
            MaxBattleArenaManager.returnPlayer(player);
            // rollShadowShinyReward is called only when the shadow option is on, because the &&
            // stops at a false left side.
            return MaxBattleArenaManager.startGymRaidCatchPhase(player, reward, false, shadow, shadow && MaxBattleArenaManager.rollShadowShinyReward());
        }

        // Preparar el siguiente nivel
        run.stage = nextStage;
        // clearRunNpcs removed every NPC, so display trainers are put back from the new stage
        // onwards.
        spawnWaitingTrainers(level, run.baseZ, nextStage);
        // These three resets rearm serverTick's countdown for the new platform; readUntilMillis is
        // left as is, so no further reading delay applies.
        run.battleActive = false;
        run.waitingForArrival = true;
        run.ticksAtMarker = 0;
        player.method_43496(class_2561.method_43470("§a§l¡NIVEL " + (wonStage + 1) + " COMPLETADO!"));
        player.method_43496(class_2561.method_43470("§eSube por las escaleras hacia el siguiente nivel: §bNivel " + (nextStage + 1) + "/5 · " + EliteFourOdysseyProgress.title(nextStage)));
        player.method_43496(class_2561.method_43470("§7El combate comenzará automáticamente cuando te pares en la plataforma del nuevo nivel."));
        player.method_43496(class_2561.method_43470("§7Si quieres cambiar tu equipo, hazlo antes de subir: el combate empieza cuando te quedes quieto en la plataforma de arriba."));
        return true;
    }

    /**
     * Picks the reward entry by stage index, using the defaults when the configured list is null
     * or empty, and gives each part with a positive count. Example: stage 2 reads entry 2 and the
     * message says Nivel 3; a stage past the list's end gives nothing.
     */
    private static void grantStageRewards(class_3222 player, int stage) {
        if (player == null) return;
        List<RocketConfig.ForestLabStageReward> rewards = RenmeRix.configService().config().rocket.forestLabRewards;
        if (rewards == null || rewards.isEmpty()) rewards = RocketConfig.defaultForestLabRewards();
        if (stage < 0 || stage >= rewards.size()) return;

        RocketConfig.ForestLabStageReward r = rewards.get(stage);

        // Pokécoins
        if (r.pokecoins > 0) CoinEarnings.earn(player.field_13995, player.method_5667(), r.pokecoins);

        // Ítems
        if (r.potionItem != null && r.potionCount > 0) giveItem(player, r.potionItem, r.potionCount);
        if (r.reviveItem != null && r.reviveCount > 0) giveItem(player, r.reviveItem, r.reviveCount);
        if (r.candyItem != null && r.candyCount > 0) giveItem(player, r.candyItem, r.candyCount);
        // Rare candies use a fixed item id, so only their count comes from the entry.
        if (r.rareCandyCount > 0) giveItem(player, "cobblemon:rare_candy", r.rareCandyCount);

        // Mensaje
        StringBuilder sb = new StringBuilder("§6[Recompensas Nivel ").append(stage + 1).append("] §f+")
            .append(r.pokecoins).append(" Pokécoins");
        // The Pokécoin amount is listed even when it is zero; each item part appears only for a
        // positive count.
        if (r.potionCount > 0) sb.append(", ").append(r.potionCount).append("x Pociones");
        if (r.reviveCount > 0) sb.append(", ").append(r.reviveCount).append("x Revivir");
        if (r.candyCount > 0) sb.append(", ").append(r.candyCount).append("x Caramelo Exp");
        if (r.rareCandyCount > 0) sb.append(", ").append(r.rareCandyCount).append("x Caramelo Raro");
        player.method_43496(class_2561.method_43470(sb.toString()));
    }

    /**
     * Resolves a namespaced item id through the item registry and adds the stack to the inventory,
     * dropping it at the player when the insert reports failure. Exceptions are logged and give
     * nothing.
     */
    private static void giveItem(class_3222 player, String itemId, int count) {
        if (player == null || itemId == null || count <= 0) return;
        try {
            // A malformed id parses to null and is skipped.
            class_2960 loc = class_2960.method_12829(itemId);
            if (loc == null) return;
            class_1792 item = class_7923.field_41178.method_10223(loc);
            // The registry answers unknown ids with air rather than null, so air counts as not
            // found.
            if (item == null || item == class_1802.field_8162) return;
            class_1799 stack = new class_1799(item, count);
            if (!player.method_31548().method_7394(stack)) {
                player.method_7328(stack, false);
            }
        } catch (Throwable t) {
            RenmeRix.LOGGER.warn("No se pudo entregar ítem {} a {}: {}", itemId, player.method_5477().getString(), t.getMessage());
        }
    }

    /**
     * Ends the run as a defeat: removes it, clears its NPCs, records the failure and sends the
     * player back. A pending marker from adminWinStage turns one call into a no-op, and that call
     * removes the marker.
     */
    public static void fail(class_3222 player) {
        if (player != null && IGNORE_NEXT_FAIL.remove(player.method_5667())) return;
        if (player != null) {
            Run run = RUNS.remove(player.method_5667());
            // With no run on record clearRunNpcs does nothing, but the failure is still recorded
            // and the player still sent back.
            clearRunNpcs(player.field_13995.method_3847(OdysseyDimensions.FOREST_LAB_ARENA), run);
            EliteFourOdysseyProgress.failed(player, "derrota o retirada");
            player.method_43496(class_2561.method_43470("§cLa expedición a la Guarida de Giovanni terminó."));
            MaxBattleArenaManager.returnPlayer(player);
        }
    }

    /**
     * Abandono por desconexion: el dungeon se limpia y el progreso queda registrado
     * como fallo.
     */
    public static void onPlayerDisconnect(class_3222 player) {
        if (player == null) return;
        // Unlike fail, the player is neither messaged nor sent back; with the entry gone, a later
        // enter starts a fresh run.
        Run run = RUNS.remove(player.method_5667());
        clearRunNpcs(player.field_13995.method_3847(OdysseyDimensions.FOREST_LAB_ARENA), run);
        EliteFourOdysseyProgress.failed(player, "conexión interrumpida");
    }

    /**
     * Busca la clase forest_lab_&lt;nombre&gt; correspondiente y, si no existe, usa la
     * clase rocket_ original.
     */
    private static NPCClass forestLabClass(String rocketClass) {
        // Example: rocket_proton looks up forest_lab_proton first and falls back to rocket_proton.
        NPCClass forest = rocketClass == null ? null
            : NPCClasses.INSTANCE.getByName(rocketClass.replace("rocket_", "forest_lab_"));
        return forest != null ? forest : NPCClasses.INSTANCE.getByName(rocketClass);
    }

    /**
     * Checks the block at the given point and up to four above it for the first where that block
     * and the one above both have empty collision shapes, and returns its Y as the feet height.
     * Example: a solid block at 122 with air at 123 and 124 gives 123. If none of the five fits, y
     * is returned unchanged.
     */
    private static double safeStandY(class_3218 level, double x, double y, double z) {
        class_2338 base = class_2338.method_49637(x, y, z);
        for (int i = 0; i <= 4; i++) {
            class_2338 feet = base.method_10086(i);
            if (level.method_8320(feet).method_26220(level, feet).method_1110() && level.method_8320(feet.method_10084()).method_26220(level, feet.method_10084()).method_1110()) {
                return feet.method_10264();
            }
        }
        return y;
    }

    /**
     * Spawns a display NPC for each stage from fromStage to the last, plus the partner 2 blocks
     * along Z where a stage has one; a negative fromStage counts as 0 and one past the last stage
     * spawns nothing.
     */
    private static void spawnWaitingTrainers(class_3218 level, int baseZ, int fromStage) {
        for (int i = Math.max(0, fromStage); i < STAGES.length; i++) {
            StageInfo s = STAGES[i];
            double z = baseZ + 0.5;
            spawnDisplayNpc(level, s.npcClass, s.displayName, s.trainerStandX, s.trainerStandY, z);
            if (s.hasPartner && s.partnerClass != null) {
                spawnDisplayNpc(level, s.partnerClass, s.partnerName, s.trainerStandX, s.trainerStandY, z + 2);
            }
        }
    }

    /**
     * Builds the same fixed, tagged trainer as startStageBattle but without preparing a party, so
     * it only stands on its platform; a missing class or any error skips this one NPC and the
     * caller carries on with the rest.
     */
    private static void spawnDisplayNpc(class_3218 level, String npcClassName, String name, double x, double y, double z) {
        try {
            NPCClass npcClass = forestLabClass(npcClassName);
            if (npcClass == null) return;
            // The chunk is loaded first so safeStandY and the spawn work on real terrain.
            level.method_22350(class_2338.method_49637(x, y, z));
            NPCEntity npc = new NPCEntity(level);
            npc.setNpc(npcClass);
            npc.initialize(1);
            npc.setForcedResourceIdentifier(class_2960.method_60655("cobble_go_odyssey", npcClassName));
            npc.method_5665(class_2561.method_43470(name));
            npc.method_5880(true);
            npc.method_5977(true);
            npc.setMovable(false);
            npc.method_5684(true);
            npc.method_5780("odyssey_forest_lab_npc");
            npc.method_5971();
            npc.method_5808(x, safeStandY(level, x, y, z), z, 90f, 0f);
            npc.method_5847(90f);
            npc.field_6283 = 90f;
            level.method_8649(npc);
        } catch (Throwable t) {
            RenmeRix.LOGGER.warn("Forest Lab: no se pudo colocar a {}: {}", name, t.toString());
        }
    }

    /**
     * Removes every entity whose class name contains NPCEntity inside the run's box: X from -150
     * to 150, Y from 0 to 320, and 64 blocks either side of baseZ. Matching by class name removes
     * display and battle trainers alike.
     */
    private static void clearRunNpcs(class_3218 level, Run run) {
        if (level == null || run == null) return;
        // Quitar todos los NPCs de la zona de la expedición
        class_238 box = new class_238(-150, 0, run.baseZ - 64, 150, 320, run.baseZ + 64);
        for (class_1297 entity : level.method_8390(class_1297.class, box, e -> e.getClass().getName().contains("NPCEntity"))) {
            entity.method_31472();
        }
    }

    /**
     * Shrinks the first inventory slot holding a Super Rocket Radar by one and stops; with no
     * radar nothing changes.
     */
    private static void consumeSuperRadar(class_3222 player) {
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_7909() == OdysseyItems.SUPER_ROCKET_RADAR) {
                stack.method_7934(1);
                return;
            }
        }
    }

    /**
     * Mutable per-player state shared through RUNS by enter, serverTick, startStageBattle, advance
     * and adminWinStage, which write the public fields directly.
     */
    public static final class Run {
        /**
         * Z of the pasted arena slot; every platform, NPC and clearing box of this run is placed
         * at baseZ + 0.5 or measured from it.
         */
        public final int baseZ;
        /**
         * Index into STAGES of the stage being fought or walked to; advance stops at the last
         * index.
         */
        public int stage;
        public boolean battleActive;
        public boolean waitingForArrival;
        /**
         * Consecutive on-platform ticks counted by serverTick; reaching 60 starts the battle.
         */
        public int ticksAtMarker;
        /**
         * Wall-clock milliseconds before which serverTick skips the run; the default 0 means no
         * delay.
         */
        public long readUntilMillis;

        /**
         * readUntilMillis stays 0 here; enter sets it after construction.
         */
        public Run(int baseZ, int stage, boolean battleActive, boolean waitingForArrival) {
            this.baseZ = baseZ;
            this.stage = stage;
            this.battleActive = battleActive;
            this.waitingForArrival = waitingForArrival;
            this.ticksAtMarker = 0;
        }

        /**
         * Accessors that mirror the public fields.
         */
        public int baseZ() { return baseZ; }
        public int stage() { return stage; }
        public boolean battleActive() { return battleActive; }
        public boolean waitingForArrival() { return waitingForArrival; }
    }
}

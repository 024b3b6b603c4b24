/*
 * Builds the Brigadier tree under "odyssey gym" and turns each branch into a call on one of the
 * injected gym, team, defender, combat, motivation or audit services. Each execute helper reads
 * its parsed arguments, calls a service, sends the outcome back to the command source as an error
 * or feedback line, and writes an audit event on most successful changes. Helpers return 1 when
 * the action went through and 0 when it was rejected. Raid and Rocket branches skip the gym
 * records and act directly on the OdysseyGymBlockEntity the player targets. kick-here and
 * clear-here first turn the player's position into a gym id, using POI coordinates from the
 * registry.
 */
package com.renmerix.command;

import com.renmerix.core.RenmeRix;
import com.renmerix.core.FeatureFlags;
import com.renmerix.core.api.AuditEventService;
import com.renmerix.core.api.GymDefenderService;
import com.renmerix.core.api.GymMotivationService;
import com.renmerix.core.api.PoiRegistryService;
import com.renmerix.core.api.TeamService;
import com.renmerix.core.api.TerritorialCombatService;
import com.renmerix.core.api.TerritorialGymService;
import com.renmerix.gym.BattleOutcome;
import com.renmerix.gym.DefenderAssignment;
import com.renmerix.gym.DefenderMutationResult;
import com.renmerix.gym.GymMutationResult;
import com.renmerix.gym.GymRecord;
import com.renmerix.gym.MotivationApplicationResult;
import com.renmerix.gym.OdysseyGymBlockEntity;
import com.renmerix.gym.RealBattleAttemptResult;
import com.renmerix.gym.RealGymBattleCoordinator;
import com.renmerix.gym.TerritorialCombatSession;
import com.renmerix.gym.TerritorialDefenderSnapshot;
import com.renmerix.gym.TerritorialSessionState;
import com.renmerix.network.OpenTeamSelectionPayload;
import com.renmerix.team.PendingGymAction;
import com.renmerix.team.PendingGymInteractionRegistry;
import com.renmerix.team.TeamId;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5242;

/**
 * {@code /odyssey gym} commands. Staff mutations require permission level 3; inspection requires
 * permission level 2.
 *
 * <p>Player-facing team flow: if an interacting player has no team yet, they are sent to the
 * team-selection screen and their intended claim/challenge is remembered as pending intent, to be
 * retried once a team is assigned.
 */
public final class OdysseyGymCommands {

    /**
     * Blocks instantiation; every member of the class is static and the class is used through
     * register.
     */
    private OdysseyGymCommands() {
    }

    /**
     * Level checked by the read-only staff branches: list, inspect, territorial-inspect and
     * territorial-sessions.
     */
    private static final int PERMISSION_LEVEL_STAFF_QUERY = 2;
    /**
     * Level checked by the staff branches that change state: create, repair, disable, enable,
     * resolve, kick, clear, kick-here, clear-here, territorial-cancel, apply-motivation and the
     * raid and rocket subtrees. The player branches claim, challenge, challenge-real,
     * territorial-challenge, assign-defender, release-defender and defenders carry no requires at
     * all.
     */
    private static final int PERMISSION_LEVEL_STAFF_MUTATE = 3;
    /**
     * Supplies tab completion for the resolve outcome argument only. executeResolve accepts
     * whatever BattleOutcome.parse maps to a value, so adding an outcome to the parser without
     * adding it here leaves it valid but unsuggested.
     */
    private static final String[] OUTCOME_NAMES = {"win", "loss", "timeout", "disconnect"};

    /**
     * Use this form only once RenmeRix.pois() returns a usable registry. If it returns null,
     * findNearestGymId skips both of its lookups and kick-here and clear-here always report that
     * no gym is near.
     */
    public static void register(
            CommandDispatcher<class_2168> dispatcher,
            TerritorialGymService gyms,
            TeamService teamService,
            AuditEventService audit,
            PendingGymInteractionRegistry pendingGymInteractions,
            Supplier<FeatureFlags> featureFlags,
            GymDefenderService gymDefenderService,
            RealGymBattleCoordinator realGymBattleCoordinator,
            TerritorialCombatService territorialCombatService,
            GymMotivationService gymMotivationService) {
        // Convenience overload that takes the POI registry from RenmeRix.pois() at
        // registration time. The kick-here and clear-here lambdas keep that value for as long as
        // the dispatcher holds the tree.
        register(dispatcher, gyms, teamService, audit, pendingGymInteractions, featureFlags, gymDefenderService, realGymBattleCoordinator, territorialCombatService, gymMotivationService, RenmeRix.pois());
    }

    /**
     * Builds the whole tree in one dispatcher.register call, and the execute lambdas capture every
     * service. featureFlags stays a Supplier and .get() runs inside the lambdas, so a flag change
     * takes effect on the next command run without re-registering. The other services are held
     * exactly as they were passed.
     */
    public static void register(
            CommandDispatcher<class_2168> dispatcher,
            TerritorialGymService gyms,
            TeamService teamService,
            AuditEventService audit,
            PendingGymInteractionRegistry pendingGymInteractions,
            Supplier<FeatureFlags> featureFlags,
            GymDefenderService gymDefenderService,
            RealGymBattleCoordinator realGymBattleCoordinator,
            TerritorialCombatService territorialCombatService,
            GymMotivationService gymMotivationService,
            PoiRegistryService poiRegistryService) {
        // Each subcommand literal carries its own requires, so a source below the needed level
        // only reaches the ungated player branches. Id arguments use the UUID argument type and
        // are read back as UUID values before any helper runs. Integer arguments are bounded at
        // parse time: partySlot and raid egg or start tier 1..6, shadow tier 1..5, minutes
        // 1..1440. Omitted trailing raid arguments fall back to the literal defaults written at
        // each executes call.
        dispatcher.register(class_2170.method_9247("odyssey")
                .then(class_2170.method_9247("gym")
                        .then(class_2170.method_9247("create")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .then(class_2170.method_9244("poiId", class_5242.method_27643())
                                        .executes(ctx -> executeCreate(ctx.getSource(), gyms, audit, class_5242.method_27645(ctx, "poiId")))))
                        .then(class_2170.method_9247("list")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_QUERY))
                                .executes(ctx -> executeList(ctx.getSource(), gyms)))
                        .then(class_2170.method_9247("inspect")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_QUERY))
                                .then(class_2170.method_9244("gymId", class_5242.method_27643())
                                        .executes(ctx -> executeInspect(ctx.getSource(), gyms, class_5242.method_27645(ctx, "gymId")))))
                        .then(class_2170.method_9247("repair")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .then(class_2170.method_9244("gymId", class_5242.method_27643())
                                        .executes(ctx -> executeRepair(ctx.getSource(), gyms, audit, class_5242.method_27645(ctx, "gymId"), gymDefenderService))))
                        .then(class_2170.method_9247("disable")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .then(class_2170.method_9244("gymId", class_5242.method_27643())
                                        .then(class_2170.method_9244("reason", StringArgumentType.greedyString())
                                                .executes(ctx -> executeDisable(ctx.getSource(), gyms, audit,
                                                        class_5242.method_27645(ctx, "gymId"),
                                                        StringArgumentType.getString(ctx, "reason"), gymDefenderService)))))
                        .then(class_2170.method_9247("enable")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .then(class_2170.method_9244("gymId", class_5242.method_27643())
                                        .executes(ctx -> executeEnable(ctx.getSource(), gyms, audit, class_5242.method_27645(ctx, "gymId")))))
                        .then(class_2170.method_9247("resolve")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .then(class_2170.method_9244("gymId", class_5242.method_27643())
                                        .then(class_2170.method_9244("sessionId", class_5242.method_27643())
                                                .then(class_2170.method_9244("outcome", StringArgumentType.word())
                                                        .suggests((ctx, builder) -> class_2172.method_9253(OUTCOME_NAMES, builder))
                                                        .executes(ctx -> executeResolve(ctx.getSource(), gyms, audit,
                                                                class_5242.method_27645(ctx, "gymId"),
                                                                class_5242.method_27645(ctx, "sessionId"),
                                                                StringArgumentType.getString(ctx, "outcome")))))))
                        .then(class_2170.method_9247("kick")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .then(class_2170.method_9244("gymId", class_5242.method_27643())
                                        .then(class_2170.method_9244("player", StringArgumentType.word())
                                                .suggests((ctx, builder) -> {
                                                    // Any exception, whether from reading the gym id or
                                                    // from the defender lookup, is swallowed so
                                                    // completion still returns whatever was suggested
                                                    // before it.
                                                    try {
                                                        UUID gymId = class_5242.method_27645(ctx, "gymId");
                                                        // Adds one suggestion per defender assignment of the
                                                        // chosen gym.
                                                        for (DefenderAssignment d : gymDefenderService.defendersOf(ctx.getSource().method_9211(), gymId)) {
                                                            // An online defender is suggested by profile name,
                                                            // which resolvePlayerUuid matches through its
                                                            // online-name lookup. An offline defender is
                                                            // suggested as full UUID text, which
                                                            // resolvePlayerUuid parses directly.
                                                            class_3222 p = ctx.getSource().method_9211().method_3760().method_14602(d.playerUuid());
                                                            if (p != null) {
                                                                builder.suggest(p.method_7334().getName());
                                                            } else {
                                                                builder.suggest(d.playerUuid().toString());
                                                            }
                                                        }
                                                    } catch (Exception ignored) {}
                                                    // With no defenders, or an exception before the
                                                    // first suggest, the future completes with no
                                                    // suggestions.
                                                    return builder.buildFuture();
                                                })
                                                .executes(ctx -> executeKick(ctx.getSource(), gymDefenderService, class_5242.method_27645(ctx, "gymId"), StringArgumentType.getString(ctx, "player"))))))
                        .then(class_2170.method_9247("clear")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .then(class_2170.method_9244("gymId", class_5242.method_27643())
                                        .executes(ctx -> executeClearGym(ctx.getSource(), gymDefenderService, gyms, class_5242.method_27645(ctx, "gymId")))))
                        .then(class_2170.method_9247("kick-here")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .then(class_2170.method_9244("player", StringArgumentType.word())
                                        .executes(ctx -> executeKickHere(ctx.getSource(), gymDefenderService, gyms, poiRegistryService, StringArgumentType.getString(ctx, "player")))))
                        .then(class_2170.method_9247("clear-here")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .executes(ctx -> executeClearHere(ctx.getSource(), gymDefenderService, gyms, poiRegistryService)))
                        .then(class_2170.method_9247("raid")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .then(class_2170.method_9247("egg")
                                        .executes(ctx -> executeRaidEgg(ctx.getSource(), 5, 30, "mewtwo"))
                                        .then(class_2170.method_9244("tier", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 6))
                                                .executes(ctx -> executeRaidEgg(ctx.getSource(), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "tier"), 30, "mewtwo"))
                                                .then(class_2170.method_9244("minutes", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 1440))
                                                        .executes(ctx -> executeRaidEgg(ctx.getSource(), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "tier"), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "minutes"), "mewtwo"))
                                                        .then(class_2170.method_9244("species", StringArgumentType.word())
                                                                .executes(ctx -> executeRaidEgg(ctx.getSource(), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "tier"), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "minutes"), StringArgumentType.getString(ctx, "species")))))))
                                .then(class_2170.method_9247("start")
                                        .then(class_2170.method_9244("species", StringArgumentType.word())
                                                .executes(ctx -> executeRaidStart(ctx.getSource(), StringArgumentType.getString(ctx, "species"), 5, 45))
                                                .then(class_2170.method_9244("tier", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 6))
                                                        .executes(ctx -> executeRaidStart(ctx.getSource(), StringArgumentType.getString(ctx, "species"), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "tier"), 45))
                                                        .then(class_2170.method_9244("minutes", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 1440))
                                                                .executes(ctx -> executeRaidStart(ctx.getSource(), StringArgumentType.getString(ctx, "species"), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "tier"), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "minutes")))))))
                                .then(class_2170.method_9247("end")
                                        .executes(ctx -> executeRaidEnd(ctx.getSource())))
                                .then(class_2170.method_9247("shadow")
                                        .executes(ctx -> executeShadowRaidEgg(ctx.getSource(), "tyranitar", 5, 30))
                                        .then(class_2170.method_9244("species", StringArgumentType.word())
                                                .executes(ctx -> executeShadowRaidEgg(ctx.getSource(), StringArgumentType.getString(ctx, "species"), 5, 30))
                                                .then(class_2170.method_9244("tier", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 5))
                                                        .executes(ctx -> executeShadowRaidEgg(ctx.getSource(), StringArgumentType.getString(ctx, "species"), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "tier"), 30))
                                                        .then(class_2170.method_9244("minutes", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 1440))
                                                                .executes(ctx -> executeShadowRaidEgg(ctx.getSource(), StringArgumentType.getString(ctx, "species"), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "tier"), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "minutes")))))))
                                .then(class_2170.method_9247("shadow-start")
                                        .then(class_2170.method_9244("species", StringArgumentType.word())
                                                .executes(ctx -> executeShadowRaidStart(ctx.getSource(), StringArgumentType.getString(ctx, "species"), 5, 45))
                                                .then(class_2170.method_9244("tier", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 5))
                                                        .executes(ctx -> executeShadowRaidStart(ctx.getSource(), StringArgumentType.getString(ctx, "species"), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "tier"), 45))
                                                        .then(class_2170.method_9244("minutes", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 1440))
                                                                .executes(ctx -> executeShadowRaidStart(ctx.getSource(), StringArgumentType.getString(ctx, "species"), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "tier"), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "minutes")))))))
                                .then(class_2170.method_9247("pause")
                                        .executes(ctx -> executeRaidTimerPause(ctx.getSource(), true)))
                                .then(class_2170.method_9247("resume")
                                        .executes(ctx -> executeRaidTimerPause(ctx.getSource(), false))))
                        .then(class_2170.method_9247("rocket")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .then(class_2170.method_9247("occupy")
                                        .executes(ctx -> executeRocketOccupation(ctx.getSource(), true)))
                                .then(class_2170.method_9247("clear")
                                        .executes(ctx -> executeRocketOccupation(ctx.getSource(), false))))
                        .then(class_2170.method_9247("claim")
                                .then(class_2170.method_9244("gymId", class_5242.method_27643())
                                        .executes(ctx -> executeClaim(ctx.getSource(), gyms, teamService, audit,
                                                pendingGymInteractions, featureFlags.get(),
                                                class_5242.method_27645(ctx, "gymId")))))
                        .then(class_2170.method_9247("challenge")
                                .then(class_2170.method_9244("gymId", class_5242.method_27643())
                                        .executes(ctx -> executeChallenge(ctx.getSource(), gyms, teamService, audit,
                                                pendingGymInteractions, featureFlags.get(),
                                                class_5242.method_27645(ctx, "gymId")))))
                        // Starts a real battle through the RealGymBattleCoordinator.
                        .then(class_2170.method_9247("challenge-real")
                                .then(class_2170.method_9244("gymId", class_5242.method_27643())
                                        .executes(ctx -> executeChallengeReal(ctx.getSource(), realGymBattleCoordinator, audit,
                                                class_5242.method_27645(ctx, "gymId")))))
                        .then(class_2170.method_9247("territorial-challenge")
                                .then(class_2170.method_9244("gymId", class_5242.method_27643())
                                        .then(class_2170.method_9244("partySlot", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 6))
                                                .executes(ctx -> executeTerritorialChallenge(ctx.getSource(), territorialCombatService, gymMotivationService, audit,
                                                        featureFlags.get(), class_5242.method_27645(ctx, "gymId"),
                                                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "partySlot"))))))
                        .then(class_2170.method_9247("territorial-inspect")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_QUERY))
                                .then(class_2170.method_9244("sessionId", class_5242.method_27643())
                                        .executes(ctx -> executeTerritorialInspect(ctx.getSource(), territorialCombatService, class_5242.method_27645(ctx, "sessionId")))))
                        .then(class_2170.method_9247("territorial-sessions")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_QUERY))
                                .then(class_2170.method_9244("gymId", class_5242.method_27643())
                                        .executes(ctx -> executeTerritorialSessions(ctx.getSource(), territorialCombatService, class_5242.method_27645(ctx, "gymId")))))
                        .then(class_2170.method_9247("territorial-cancel")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .then(class_2170.method_9244("sessionId", class_5242.method_27643())
                                        .then(class_2170.method_9244("reason", StringArgumentType.greedyString())
                                                .executes(ctx -> executeTerritorialCancel(ctx.getSource(), territorialCombatService, audit,
                                                        class_5242.method_27645(ctx, "sessionId"), StringArgumentType.getString(ctx, "reason"))))))
                        .then(class_2170.method_9247("apply-motivation")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .then(class_2170.method_9244("sessionId", class_5242.method_27643())
                                        .executes(ctx -> executeApplyMotivation(ctx.getSource(), gymMotivationService, audit,
                                                class_5242.method_27645(ctx, "sessionId")))))
                        // Player-invoked; deliberately not permission-gated.
                        .then(class_2170.method_9247("assign-defender")
                                .then(class_2170.method_9244("gymId", class_5242.method_27643())
                                        .then(class_2170.method_9244("partySlot", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 6))
                                                .executes(ctx -> executeAssignDefender(ctx.getSource(), gymDefenderService, audit,
                                                        featureFlags.get(), class_5242.method_27645(ctx, "gymId"),
                                                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "partySlot"))))))
                        .then(class_2170.method_9247("release-defender")
                                .then(class_2170.method_9244("gymId", class_5242.method_27643())
                                        .executes(ctx -> executeReleaseDefender(ctx.getSource(), gymDefenderService, audit,
                                                class_5242.method_27645(ctx, "gymId")))))
                        .then(class_2170.method_9247("defenders")
                                .then(class_2170.method_9244("gymId", class_5242.method_27643())
                                        .executes(ctx -> executeListDefenders(ctx.getSource(), gymDefenderService,
                                                class_5242.method_27645(ctx, "gymId")))))));
    }

    /**
     * Turns a POI into a gym record. On failure the service reason is shown and no audit entry is
     * written.
     */
    private static int executeCreate(class_2168 source, TerritorialGymService gyms, AuditEventService audit, UUID poiId) {
        GymMutationResult result = gyms.createFromPoi(source.method_9211(), poiId);
        if (!result.success()) {
            source.method_9213(class_2561.method_43470("No se pudo crear el gimnasio: " + result.reason()));
            return 0;
        }
        // The actor is the UUID of the source's entity, or null when method_9228 yields none. The
        // audit entry still records the change without an actor. The same derivation repeats in
        // several helpers below.
        UUID actorUuid = source.method_9228() != null ? source.method_9228().method_5667() : null;
        // Audit detail example: gym id G from POI P gives "gym=G poi=P".
        audit.record(source.method_9211(), "gym.created", actorUuid, "gym=" + result.gymId() + " poi=" + poiId);
        source.method_9226(() -> class_2561.method_43470("Gimnasio creado: " + result.gymId()), true);
        return 1;
    }

    /**
     * Prints a header with the count, then one line per gym in the order gyms.all returns them. An
     * empty list still prints "Gimnasios (0):" and returns 1.
     */
    private static int executeList(class_2168 source, TerritorialGymService gyms) {
        List<GymRecord> all = gyms.all(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("Gimnasios (" + all.size() + "):"), false);
        for (GymRecord gym : all) {
            // Each feedback supplier captures its own loop variable, so every line reports its own
            // gym.
            source.method_9226(() -> class_2561.method_43470(" - " + gym.gymId()
                    + " poi=" + gym.poiId()
                    + " estado=" + gym.state()
                    + " dueño=" + gym.ownerTeam().displayName()), false);
        }
        return 1;
    }

    /**
     * Reports 0 only when no gym has this id. Otherwise it always prints the id, state, owner and
     * stateVersion lines.
     */
    private static int executeInspect(class_2168 source, TerritorialGymService gyms, UUID gymId) {
        Optional<GymRecord> found = gyms.find(source.method_9211(), gymId);
        if (found.isEmpty()) {
            source.method_9213(class_2561.method_43470("No existe ningún gimnasio con id " + gymId));
            return 0;
        }
        GymRecord gym = found.get();
        source.method_9226(() -> class_2561.method_43470("Gimnasio " + gym.gymId() + " (POI " + gym.poiId() + ")"), false);
        source.method_9226(() -> class_2561.method_43470(" - estado=" + gym.state()
                + " dueño=" + gym.ownerTeam().displayName()
                + " stateVersion=" + gym.stateVersion()), false);
        // The defender line appears only when a defender player UUID is stored on the record.
        if (gym.defenderPlayerUuid() != null) {
            source.method_9226(() -> class_2561.method_43470(" - defensor=" + gym.defenderPlayerUuid()
                    + " resolve=" + gym.defenderResolve()
                    + " asignado=" + gym.defenderAssignedAt()), false);
        }
        // The active-session line appears only while the record holds an active session id.
        if (gym.activeSessionId() != null) {
            source.method_9226(() -> class_2561.method_43470(" - sesión activa=" + gym.activeSessionId()
                    + " retador=" + gym.activeSessionChallengerUuid()
                    + " iniciada=" + gym.activeSessionStartedAt()), false);
        }
        // The disabled-reason line appears only when a reason is stored.
        if (gym.disabledReason() != null) {
            source.method_9226(() -> class_2561.method_43470(" - motivo deshabilitado: " + gym.disabledReason()), false);
        }
        return 1;
    }

    /**
     * The actor is computed before the result is checked but is only used on success. A failure
     * shows the bare service reason, without the "No se pudo completar" prefix that reportMutation
     * adds.
     */
    private static int executeRepair(class_2168 source, TerritorialGymService gyms, AuditEventService audit, UUID gymId, GymDefenderService gymDefenderService) {
        GymMutationResult result = gyms.repair(source.method_9211(), gymId);
        UUID actorUuid = source.method_9228() != null ? source.method_9228().method_5667() : null;
        if (!result.success()) {
            source.method_9213(class_2561.method_43470(result.reason()));
            return 0;
        }
        audit.record(source.method_9211(), "gym.repaired", actorUuid, "gym=" + gymId);
        // Runs only after a successful repair and after the gym.repaired audit, so a failed repair
        // leaves defender assignments untouched. The release writes its own audit entry when it
        // removes any.
        releaseDefendersAfterStateChange(source, gymDefenderService, audit, gymId);
        source.method_9226(() -> class_2561.method_43470("Reparación aplicada a " + gymId), true);
        return 1;
    }

    /**
     * reportMutation shows the outcome and audits first. Defenders are released only when the
     * disable succeeded. The return value comes from reportMutation, so the number released never
     * changes it. Audit detail example: gym G with reason R gives "gym=G reason=R".
     */
    private static int executeDisable(class_2168 source, TerritorialGymService gyms, AuditEventService audit, UUID gymId, String reason, GymDefenderService gymDefenderService) {
        GymMutationResult result = gyms.disable(source.method_9211(), gymId, reason);
        int outcome = reportMutation(source, audit, "gym.disabled", gymId, result, "reason=" + reason);
        if (result.success()) {
            releaseDefendersAfterStateChange(source, gymDefenderService, audit, gymId);
        }
        return outcome;
    }

    /**
     * Unlike repair and disable, enabling releases no defenders. Because the detail is empty, the
     * audit detail becomes "gym=G " with a trailing space.
     */
    private static int executeEnable(class_2168 source, TerritorialGymService gyms, AuditEventService audit, UUID gymId) {
        GymMutationResult result = gyms.enable(source.method_9211(), gymId);
        return reportMutation(source, audit, "gym.enabled", gymId, result, "");
    }

    /**
     * An unparsable outcome is rejected before any service call, so gyms.resolveBattle never sees
     * bad input. A parsed outcome is audited as gym.battle_resolved_test with the session and
     * outcome, e.g. "gym=G session=S outcome=<value>".
     */
    private static int executeResolve(class_2168 source, TerritorialGymService gyms, AuditEventService audit, UUID gymId, UUID sessionId, String rawOutcome) {
        Optional<BattleOutcome> parsed = BattleOutcome.parse(rawOutcome);
        if (parsed.isEmpty()) {
            source.method_9213(class_2561.method_43470("Resultado inválido: '" + rawOutcome + "'. Usa win, loss, timeout o disconnect."));
            return 0;
        }
        GymMutationResult result = gyms.resolveBattle(source.method_9211(), gymId, sessionId, parsed.get());
        return reportMutation(source, audit, "gym.battle_resolved_test", gymId, result, "session=" + sessionId + " outcome=" + parsed.get());
    }

    /**
     * The feature flag is checked before the player or team is looked up, so with gyms off the
     * command fails without touching team state.
     */
    private static int executeClaim(class_2168 source, TerritorialGymService gyms, TeamService teamService, AuditEventService audit, PendingGymInteractionRegistry pendingGymInteractions, FeatureFlags flags, UUID gymId) throws CommandSyntaxException {
        if (!flags.gymEnabled()) {
            source.method_9213(class_2561.method_43470("Los gimnasios todavía no están activados para jugadores."));
            return 0;
        }
        class_3222 player = source.method_9207();
        TeamId team = teamService.currentTeam(source.method_9211(), player.method_5667());
        // A teamless player is not refused. The CLAIM intent for this gym is stored, the team
        // screen is requested, and the helper returns 1 even though nothing has been claimed yet.
        if (team == TeamId.NONE) {
            gateForTeamSelection(player, pendingGymInteractions, gymId, PendingGymAction.CLAIM);
            return 1;
        }
        // Claims the gym for the player's current team. The player UUID is the audit actor.
        GymMutationResult result = gyms.claim(source.method_9211(), gymId, player.method_5667(), team);
        return reportPlayerMutation(source, audit, "gym.claimed", player.method_5667(), gymId, result);
    }

    /**
     * Same flow as executeClaim, but the pending action stored for a teamless player is CHALLENGE.
     * The service call is gyms.challenge and the audit type is gym.challenge_started.
     */
    private static int executeChallenge(class_2168 source, TerritorialGymService gyms, TeamService teamService, AuditEventService audit, PendingGymInteractionRegistry pendingGymInteractions, FeatureFlags flags, UUID gymId) throws CommandSyntaxException {
        if (!flags.gymEnabled()) {
            source.method_9213(class_2561.method_43470("Los gimnasios todavía no están activados para jugadores."));
            return 0;
        }
        class_3222 player = source.method_9207();
        TeamId team = teamService.currentTeam(source.method_9211(), player.method_5667());
        if (team == TeamId.NONE) {
            gateForTeamSelection(player, pendingGymInteractions, gymId, PendingGymAction.CHALLENGE);
            return 1;
        }
        GymMutationResult result = gyms.challenge(source.method_9211(), gymId, player.method_5667(), team);
        return reportPlayerMutation(source, audit, "gym.challenge_started", player.method_5667(), gymId, result);
    }

    /** Starts a real battle for the player through the {@link RealGymBattleCoordinator}. */
    private static int executeChallengeReal(class_2168 source, RealGymBattleCoordinator realGymBattleCoordinator, AuditEventService audit, UUID gymId) throws CommandSyntaxException {
        // Unlike claim and challenge, this helper checks no feature flag and no team. It passes
        // the gym and player straight to attemptBattle.
        class_3222 player = source.method_9207();
        RealBattleAttemptResult result = realGymBattleCoordinator.attemptBattle(source.method_9211(), gymId, player.method_5667());
        // A refused battle shows the coordinator's rejection reason and writes no audit entry.
        if (!result.started()) {
            source.method_9213(class_2561.method_43470("No se pudo iniciar combate real: " + result.rejectionReason()));
            return 0;
        }
        // Audits only started battles, with the session id from the result, e.g. "gym=G
        // session=S".
        audit.record(source.method_9211(), "gym.real_battle_started", player.method_5667(), "gym=" + gymId + " session=" + result.sessionId());
        source.method_9226(() -> class_2561.method_43470("Combate real iniciado (" + result.sessionId() + ")"), true);
        return 1;
    }

    /** Runs a territorial challenge with the given party slot and, when enabled, applies motivation to a decided result. */
    private static int executeTerritorialChallenge(class_2168 source, TerritorialCombatService territorialCombatService,
            GymMotivationService gymMotivationService, AuditEventService audit, FeatureFlags flags,
            UUID gymId, int partySlot) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        // attemptChallenge returns a session for every outcome, including a refused start, and its
        // state tells which case happened.
        TerritorialCombatSession session = territorialCombatService.attemptChallenge(
                source.method_9211(), gymId, player.method_5667(), partySlot);
        // Audits every attempt, whatever its state. The type is built from the lowercased state
        // name, so CHALLENGER_WON becomes "gym.territorial_combat_challenger_won".
        audit.record(source.method_9211(), "gym.territorial_combat_"
                + session.state().name().toLowerCase(), player.method_5667(),
                "gym=" + gymId + " session=" + session.sessionId());

        // Apply motivation only when enabled and the challenge was decided
        MotivationApplicationResult motivationResult = null;
        // Motivation is applied only when the motivation flag is on and the state is one of the
        // two decided states. In every other case the result stays null and reportMotivationEffect
        // prints nothing.
        if (flags.gymMotivationEnabled()
                && (session.state() == TerritorialSessionState.CHALLENGER_WON
                        || session.state() == TerritorialSessionState.DEFENDER_WON)) {
            motivationResult = gymMotivationService.applyTerritorialCombatResult(
                    source.method_9211(), session.sessionId());
        }
        // Holds the possibly null result handed to reportMotivationEffect in both decided arms.
        final MotivationApplicationResult finalMotivationResult = motivationResult;

        // Maps the state to the return value. CHALLENGER_WON returns 1. DEFENDER_WON is a finished
        // battle but returns 0 and is sent as an error line. Every other state returns 0 with the
        // session's resultReason.
        return switch (session.state()) {
            case CHALLENGER_WON -> {
                // The count comes from the session's defender snapshots, e.g. three snapshots give
                // "Superaste a los 3 defensores".
                source.method_9226(() -> class_2561.method_43470(
                        "\u00a1Victoria! Superaste a los " + session.defenderSnapshots().size()
                                + " defensores. El gimnasio queda CONTESTED ("
                                + session.sessionId() + ")."), true);
                reportMotivationEffect(source, finalMotivationResult);
                yield 1;
            }
            case DEFENDER_WON -> {
                source.method_9213(class_2561.method_43470(
                        "Derrota: un defensor te detuvo (" + session.sessionId() + ")."));
                reportMotivationEffect(source, finalMotivationResult);
                yield 0;
            }
            // Catches every state that is neither decided outcome, such as a refused or unfinished
            // attempt, and shows resultReason.
            default -> {
                source.method_9213(class_2561.method_43470(
                        "No se pudo iniciar el combate territorial: " + session.resultReason()));
                yield 0;
            }
        };
    }

    /**
     * Accepts null and does nothing then, or when the result was not applied. Example: 2 affected,
     * 1 expelled and a vacant gym print "Motivación afectada: 2 defensor(es), 1 expulsado(s) — el
     * gimnasio quedó VACANT."
     */
    private static void reportMotivationEffect(class_2168 source, MotivationApplicationResult result) {
        if (result != null && result.applied()) {
            source.method_9226(() -> class_2561.method_43470(
                    "Motivación afectada: " + result.defendersAffected() + " defensor(es), "
                            + result.defendersExpelled() + " expulsado(s)"
                            + (result.gymBecameVacant() ? " — el gimnasio quedó VACANT." : ".")),
                    false);
        }
    }

    /** Admin inspection of a full territorial session. */
    private static int executeTerritorialInspect(class_2168 source, TerritorialCombatService territorialCombatService,
            UUID sessionId) {
        // Returns 0 only when no session has this id. Otherwise it prints two summary lines, one
        // line per defender snapshot, and an optional line for the winning assignment.
        Optional<TerritorialCombatSession> found = territorialCombatService.find(source.method_9211(), sessionId);
        if (found.isEmpty()) {
            source.method_9213(class_2561.method_43470(
                    "No existe ninguna sesión de combate territorial con id " + sessionId));
            return 0;
        }
        TerritorialCombatSession session = found.get();
        source.method_9226(() -> class_2561.method_43470("Sesión " + session.sessionId()
                + " (gym " + session.gymId() + "): estado=" + session.state()
                + " stateVersion=" + session.stateVersion()
                + " motivo=" + session.resultReason()), false);
        source.method_9226(() -> class_2561.method_43470(" - retador=" + session.challengerUuid()
                + " iniciada=" + session.startedAt()
                + " expira=" + session.expiresAt()
                + " resuelta=" + session.resolvedAt()), false);
        // Lists the defender snapshots stored on the session, not the gym's current defenders.
        for (TerritorialDefenderSnapshot defender : session.defenderSnapshots()) {
            source.method_9226(() -> class_2561.method_43470("   defensor=" + defender.playerUuid()
                    + " especie=" + defender.speciesIdSnapshot()
                    + " nivel=" + defender.level()
                    + " poder=" + defender.power()), false);
        }
        // The winning assignment line is printed only when the session recorded one.
        if (session.winningDefenderAssignmentId() != null) {
            source.method_9226(() -> class_2561.method_43470(" - defensor que detuvo al retador: "
                    + session.winningDefenderAssignmentId()), false);
        }
        return 1;
    }

    /** Lists a gym's territorial combat sessions. */
    private static int executeTerritorialSessions(class_2168 source,
            TerritorialCombatService territorialCombatService, UUID gymId) {
        // Prints a header with the count and one line per session in the order sessionsByGym
        // returns them. An empty result still returns 1.
        List<TerritorialCombatSession> sessions = territorialCombatService.sessionsByGym(source.method_9211(), gymId);
        source.method_9226(() -> class_2561.method_43470("Sesiones de combate territorial de " + gymId
                + " (" + sessions.size() + "):"), false);
        for (TerritorialCombatSession session : sessions) {
            source.method_9226(() -> class_2561.method_43470(" - " + session.sessionId()
                    + " estado=" + session.state()
                    + " retador=" + session.challengerUuid()
                    + " iniciada=" + session.startedAt()), false);
        }
        return 1;
    }

    /** Admin cancel for a non-terminal territorial session. */
    private static int executeTerritorialCancel(class_2168 source, TerritorialCombatService territorialCombatService,
            AuditEventService audit, UUID sessionId, String reason) {
        // An empty Optional covers two cases, a missing session and one already terminal. The
        // message names both because this helper cannot tell them apart.
        Optional<TerritorialCombatSession> cancelled =
                territorialCombatService.cancel(source.method_9211(), sessionId, reason);
        if (cancelled.isEmpty()) {
            source.method_9213(class_2561.method_43470(
                    "No se pudo cancelar: no existe esa sesión o ya está en un estado terminal."));
            return 0;
        }
        // Audits only a successful cancel, with the free-text reason appended, e.g. "session=S
        // reason=R".
        UUID actorUuid = source.method_9228() != null ? source.method_9228().method_5667() : null;
        audit.record(source.method_9211(), "gym.territorial_combat_cancelled", actorUuid,
                "session=" + sessionId + " reason=" + reason);
        source.method_9226(() -> class_2561.method_43470(
                "Sesión " + sessionId + " cancelada."), true);
        return 1;
    }

    /** Manually applies the motivation model to a territorial session's result. */
    private static int executeApplyMotivation(class_2168 source, GymMotivationService gymMotivationService,
            AuditEventService audit, UUID sessionId) {
        // Unlike the automatic path in executeTerritorialChallenge, this helper checks no
        // gymMotivationEnabled flag and no session state. Whether motivation applies is decided by
        // applyTerritorialCombatResult alone.
        MotivationApplicationResult result = gymMotivationService.applyTerritorialCombatResult(
                source.method_9211(), sessionId);
        // A result that was not applied shows its reason and returns 0, without an audit entry.
        if (!result.applied()) {
            source.method_9213(class_2561.method_43470("No se aplicó: " + result.reason()));
            return 0;
        }
        UUID actorUuid = source.method_9228() != null ? source.method_9228().method_5667() : null;
        audit.record(source.method_9211(), "gym.motivation_applied_manual", actorUuid,
                "session=" + sessionId);
        source.method_9226(() -> class_2561.method_43470(
                "Motivación aplicada: " + result.defendersAffected() + " defensor(es), "
                        + result.defendersExpelled() + " expulsado(s)"
                        + (result.gymBecameVacant() ? " — el gimnasio quedó VACANT." : ".")),
                true);
        return 1;
    }

    /**
     * Assigns your party slot {@code partySlot} (1..6) as a defender of the gym. Not permission-gated,
     * but requires the gym and Cobblemon defender features to be enabled.
     */
    private static int executeAssignDefender(class_2168 source, GymDefenderService gymDefenderService,
            AuditEventService audit, FeatureFlags flags, UUID gymId, int partySlot) throws CommandSyntaxException {
        // Both flags must be on. If either is off, the helper returns 0 before the player is
        // looked up.
        if (!flags.gymEnabled() || !flags.gymCobblemonDefendersEnabled()) {
            source.method_9213(class_2561.method_43470("Los defensores reales todavía no están activados."));
            return 0;
        }
        class_3222 player = source.method_9207();
        // partySlot reaches the service exactly as typed, still in the 1..6 range enforced by the
        // argument.
        DefenderMutationResult result = gymDefenderService.assignFromPartySlot(source.method_9211(), gymId, player.method_5667(), partySlot);
        if (!result.success()) {
            source.method_9213(class_2561.method_43470("No se pudo asignar el defensor: " + result.reason()));
            return 0;
        }
        // Audit detail example: slot 2 on gym G with assignment A gives "gym=G slot=2
        // assignment=A".
        audit.record(source.method_9211(), "gym.defender_assigned", player.method_5667(), "gym=" + gymId + " slot=" + partySlot + " assignment=" + result.assignmentId());
        source.method_9226(() -> class_2561.method_43470("Defensor asignado (" + result.assignmentId() + ")"), true);
        return 1;
    }

    /** Releases your defender from the gym. */
    private static int executeReleaseDefender(class_2168 source, GymDefenderService gymDefenderService,
            AuditEventService audit, UUID gymId) throws CommandSyntaxException {
        // No feature flag is checked here, unlike assign-defender. The player releases their own
        // assignment, identified by their UUID.
        class_3222 player = source.method_9207();
        DefenderMutationResult result = gymDefenderService.release(source.method_9211(), gymId, player.method_5667());
        if (!result.success()) {
            source.method_9213(class_2561.method_43470("No se pudo liberar el defensor: " + result.reason()));
            return 0;
        }
        audit.record(source.method_9211(), "gym.defender_released", player.method_5667(), "gym=" + gymId);
        source.method_9226(() -> class_2561.method_43470("Defensor liberado."), true);
        return 1;
    }

    /** Lists a gym's current defenders via {@link GymDefenderService#defendersOf}. */
    private static int executeListDefenders(class_2168 source, GymDefenderService gymDefenderService, UUID gymId) {
        // The defenders branch has no requires, so any source can list them. The header carries
        // the count and each assignment gets one line.
        List<DefenderAssignment> defenders = gymDefenderService.defendersOf(source.method_9211(), gymId);
        source.method_9226(() -> class_2561.method_43470("Defensores de " + gymId + " (" + defenders.size() + "):"), false);
        for (DefenderAssignment assignment : defenders) {
            // Motivation is printed with a fixed "/100" suffix after the stored value.
            source.method_9226(() -> class_2561.method_43470(" - jugador=" + assignment.playerUuid()
                    + " pokemon=" + assignment.pokemonUuid()
                    + " especie=" + assignment.speciesIdSnapshot()
                    + " asignado=" + assignment.assignedAt()
                    + " motivación=" + assignment.motivation() + "/100"), false);
        }
        return 1;
    }

    /**
     * After a repair or disable, releases all defenders of the gym; audits how many were released.
     * No audit event when none were released.
     */
    private static void releaseDefendersAfterStateChange(class_2168 source, GymDefenderService gymDefenderService,
            AuditEventService audit, UUID gymId) {
        // The return value is the number of assignments released. The audit entry has a null
        // actor, so the staff member appears only on the preceding repaired or disabled event.
        // When nothing was released, no entry is written.
        int released = gymDefenderService.releaseAllDefendersOf(source.method_9211(), gymId);
        if (released > 0) {
            audit.record(source.method_9211(), "gym.defenders_released_state_change", null, "gym=" + gymId + " count=" + released);
        }
    }

    /** Teamless player: remember their intent, then open the team-selection screen. */
    private static void gateForTeamSelection(class_3222 player, PendingGymInteractionRegistry pendingGymInteractions, UUID gymId, PendingGymAction action) {
        // The intent is stored before the team screen is requested, so it already exists by the
        // time any team choice comes back.
        pendingGymInteractions.remember(player.method_5667(), gymId, action);
        // Sends the payload that asks this player's client to open team selection.
        ServerPlayNetworking.send(player, new OpenTeamSelectionPayload());
        player.method_43496(class_2561.method_43470("Primero elige tu equipo. Tu acción se reintentará automáticamente."));
    }

    /**
     * Shared by disable, enable and resolve. On failure the service reason is prefixed and nothing
     * is audited. On success the detail is appended after "gym=G ", and the feedback is a short
     * "OK (G)".
     */
    private static int reportMutation(class_2168 source, AuditEventService audit, String auditType, UUID gymId, GymMutationResult result, String detail) {
        if (!result.success()) {
            source.method_9213(class_2561.method_43470("No se pudo completar la acción: " + result.reason()));
            return 0;
        }
        UUID actorUuid = source.method_9228() != null ? source.method_9228().method_5667() : null;
        audit.record(source.method_9211(), auditType, actorUuid, "gym=" + gymId + " " + detail);
        source.method_9226(() -> class_2561.method_43470("OK (" + gymId + ")"), true);
        return 1;
    }

    /** Variant for player commands where the actor is already resolved. */
    private static int reportPlayerMutation(class_2168 source, AuditEventService audit, String auditType, UUID actorUuid, UUID gymId, GymMutationResult result) {
        // Same shape as reportMutation, but the actor is passed in, and the audit detail holds
        // only "gym=G" with no extra text.
        if (!result.success()) {
            source.method_9213(class_2561.method_43470("No se pudo completar la acción: " + result.reason()));
            return 0;
        }
        audit.record(source.method_9211(), auditType, actorUuid, "gym=" + gymId);
        source.method_9226(() -> class_2561.method_43470("OK (" + gymId + ")"), true);
        return 1;
    }

    /**
     * Returns whatever StructureCommandTargeting.lookedAt finds for this player as an
     * OdysseyGymBlockEntity, or null when it finds none. No distance search happens in this
     * method.
     */
    private static OdysseyGymBlockEntity findNearestGymBlockEntity(class_3222 player) {
        return StructureCommandTargeting.lookedAt(player, OdysseyGymBlockEntity.class).orElse(null);
    }

    /**
     * Reached from raid egg with tier 5, 30 minutes and "mewtwo" when those arguments are omitted.
     */
    private static int executeRaidEgg(class_2168 source, int tier, int minutes, String species) {
        // A null player means the source is not a player, which is the case the error message
        // reports. The same guard opens every raid and Rocket helper.
        net.minecraft.class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("§cEste comando debe ser ejecutado por un jugador."));
            return 0;
        }
        OdysseyGymBlockEntity be = findNearestGymBlockEntity(player);
        if (be == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("§cNo se encontró ningún Gimnasio en un radio de 32 bloques."));
            return 0;
        }
        // isMega is true for any species text containing "mega" in any case, or for tier 6. For
        // example, species "xMEGAy" at tier 3 gives true, and "mewtwo" at tier 5 gives false.
        boolean isMega = species.toLowerCase().contains("mega") || tier >= 6;
        // Only tiers 1, 3, 5 and 6 have their own value; tiers 2 and 4 fall to the default 5400.
        int cp = switch (tier) {
            case 1 -> 5400;
            case 3 -> 28300;
            case 5 -> 54148;
            case 6 -> 54200;
            default -> 5400;
        };
        // startEgg takes tier, minutes, species, isMega, cp in that order, which differs from the
        // startRaid order below.
        be.startEgg(tier, minutes, species, isMega, cp);
        source.method_9226(() -> net.minecraft.class_2561.method_43470(String.format("§6⏳ ¡Incursión Próxima programada en el gimnasio! (Huevo Tier %d, %s, %d minutos hasta eclosión)", tier, species.toUpperCase(), minutes)), true);
        return 1;
    }

    /**
     * Reached from raid start with tier 5 and 45 minutes when those arguments are omitted.
     */
    private static int executeRaidStart(class_2168 source, String species, int tier, int minutes) {
        net.minecraft.class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("§cEste comando debe ser ejecutado por un jugador."));
            return 0;
        }
        OdysseyGymBlockEntity be = findNearestGymBlockEntity(player);
        if (be == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("§cNo se encontró ningún Gimnasio en un radio de 32 bloques."));
            return 0;
        }
        boolean isMega = species.toLowerCase().contains("mega") || tier >= 6;
        // Same tier table as executeRaidEgg except tier 5, which maps to 48000 here and 54148
        // there.
        int cp = switch (tier) {
            case 1 -> 5400;
            case 3 -> 28300;
            case 5 -> 48000;
            case 6 -> 54200;
            default -> 5400;
        };
        // startRaid takes species, isMega, tier, cp, minutes. The feedback shows the cp chosen
        // above.
        be.startRaid(species, isMega, tier, cp, minutes);
        source.method_9226(() -> net.minecraft.class_2561.method_43470(String.format("§d👾 ¡Incursión Activa iniciada! (%s Tier %d, CP %d, %d minutos activos)", species.toUpperCase(), tier, cp, minutes)), true);
        return 1;
    }

    /**
     * Ends the raid without checking the raid stage first, unlike executeRaidTimerPause.
     */
    private static int executeRaidEnd(class_2168 source) {
        net.minecraft.class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("§cEste comando debe ser ejecutado por un jugador."));
            return 0;
        }
        OdysseyGymBlockEntity be = findNearestGymBlockEntity(player);
        if (be == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("§cNo se encontró ningún Gimnasio en un radio de 32 bloques."));
            return 0;
        }
        be.endRaid();
        source.method_9226(() -> net.minecraft.class_2561.method_43470("§a✔ Incursión finalizada. El gimnasio ha regresado a su estado territorial normal."), true);
        return 1;
    }

    /**
     * Defaults are tyranitar, tier 5 and 30 minutes. The tier argument stops at 5, so the table
     * below needs no tier 6.
     */
    private static int executeShadowRaidEgg(class_2168 source, String species, int tier, int minutes) {
        net.minecraft.class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("§cEste comando debe ser ejecutado por un jugador."));
            return 0;
        }
        OdysseyGymBlockEntity be = findNearestGymBlockEntity(player);
        if (be == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("§cMira directamente el Gimnasio donde quieres crear la incursión oscura."));
            return 0;
        }
        // Tiers 2 and 4 fall to the default 5400, as in the other tier tables.
        int cp = switch (tier) {
            case 1 -> 5400;
            case 3 -> 28300;
            case 5 -> 54148;
            default -> 5400;
        };
        // The gym is marked Rocket-occupied before the egg starts. startEgg then gets isMega false
        // plus an extra true flag through its six-argument overload.
        be.setRocketOccupied(true);
        be.startEgg(tier, minutes, species, false, true, cp);
        source.method_9226(() -> net.minecraft.class_2561.method_43470(
                "§5Incursión oscura preparada en el gimnasio Rocket: "
                        + species.toUpperCase() + " (Tier " + tier + ")."), true);
        return 1;
    }

    /**
     * Defaults are tier 5 and 45 minutes. It otherwise follows executeShadowRaidEgg but calls the
     * six-argument startRaid.
     */
    private static int executeShadowRaidStart(class_2168 source, String species, int tier, int minutes) {
        net.minecraft.class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("§cEste comando debe ser ejecutado por un jugador."));
            return 0;
        }
        OdysseyGymBlockEntity be = findNearestGymBlockEntity(player);
        if (be == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("§cMira directamente el Gimnasio Rocket donde quieres iniciar la incursión oscura."));
            return 0;
        }
        int cp = switch (tier) {
            case 1 -> 5400;
            case 3 -> 28300;
            case 5 -> 54148;
            default -> 5400;
        };
        // As in executeShadowRaidEgg, occupation is set first, then startRaid runs with isMega
        // false and the extra true flag.
        be.setRocketOccupied(true);
        be.startRaid(species, false, true, tier, cp, minutes);
        source.method_9226(() -> net.minecraft.class_2561.method_43470(
                "§5Incursión oscura activa en el gimnasio Rocket: "
                        + species.toUpperCase() + " (Tier " + tier + ")."), true);
        return 1;
    }

    private static int executeRaidTimerPause(class_2168 source, boolean paused) {
        net.minecraft.class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("§cEste comando debe ser ejecutado por un jugador."));
            return 0;
        }
        OdysseyGymBlockEntity be = findNearestGymBlockEntity(player);
        if (be == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("§cMira directamente el Gimnasio cuya incursión quieres pausar."));
            return 0;
        }
        // A raid stage of 0 means neither an upcoming nor an active raid, as the message says, and
        // the timer is left alone.
        if (be.getRaidStage() == 0) {
            source.method_9213(net.minecraft.class_2561.method_43470("§eEse gimnasio no tiene una incursión próxima ni activa."));
            return 0;
        }
        // The same branch pauses or resumes: pause passes true and resume passes false.
        be.setRaidTimerPaused(paused);
        source.method_9226(() -> net.minecraft.class_2561.method_43470(paused
                ? "§eTemporizador de incursión pausado para vista previa visual."
                : "§aTemporizador de incursión reanudado; el tiempo pausado fue conservado."), true);
        return 1;
    }

    /**
     * The command branches reach only this form, which passes a null species. Tier 5 and 45
     * minutes are therefore never used by the shown callers.
     */
    private static int executeRocketOccupation(class_2168 source, boolean occupied) {
        return executeRocketOccupation(source, occupied, null, 5, 45);
    }

    /**
     * With occupied false, species, tier and minutes are ignored and occupation is simply cleared.
     */
    private static int executeRocketOccupation(class_2168 source, boolean occupied, String species, int tier, int minutes) {
        net.minecraft.class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("§cEste comando debe ser ejecutado por un jugador."));
            return 0;
        }
        OdysseyGymBlockEntity be = findNearestGymBlockEntity(player);
        if (be == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("§cNo se encontró ningún Gimnasio en un radio de 32 bloques."));
            return 0;
        }
        if (occupied) {
            // A null species takes the one-argument setRocketOccupied. Otherwise the five-argument
            // form gets 54148 for tier 5 or more and 28300 below, e.g. tier 3 gives 28300.
            if (species == null) {
                be.setRocketOccupied(true);
            } else {
                be.setRocketOccupied(true, species, tier, tier >= 5 ? 54148 : 28300, minutes);
            }
            source.method_9226(() -> net.minecraft.class_2561.method_43470("§c[Team GO Rocket] El gimnasio ha sido ocupado."), true);
        } else {
            be.setRocketOccupied(false);
            source.method_9226(() -> net.minecraft.class_2561.method_43470("§a[Team GO Rocket] El gimnasio ha sido restaurado a su estado territorial."), true);
        }
        return 1;
    }

    /**
     * Tries three steps in order and returns the first match. First an online player by exact
     * name. Then the text parsed as a UUID. Then, when gymId is given, the first defender of that
     * gym whose UUID text starts with the input, ignoring case. Example: input "1A2B" matches a
     * defender whose UUID begins "1a2b". null means all three failed.
     */
    private static java.util.UUID resolvePlayerUuid(net.minecraft.server.MinecraftServer server, String playerStr, java.util.UUID gymId, GymDefenderService gymDefenderService) {
        net.minecraft.class_3222 online = server.method_3760().method_14566(playerStr);
        if (online != null) {
            return online.method_5667();
        }
        try {
            return java.util.UUID.fromString(playerStr);
        } catch (IllegalArgumentException ex) {
            // The prefix search runs only after UUID parsing failed and only when a gym id is
            // given. It follows defendersOf order, so with two defenders sharing the prefix the
            // first listed wins.
            if (gymId != null) {
                for (com.renmerix.gym.DefenderAssignment da : gymDefenderService.defendersOf(server, gymId)) {
                    if (da.playerUuid().toString().toLowerCase().startsWith(playerStr.toLowerCase())) {
                        return da.playerUuid();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Returns the gym id for a player standing at a gym, or null. The block entity the player
     * targets takes priority, and the nearest POI around the player is the fallback. A null
     * registry disables both steps.
     */
    private static java.util.UUID findNearestGymId(net.minecraft.class_3222 player, TerritorialGymService gyms, PoiRegistryService pois) {
        OdysseyGymBlockEntity be = findNearestGymBlockEntity(player);
        if (be != null && pois != null) {
            net.minecraft.class_2338 p = be.method_11016();
            // The first gym in gyms.all order whose POI is in the player's dimension and within 16
            // blocks of the targeted block wins. Because the comparison is on squared distances
            // against 256, this picks the first match, not the nearest.
            for (com.renmerix.gym.GymRecord gym : gyms.all(player.field_13995)) {
                java.util.Optional<com.renmerix.poi.PoiRecord> poiOpt = pois.find(player.field_13995, gym.poiId());
                if (poiOpt.isPresent()) {
                    com.renmerix.poi.PoiRecord poi = poiOpt.get();
                    // The dimension is matched by comparing the POI's stored key string with the
                    // string form of the player's world key id.
                    if (poi.dimensionKey().equals(player.method_37908().method_27983().method_29177().toString())) {
                        double dx = poi.x() - p.method_10263();
                        double dy = poi.y() - p.method_10264();
                        double dz = poi.z() - p.method_10260();
                        // Example: a POI offset (10, 0, 12) from the block gives 100 + 144 = 244,
                        // which is within 256 and matches. An offset of (12, 0, 12) gives 288 and
                        // does not.
                        if (dx * dx + dy * dy + dz * dz <= 256.0) {
                            return gym.gymId();
                        }
                    }
                }
            }
        }
        // This stage is reached when no block is targeted or no POI sits near the targeted one. It
        // searches around the player instead of around the block.
        if (pois != null) {
            double bestDistSq = 64.0 * 64.0; // 64 blocks radius
            java.util.UUID bestGymId = null;
            for (com.renmerix.gym.GymRecord gym : gyms.all(player.field_13995)) {
                java.util.Optional<com.renmerix.poi.PoiRecord> poiOpt = pois.find(player.field_13995, gym.poiId());
                if (poiOpt.isPresent()) {
                    com.renmerix.poi.PoiRecord poi = poiOpt.get();
                    if (poi.dimensionKey().equals(player.method_37908().method_27983().method_29177().toString())) {
                        // Squared distance from the player to the POI coordinates. The strict
                        // less-than excludes a POI at exactly 64 blocks, and a tie keeps the
                        // earlier gym.
                        double distSq = player.method_5649(poi.x(), poi.y(), poi.z());
                        if (distSq < bestDistSq) {
                            bestDistSq = distSq;
                            bestGymId = gym.gymId();
                        }
                    }
                }
            }
            return bestGymId;
        }
        return null;
    }

    private static int executeKick(class_2168 source, GymDefenderService gymDefenderService, UUID gymId, String playerStr) {
        // The gym id lets resolvePlayerUuid fall back to a prefix match among this gym's
        // defenders.
        UUID playerUuid = resolvePlayerUuid(source.method_9211(), playerStr, gymId, gymDefenderService);
        if (playerUuid == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("§cNo se pudo encontrar al jugador '" + playerStr + "'."));
            return 0;
        }

        // The kick goes through adminKickDefender for this gym and player. Its failure reason is
        // shown as a single error line.
        DefenderMutationResult result = gymDefenderService.adminKickDefender(source.method_9211(), gymId, playerUuid);
        if (!result.success()) {
            source.method_9213(net.minecraft.class_2561.method_43470("§c" + result.reason()));
            return 0;
        }

        // The target is looked up again by UUID after the kick. The feedback shows their name when
        // online and the UUID text otherwise.
        net.minecraft.class_3222 targetPlayer = source.method_9211().method_3760().method_14602(playerUuid);
        String name = targetPlayer != null ? targetPlayer.method_5477().getString() : playerUuid.toString();
        source.method_9226(() -> net.minecraft.class_2561.method_43470("§a✔ Defensor de " + name + " expulsado del gimnasio (" + gymId + ")."), true);
        // Only an online target is told their defender was removed; nothing is queued for one who
        // is offline.
        if (targetPlayer != null) {
            targetPlayer.method_43496(net.minecraft.class_2561.method_43470("§eUn administrador ha retirado a tu Pokémon defensor del gimnasio."));
        }
        return 1;
    }

    private static int executeClearGym(class_2168 source, GymDefenderService gymDefenderService, TerritorialGymService gyms, UUID gymId) {
        // Returns 1 even when no defender was removed and reports the count, e.g. "Se retiraron 0
        // defensor(es)". Unlike the other staff mutations, this helper writes no audit entry.
        int count = gymDefenderService.adminKickAllDefenders(source.method_9211(), gymId);
        source.method_9226(() -> net.minecraft.class_2561.method_43470("§a✔ Gimnasio " + gymId + " vaciado. Se retiraron " + count + " defensor(es)."), true);
        return 1;
    }

    private static int executeKickHere(class_2168 source, GymDefenderService gymDefenderService, TerritorialGymService gyms, PoiRegistryService pois, String playerStr) {
        net.minecraft.class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("§cEste comando debe ser ejecutado por un jugador."));
            return 0;
        }
        // A null id covers a missing registry, no matching POI near the targeted block, and no POI
        // within 64 blocks.
        UUID gymId = findNearestGymId(player, gyms, pois);
        if (gymId == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("§cNo se encontró ningún gimnasio cercano a tu posición."));
            return 0;
        }
        // Hands the resolved id to executeKick, so name resolution, the kick and the notification
        // all work as for the kick branch.
        return executeKick(source, gymDefenderService, gymId, playerStr);
    }

    private static int executeClearHere(class_2168 source, GymDefenderService gymDefenderService, TerritorialGymService gyms, PoiRegistryService pois) {
        net.minecraft.class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("§cEste comando debe ser ejecutado por un jugador."));
            return 0;
        }
        // Same gym resolution as kick-here, so the same three cases end in the "no gym near"
        // error.
        UUID gymId = findNearestGymId(player, gyms, pois);
        if (gymId == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("§cNo se encontró ningún gimnasio cercano a tu posición."));
            return 0;
        }
        // Delegates to executeClearGym with the resolved id, so it returns 1 whether or not any
        // defender was removed.
        return executeClearGym(source, gymDefenderService, gyms, gymId);
    }
}

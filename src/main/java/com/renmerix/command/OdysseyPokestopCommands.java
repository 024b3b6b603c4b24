/*
 * Registers the staff and player chat commands under "odyssey pokestop" and turns each one into a
 * call on the Pokéstop, marker-placement or config services, answering the command source with
 * Spanish feedback. A successful mutating command records an audit event with the acting entity's
 * UUID (null when the source has no entity) and a short key=value detail string; failed ones
 * report the service's reason and record nothing. The services and the feature-flag supplier are
 * captured once at registration, and flags are read again on every spin. Handlers return 1 on
 * success and 0 on failure.
 */
package com.renmerix.command;

import com.renmerix.core.RenmeRix;
import com.renmerix.core.FeatureFlags;
import com.renmerix.core.api.AuditEventService;
import com.renmerix.core.api.ConfigService;
import com.renmerix.core.api.PokestopMarkerService;
import com.renmerix.core.api.PokestopService;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.pokestop.GrantedItem;
import com.renmerix.pokestop.OdysseyPokestopPlacement;
import com.renmerix.pokestop.OdysseyPokestopRecord;
import com.renmerix.pokestop.PlacementMutationResult;
import com.renmerix.pokestop.PokestopMutationResult;
import com.renmerix.pokestop.PokestopRewardEntry;
import com.renmerix.pokestop.PokestopRewardTable;
import com.renmerix.pokestop.PokestopSpinResult;
import com.renmerix.pokestop.PokestopState;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5242;

/**
 * Static-only holder for the command tree and its handlers; it keeps no state between calls, so
 * every handler works only from its arguments and the services handed to register.
 */
public final class OdysseyPokestopCommands {
    /**
     * Permission level for read-only commands: list, inspect, rewards and the marker list and
     * inspect subcommands.
     */
    private static final int PERMISSION_LEVEL_STAFF_QUERY = 2;
    /**
     * Permission level for every state-changing staff command, including the marker approve and
     * reject commands; spin is the only subcommand with no permission requirement.
     */
    private static final int PERMISSION_LEVEL_STAFF_MUTATE = 3;

    /**
     * Private so the class is never instantiated; everything is reached through the static
     * register method.
     */
    private OdysseyPokestopCommands() {
    }

    /**
     * Must be called once with the dispatcher before the commands exist; the service references
     * are closed over by the execute lambdas, so replacing a service later needs re-registration,
     * except for feature flags, which are fetched from the supplier each time spin runs.
     */
    public static void register(
            CommandDispatcher<class_2168> dispatcher,
            PokestopService pokestops,
            AuditEventService audit,
            Supplier<FeatureFlags> featureFlags,
            ConfigService configService,
            PokestopMarkerService pokestopMarkers) {
        // Builds one tree: literal "odyssey", then "pokestop", then one branch per subcommand.
        // Each requires predicate sits on the subcommand literal, so a source without the level
        // never sees its arguments. UUID-typed arguments are parsed before the handler runs, so
        // malformed ids fail in parsing and never reach the services. Greedy string arguments are
        // always last in their branch because they consume the rest of the input.
        dispatcher.register(class_2170.method_9247("odyssey")
                .then(class_2170.method_9247("pokestop")
                        .then(class_2170.method_9247("create")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .then(class_2170.method_9244("poiId", class_5242.method_27643())
                                        .executes(ctx -> executeCreate(ctx.getSource(), pokestops, audit,
                                                class_5242.method_27645(ctx, "poiId")))))
                        .then(class_2170.method_9247("list")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_QUERY))
                                .executes(ctx -> executeList(ctx.getSource(), pokestops)))
                        .then(class_2170.method_9247("inspect")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_QUERY))
                                .then(class_2170.method_9244("pokestopId", class_5242.method_27643())
                                        .executes(ctx -> executeInspect(ctx.getSource(), pokestops,
                                                class_5242.method_27645(ctx, "pokestopId")))))
                        .then(class_2170.method_9247("enable")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .then(class_2170.method_9244("pokestopId", class_5242.method_27643())
                                        .executes(ctx -> executeEnable(ctx.getSource(), pokestops, audit,
                                                class_5242.method_27645(ctx, "pokestopId")))))
                        .then(class_2170.method_9247("disable")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .then(class_2170.method_9244("pokestopId", class_5242.method_27643())
                                        .then(class_2170.method_9244("reason", StringArgumentType.greedyString())
                                                .executes(ctx -> executeDisable(ctx.getSource(), pokestops,
                                                        audit,
                                                        class_5242.method_27645(ctx, "pokestopId"),
                                                        StringArgumentType.getString(ctx, "reason"))))))
                        .then(class_2170.method_9247("archive")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .then(class_2170.method_9244("pokestopId", class_5242.method_27643())
                                        .executes(ctx -> executeArchive(ctx.getSource(), pokestops, audit,
                                                class_5242.method_27645(ctx, "pokestopId")))))
                        .then(class_2170.method_9247("cleanup-here")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .executes(ctx -> executeCleanupHere(ctx.getSource(), pokestops)))
                        .then(class_2170.method_9247("set-area")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .then(class_2170.method_9244("pokestopId", class_5242.method_27643())
                                        .then(class_2170.method_9244("radius",
                                                DoubleArgumentType.doubleArg(0.1))
                                                .executes(ctx -> executeSetArea(ctx.getSource(),
                                                        pokestops,
                                                        audit, class_5242.method_27645(ctx, "pokestopId"),
                                                        DoubleArgumentType.getDouble(ctx, "radius"))))))
                        .then(class_2170.method_9247("set-cooldown")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .then(class_2170.method_9244("pokestopId", class_5242.method_27643())
                                        .then(class_2170.method_9244("seconds", LongArgumentType.longArg(0))
                                                .executes(ctx -> executeSetCooldown(ctx.getSource(),
                                                        pokestops, audit, class_5242.method_27645(ctx, "pokestopId"),
                                                        LongArgumentType.getLong(ctx, "seconds"))))))
                        .then(class_2170.method_9247("repair")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .then(class_2170.method_9244("pokestopId", class_5242.method_27643())
                                        .executes(ctx -> executeRepair(ctx.getSource(), pokestops, audit,
                                                class_5242.method_27645(ctx, "pokestopId")))))
                        .then(class_2170.method_9247("reload-rewards")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                .executes(ctx -> executeReloadRewards(ctx.getSource(), audit,
                                        configService)))
                        .then(class_2170.method_9247("rewards")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_QUERY))
                                .then(class_2170.method_9244("category", StringArgumentType.greedyString())
                                        .executes(ctx -> executeInspectRewards(ctx.getSource(),
                                                configService,
                                                StringArgumentType.getString(ctx, "category")))))
                        .then(class_2170.method_9247("spin")
                                .then(class_2170.method_9244("pokestopId", class_5242.method_27643())
                                        .executes(ctx -> executeSpin(ctx.getSource(), pokestops, audit,
                                                featureFlags.get(),
                                                class_5242.method_27645(ctx, "pokestopId")))))
                        .then(class_2170.method_9247("marker")
                                .then(class_2170.method_9247("list")
                                        .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_QUERY))
                                        .executes(ctx -> executeMarkerList(ctx.getSource(),
                                                pokestopMarkers)))
                                .then(class_2170.method_9247("inspect")
                                        .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_QUERY))
                                        .then(class_2170.method_9244("placementId", class_5242.method_27643())
                                                .executes(ctx -> executeMarkerInspect(ctx.getSource(),
                                                        pokestopMarkers,
                                                        class_5242.method_27645(ctx, "placementId")))))
                                .then(class_2170.method_9247("approve")
                                        .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                        .then(class_2170.method_9244("placementId", class_5242.method_27643())
                                                .then(class_2170.method_9244("category", StringArgumentType.word())
                                                        .then(class_2170.method_9244("name", StringArgumentType.string())
                                                                .then(class_2170.method_9244("description",
                                                                        StringArgumentType.greedyString())
                                                                        .executes(ctx -> executeMarkerApprove(
                                                                                ctx.getSource(),
                                                                                pokestopMarkers, audit,
                                                                                class_5242.method_27645(ctx,
                                                                                        "placementId"),
                                                                                StringArgumentType.getString(ctx,
                                                                                        "category"),
                                                                                StringArgumentType.getString(ctx,
                                                                                        "name"),
                                                                                StringArgumentType.getString(ctx,
                                                                                        "description"))))))))
                                .then(class_2170.method_9247("reject")
                                        .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF_MUTATE))
                                        .then(class_2170.method_9244("placementId", class_5242.method_27643())
                                                .then(class_2170.method_9244("reason",
                                                        StringArgumentType.greedyString())
                                                        .executes(ctx -> executeMarkerReject(ctx.getSource(),
                                                                pokestopMarkers, audit,
                                                                class_5242.method_27645(ctx, "placementId"),
                                                                StringArgumentType.getString(ctx, "reason")))))))));
    }

    /**
     * Creates a Pokéstop from an existing POI id, passing the actor so the service can attribute
     * it. The audit event is written only after the service reports success, and its detail
     * carries both the new stop id and the source POI id.
     */
    private static int executeCreate(class_2168 source, PokestopService pokestops, AuditEventService audit,
            UUID poiId) {
        // Console or command-block sources have no entity here, so the actor becomes null and is
        // passed through to the service and audit as-is.
        UUID actorUuid = source.method_9228() != null ? source.method_9228().method_5667() : null;
        PokestopMutationResult result = pokestops.createFromPoi(source.method_9211(), poiId, actorUuid);
        if (!result.success()) {
            source.method_9213(class_2561.method_43470("No se pudo crear la Poképarada: " + result.reason()));
            return 0;
        }
        audit.record(source.method_9211(), "pokestop.created", actorUuid,
                "pokestop=" + result.pokestopId() + " poi=" + poiId);
        source.method_9226(() -> class_2561.method_43470("Poképarada creada: " + result.pokestopId()), true);
        return 1;
    }

    /**
     * Archives every non-archived stop of the player's dimension that sits at the player's block
     * position, clearing any invasion and removing its POI from saved data. It needs a player to
     * know where "here" is, so any other source gets an error and 0.
     */
    private static int executeCleanupHere(class_2168 source, PokestopService pokestops) {
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("Este comando debe ejecutarse desde el lugar a limpiar."));
            return 0;
        }

        // Same textual dimension form that spin passes to the service, compared with the stored
        // dimensionKey by string equality.
        String dimension = player.method_37908().method_27983().method_29177().toString();
        class_2338 here = player.method_24515();
        int removed = 0;

        // Iterates over a snapshot from the service; archive is called inside the loop, so the
        // loop relies on that list not being modified through it.
        for (OdysseyPokestopRecord stop : pokestops.all(source.method_9211())) {
            // Archived stops are skipped, so running the command twice on the same spot reports
            // zero the second time rather than re-archiving.
            if (!stop.dimensionKey().equals(dimension) || stop.state() == PokestopState.ARCHIVED) {
                continue;
            }
            class_2338 stopPos = class_2338.method_49637(stop.x(), stop.y(), stop.z());
            // Only a zero result counts, so a stop must share the player's block position exactly;
            // stops one block away are left alone.
            if (stopPos.method_19455(here) == 0) {
                // For each match, the invasion is cleared first and then the stop is archived, and
                // finally its POI is dropped from the saved data so it cannot be turned into a
                // stop again. Unlike the archive command, these calls ignore their results and
                // write no audit event.
                RenmeRix.rocket().clearInvasion(source.method_9211(), stop.pokestopId());
                pokestops.archive(source.method_9211(), stop.pokestopId());
                OdysseySavedData.get(source.method_9211()).removePoi(stop.poiId());
                removed++;
            }
        }

        // Copied into an effectively final local because the feedback supplier lambda cannot
        // capture the mutable counter.
        int total = removed;
        // Always returns 1, even when nothing matched; the zero case only changes the message. The
        // "§a"/"§7" prefixes are legacy colour codes embedded in the literal text.
        source.method_9226(() -> class_2561.method_43470(
                total > 0
                        ? "§aSe eliminaron " + total + " registros fantasma de Poképarada en esta zona."
                        : "§7No se encontraron registros activos de Poképarada en esta zona."),
                true);
        return 1;
    }

    /**
     * Sends a header with the count and then one line per record; with no stops only the "(0)"
     * header is shown. Output is not paged, so every stop produces a line.
     */
    private static int executeList(class_2168 source, PokestopService pokestops) {
        List<OdysseyPokestopRecord> all = pokestops.all(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("Poképaradas (" + all.size() + "):"), false);
        for (OdysseyPokestopRecord pokestop : all) {
            source.method_9226(() -> class_2561.method_43470(" - " + pokestop.pokestopId()
                    + " poi=" + pokestop.poiId()
                    + " estado=" + pokestop.state()
                    + " nombre=" + pokestop.name()), false);
        }
        return 1;
    }

    /**
     * Shows one stop's full record over several lines; an unknown id yields an error and 0 instead
     * of throwing.
     */
    private static int executeInspect(class_2168 source, PokestopService pokestops, UUID pokestopId) {
        Optional<OdysseyPokestopRecord> found = pokestops.find(source.method_9211(), pokestopId);
        if (found.isEmpty()) {
            source.method_9213(class_2561.method_43470("No existe ninguna Poképarada con id " + pokestopId));
            return 0;
        }
        OdysseyPokestopRecord pokestop = found.get();

        // Each line is a separate feedback message so chat wraps them independently; values are
        // printed raw, so a null visual marker id appears as "null".
        source.method_9226(() -> class_2561.method_43470("Poképarada " + pokestop.pokestopId()
                + " (POI " + pokestop.poiId() + ") — " + pokestop.name()), false);
        source.method_9226(() -> class_2561.method_43470(" - estado=" + pokestop.state()
                + " stateVersion=" + pokestop.stateVersion()
                + " cooldownExpiresAt=" + pokestop.cooldownExpiresAt()
                + " cooldownMillis=" + pokestop.cooldownMillis()), false);
        source.method_9226(() -> class_2561.method_43470(" - dimensión=" + pokestop.dimensionKey()
                + " pos=(" + pokestop.x() + ", " + pokestop.y() + ", " + pokestop.z() + ")"
                + " radio=" + pokestop.interactionRadius()), false);
        source.method_9226(() -> class_2561.method_43470(" - marcador visual=" + pokestop.visualMarkerId()), false);
        // Disable reason and invasion reference lines appear only when set, keeping the output
        // short for a normal enabled stop.
        if (pokestop.disabledReason() != null) {
            source.method_9226(() -> class_2561.method_43470(" - motivo deshabilitado: " + pokestop.disabledReason()),
                    false);
        }
        if (pokestop.rocketInvasionRef() != null) {
            source.method_9226(
                    () -> class_2561.method_43470(" - referencia de invasión Rocket: " + pokestop.rocketInvasionRef()),
                    false);
        }
        return 1;
    }

    /**
     * Enable, disable, archive, set-area and set-cooldown all delegate reporting to
     * reportMutation, differing only in audit type and detail string.
     */
    private static int executeEnable(class_2168 source, PokestopService pokestops, AuditEventService audit,
            UUID pokestopId) {
        PokestopMutationResult result = pokestops.enable(source.method_9211(), pokestopId);
        return reportMutation(source, audit, "pokestop.enabled", pokestopId, result, "");
    }

    /**
     * The reason is a greedy string, so it may contain spaces; it is passed to the service and
     * repeated in the audit detail.
     */
    private static int executeDisable(class_2168 source, PokestopService pokestops, AuditEventService audit,
            UUID pokestopId, String reason) {
        PokestopMutationResult result = pokestops.disable(source.method_9211(), pokestopId, reason);
        return reportMutation(source, audit, "pokestop.disabled", pokestopId, result, "reason=" + reason);
    }

    private static int executeArchive(class_2168 source, PokestopService pokestops, AuditEventService audit,
            UUID pokestopId) {
        PokestopMutationResult result = pokestops.archive(source.method_9211(), pokestopId);
        return reportMutation(source, audit, "pokestop.archived", pokestopId, result, "");
    }

    /**
     * The radius argument enforces a minimum of 0.1 at parse time, so the service never receives
     * zero or negative values from this command.
     */
    private static int executeSetArea(class_2168 source, PokestopService pokestops, AuditEventService audit,
            UUID pokestopId, double radius) {
        PokestopMutationResult result = pokestops.changeArea(source.method_9211(), pokestopId, radius);
        return reportMutation(source, audit, "pokestop.area_changed", pokestopId, result, "radius=" + radius);
    }

    /**
     * Seconds are converted to milliseconds before reaching the service, e.g. 90 becomes 90000;
     * the argument's minimum of 0 allows a zero cooldown. The audit detail keeps the seconds value
     * as typed.
     */
    private static int executeSetCooldown(class_2168 source, PokestopService pokestops, AuditEventService audit,
            UUID pokestopId, long seconds) {
        PokestopMutationResult result = pokestops.changeCooldown(source.method_9211(), pokestopId,
                seconds * 1000L);
        return reportMutation(source, audit, "pokestop.cooldown_changed", pokestopId, result, "seconds=" + seconds);
    }

    /**
     * Handled outside reportMutation: a failure shows the service's reason with no prefix, and
     * success uses its own message and the fixed type "pokestop.repaired".
     */
    private static int executeRepair(class_2168 source, PokestopService pokestops, AuditEventService audit,
            UUID pokestopId) {
        PokestopMutationResult result = pokestops.repair(source.method_9211(), pokestopId);
        if (!result.success()) {
            source.method_9213(class_2561.method_43470(result.reason()));
            return 0;
        }
        UUID actorUuid = source.method_9228() != null ? source.method_9228().method_5667() : null;
        audit.record(source.method_9211(), "pokestop.repaired", actorUuid, "pokestop=" + pokestopId);
        source.method_9226(() -> class_2561.method_43470("Reparación aplicada a " + pokestopId), true);
        return 1;
    }

    /**
     * Reloads the whole configuration through the config service, not just reward tables, then
     * audits with an empty detail. There is no failure branch here: the handler returns 1 unless
     * reload throws, in which case the exception propagates before any audit.
     */
    private static int executeReloadRewards(class_2168 source, AuditEventService audit, ConfigService configService) {
        configService.reload();
        UUID actorUuid = source.method_9228() != null ? source.method_9228().method_5667() : null;
        audit.record(source.method_9211(), "pokestop.rewards_reloaded", actorUuid, "");
        source.method_9226(
                () -> class_2561.method_43470("Configuración recargada (incluye tablas de recompensas de Poképarada)."),
                true);
        return 1;
    }

    /**
     * Shows the reward table the config holds for a category, falling back to the "default" table.
     * Example: category "rare" missing or with an empty entry list falls back to "default"; if
     * that is also missing or empty (or the map itself is null), an error is sent and 0 returned.
     */
    private static int executeInspectRewards(class_2168 source, ConfigService configService, String category) {
        // Read live from the current config, so output reflects the latest reload without
        // re-registering commands.
        Map<String, PokestopRewardTable> tables = configService.config().pokestop.rewardTablesByCategory;
        PokestopRewardTable table = tables != null ? tables.get(category) : null;
        // Set whenever the category table is unusable, even if the fallback then fails too; it
        // only matters once a usable table exists.
        boolean usedFallback = false;
        if (table == null || table.entries == null || table.entries.isEmpty()) {
            table = tables != null ? tables.get("default") : null;
            usedFallback = true;
        }
        if (table == null || table.entries == null || table.entries.isEmpty()) {
            source.method_9213(class_2561.method_43470(
                    "No hay ninguna tabla de recompensas configurada (ni específica ni 'default')."));
            return 0;
        }
        // Effectively final copies are needed because table and usedFallback are reassigned above
        // and the feedback lambda captures them.
        PokestopRewardTable finalTable = table;
        boolean finalUsedFallback = usedFallback;
        source.method_9226(() -> class_2561.method_43470("Tabla para '" + category + "'"
                + (finalUsedFallback ? " (usando 'default', sin tabla propia)" : "")
                + " — picks=" + finalTable.picksMin + ".." + finalTable.picksMax), false);
        // One line per entry with its weight and inclusive-looking min..max count range exactly as
        // configured; nothing is validated or normalised here.
        for (PokestopRewardEntry entry : table.entries) {
            source.method_9226(
                    () -> class_2561.method_43470(" - " + entry.itemId + " peso=" + entry.weight
                            + " cantidad=" + entry.minCount + ".." + entry.maxCount),
                    false);
        }
        return 1;
    }

    /**
     * The only subcommand without a permission gate, so any player may run it; the flag check is
     * the gate instead. The player lookup throws CommandSyntaxException for non-player sources,
     * which is why the method declares it.
     */
    private static int executeSpin(class_2168 source, PokestopService pokestops, AuditEventService audit,
            FeatureFlags flags, UUID pokestopId) throws CommandSyntaxException {
        // Flags come from the supplier at call time, so toggling pokestopsEnabled takes effect
        // immediately for new spins.
        if (!flags.pokestopsEnabled()) {
            source.method_9213(class_2561.method_43470("Las Poképaradas todavía no están activadas para jugadores."));
            return 0;
        }
        class_3222 player = source.method_9207();
        String dimensionKey = player.method_37908().method_27983().method_29177().toString();
        // Passes the player's dimension key and current coordinates so the service can check
        // interaction range and cooldown itself; this handler does no distance check.
        PokestopSpinResult result = pokestops.attemptSpin(source.method_9211(), pokestopId,
                player.method_5667(), dimensionKey, player.method_23317(), player.method_23318(), player.method_23321());
        if (!result.success()) {
            source.method_9213(class_2561.method_43470("No se pudo interactuar: " + result.reason()));
            return 0;
        }
        // The audit gets the compact machine-oriented item summary, while the player gets the
        // readable one built just below.
        audit.record(source.method_9211(), "pokestop.spun", player.method_5667(),
                "pokestop=" + pokestopId + " spinId=" + result.spinId() + " items=" + summarizeItems(result.items()));
        String summary = summarizeItemsForPlayer(result.items());
        source.method_9226(
                () -> class_2561.method_43470("¡Poképarada activada! Recibiste: " + summary + ". Entra en enfriamiento."),
                true);
        return 1;
    }

    /**
     * Joins granted items as "id:count" separated by commas with no spaces; e.g. [poke_ball×3,
     * potion×1] gives "poke_ball:3,potion:1". An empty list gives an empty string.
     */
    private static String summarizeItems(List<GrantedItem> items) {
        StringBuilder sb = new StringBuilder();
        for (GrantedItem item : items) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(item.itemId()).append(':').append(item.count());
        }
        return sb.toString();
    }

    /**
     * Player-facing variant of the summary: "count x id" joined by ", "; the same items give "3x
     * poke_ball, 1x potion".
     */
    private static String summarizeItemsForPlayer(List<GrantedItem> items) {
        StringBuilder sb = new StringBuilder();
        for (GrantedItem item : items) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(item.count()).append("x ").append(item.itemId());
        }
        return sb.toString();
    }

    /**
     * Lists every marker placement request regardless of status, one line each after a count
     * header.
     */
    private static int executeMarkerList(class_2168 source, PokestopMarkerService pokestopMarkers) {
        List<OdysseyPokestopPlacement> all = pokestopMarkers.all(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("Solicitudes de marcador (" + all.size() + "):"), false);
        for (OdysseyPokestopPlacement placement : all) {
            source.method_9226(() -> class_2561.method_43470(" - " + placement.placementId()
                    + " estado=" + placement.status()
                    + " pos=(" + placement.x() + ", " + placement.y() + ", " + placement.z() + ")"
                    + " dimensión=" + placement.dimensionKey()), false);
        }
        return 1;
    }

    /**
     * Shows a placement request; the linked-record line appears only once a POI is linked, and
     * within it the stop id and reviewer are printed as-is, possibly "null".
     */
    private static int executeMarkerInspect(class_2168 source, PokestopMarkerService pokestopMarkers,
            UUID placementId) {
        Optional<OdysseyPokestopPlacement> found = pokestopMarkers.find(source.method_9211(), placementId);
        if (found.isEmpty()) {
            source.method_9213(class_2561.method_43470("No existe ninguna solicitud de marcador con id " + placementId));
            return 0;
        }
        OdysseyPokestopPlacement placement = found.get();
        source.method_9226(() -> class_2561.method_43470("Solicitud " + placement.placementId()
                + " — estado=" + placement.status()), false);
        source.method_9226(() -> class_2561.method_43470(" - colocado por=" + placement.placerUuid()
                + " pos=(" + placement.x() + ", " + placement.y() + ", " + placement.z() + ")"
                + " dimensión=" + placement.dimensionKey()), false);
        if (placement.linkedPoiId() != null) {
            source.method_9226(
                    () -> class_2561.method_43470(" - poi=" + placement.linkedPoiId()
                            + " pokestop=" + placement.linkedPokestopId()
                            + " revisado por=" + placement.reviewerUuid()),
                    false);
        }
        if (placement.decisionReason() != null) {
            source.method_9226(() -> class_2561.method_43470(" - motivo: " + placement.decisionReason()), false);
        }
        return 1;
    }

    /**
     * The command takes category, name and description in that order, but the service call expects
     * name, description, category; keep this mapping in sync if either side changes.
     */
    private static int executeMarkerApprove(class_2168 source, PokestopMarkerService pokestopMarkers,
            AuditEventService audit, UUID placementId, String category, String name, String description) {
        UUID actorUuid = source.method_9228() != null ? source.method_9228().method_5667() : null;
        PlacementMutationResult result = pokestopMarkers.approve(source.method_9211(), placementId, actorUuid, name,
                description, category);
        // The success message asserts the stop now exists, which relies on a successful approve
        // having created it inside the service.
        if (!result.success()) {
            source.method_9213(class_2561.method_43470("No se pudo aprobar la solicitud: " + result.reason()));
            return 0;
        }
        audit.record(source.method_9211(), "pokestop_marker.approved", actorUuid, "placement=" + placementId);
        source.method_9226(
                () -> class_2561.method_43470("Solicitud aprobada: " + placementId + ". La Poképarada ya existe."),
                true);
        return 1;
    }

    /**
     * Reject records the reason both in the service call and in the audit detail, so it can be
     * read back through marker inspect.
     */
    private static int executeMarkerReject(class_2168 source, PokestopMarkerService pokestopMarkers,
            AuditEventService audit, UUID placementId, String reason) {
        UUID actorUuid = source.method_9228() != null ? source.method_9228().method_5667() : null;
        PlacementMutationResult result = pokestopMarkers.reject(source.method_9211(), placementId, actorUuid, reason);
        if (!result.success()) {
            source.method_9213(class_2561.method_43470("No se pudo rechazar la solicitud: " + result.reason()));
            return 0;
        }
        audit.record(source.method_9211(), "pokestop_marker.rejected", actorUuid,
                "placement=" + placementId + " reason=" + reason);
        source.method_9226(() -> class_2561.method_43470("Solicitud rechazada: " + placementId), true);
        return 1;
    }

    /**
     * Shared tail for simple stop mutations: on failure it sends a prefixed error and returns 0
     * with no audit; on success it audits "pokestop=<id> " plus detail (leaving a trailing space
     * when detail is empty) and sends feedback that is broadcast to other operators.
     */
    private static int reportMutation(class_2168 source, AuditEventService audit, String auditType, UUID pokestopId,
            PokestopMutationResult result, String detail) {
        if (!result.success()) {
            source.method_9213(class_2561.method_43470("No se pudo completar la acción: " + result.reason()));
            return 0;
        }
        UUID actorUuid = source.method_9228() != null ? source.method_9228().method_5667() : null;
        audit.record(source.method_9211(), auditType, actorUuid, "pokestop=" + pokestopId + " " + detail);
        source.method_9226(() -> class_2561.method_43470("OK (" + pokestopId + ")"), true);
        return 1;
    }
}

/*
 * Registers an odyssey poi command tree on a Brigadier dispatcher and turns each subcommand into a
 * call on PoiRegistryService. Successful staff mutations also get an AuditEventService record.
 * register builds the tree once and captures both services in the executes lambdas. Each execute
 * method reads its arguments, calls the registry and writes Spanish feedback through the
 * class_2168 source. The read-only paths (mine, list, inspect) only print records, formatted by
 * summarizeLine and fmt, while every mutating staff path hands its PoiMutationResult to
 * reportMutation. Return values follow Brigadier's int convention: 1 on success, 0 on a reported
 * failure.
 */
package com.renmerix.command;

import com.renmerix.core.api.AuditEventService;
import com.renmerix.core.api.PoiRegistryService;
import com.renmerix.poi.NominationStatus;
import com.renmerix.poi.PoiMutationResult;
import com.renmerix.poi.PoiRecord;
import com.renmerix.poi.PoiType;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5242;

/**
 * Stateless apart from the constant name arrays: both services are passed into register and
 * threaded through as parameters, so no per-call state is kept in fields.
 */
public final class OdysseyPoiCommands {
        /**
         * Private so the class is never instantiated; everything is reached through the static
         * register method.
         */
        private OdysseyPoiCommands() {
        }

        /**
         * Levels passed to method_9259 in each node's requires predicate; Brigadier hides and
         * refuses any node whose predicate returns false. Level 0 gates only nominate and mine.
         */
        private static final int PERMISSION_LEVEL_PLAYER = 0;
        /**
         * Gates the two read-only staff views, list and inspect.
         */
        private static final int PERMISSION_LEVEL_STAFF_QUERY = 2;
        /**
         * Gates all eight mutating subcommands: approve, reject, type, move, area, disable, enable
         * and archive.
         */
        private static final int PERMISSION_LEVEL_STAFF_MUTATE = 3;

        /**
         * Suggestions for approve's type argument; none is left out because executeApprove turns
         * NONE away.
         */
        private static final String[] POI_TYPE_NAMES = { "pokestop", "gym" };
        /**
         * Suggestions for the type subcommand, which, unlike approve, accepts none as a target.
         */
        private static final String[] POI_TYPE_NAMES_WITH_NONE = { "none", "pokestop", "gym" };
        /**
         * Suggestions for list's status argument only; they are hints, and NominationStatus.parse
         * alone decides which words are accepted.
         */
        private static final String[] STATUS_NAMES = {
                "draft",
                "submitted",
                "approved",
                "rejected",
                "archived",
        };

        /**
         * Must be called on a dispatcher before any odyssey command can run, and the two services
         * given here are the ones every later execution uses. Arguments are read back from the
         * context by the same names used when declaring the nodes, so renaming an argument node
         * means renaming every getString, getDouble or method_27645 lookup that reads it. Nodes
         * made with method_9247 take a fixed word; nodes made with method_9244 take a name and an
         * argument type.
         */
        public static void register(final CommandDispatcher<class_2168> dispatcher,
                        final PoiRegistryService pois, final AuditEventService audit) {
                // Resulting syntax under odyssey poi: nominate <name> <category> <description>,
                // mine, list [status], inspect <id>, approve <id> <type> [reason], reject <id>
                // <reason>, type <id> <type>, move <id>, area <id> <radius>, disable <id>
                // <reason>, enable <id>, archive <id>. StringArgumentType.string() takes one word
                // or a quoted phrase, so multi-word names need quotes. word() takes one unquoted
                // word. greedyString() consumes the rest of the input, which is why description
                // and reason always come last. Radius is bounded below at 0.1, so smaller values
                // are rejected before executeArea runs.
                dispatcher.register(class_2170.method_9247("odyssey")
                                .then(class_2170.method_9247("poi")
                                                .then(class_2170.method_9247("nominate")
                                                                .requires(source -> source.method_9259(
                                                                                PERMISSION_LEVEL_PLAYER))
                                                                .then(class_2170.method_9244("name", StringArgumentType.string())
                                                                                .then(class_2170.method_9244("category",
                                                                                                StringArgumentType.string())
                                                                                                .then(class_2170.method_9244("description",
                                                                                                                StringArgumentType.greedyString())
                                                                                                                .executes(ctx -> executeNominate(
                                                                                                                                ctx.getSource(),
                                                                                                                                pois,
                                                                                                                                StringArgumentType
                                                                                                                                                .getString(ctx,
                                                                                                                                                                "name"),
                                                                                                                                StringArgumentType
                                                                                                                                                .getString(ctx,
                                                                                                                                                                "category"),
                                                                                                                                StringArgumentType
                                                                                                                                                .getString(ctx,
                                                                                                                                                                "description")))))))
                                                .then(class_2170.method_9247("mine")
                                                                .requires(source -> source.method_9259(
                                                                                PERMISSION_LEVEL_PLAYER))
                                                                .executes(ctx -> executeMine(ctx.getSource(), pois)))

                                                .then(class_2170.method_9247("list")
                                                                .requires(source -> source.method_9259(
                                                                                PERMISSION_LEVEL_STAFF_QUERY))
                                                                .executes(ctx -> executeList(ctx.getSource(), pois,
                                                                                NominationStatus.SUBMITTED))
                                                                .then(class_2170.method_9244("status",
                                                                                StringArgumentType.word())
                                                                                .suggests((ctx, builder) -> class_2172
                                                                                                .method_9253(STATUS_NAMES,
                                                                                                                builder))
                                                                                .executes(ctx -> executeListByStatusArg(
                                                                                                ctx.getSource(), pois,
                                                                                                StringArgumentType.getString(
                                                                                                                ctx, "status")))))
                                                .then(class_2170.method_9247("inspect")
                                                                .requires(source -> source.method_9259(
                                                                                PERMISSION_LEVEL_STAFF_QUERY))
                                                                .then(class_2170.method_9244("id", class_5242.method_27643())
                                                                                .executes(ctx -> executeInspect(
                                                                                                ctx.getSource(), pois,
                                                                                                class_5242.method_27645(ctx,
                                                                                                                "id")))))
                                                .then(class_2170.method_9247("approve")
                                                                .requires(source -> source.method_9259(
                                                                                PERMISSION_LEVEL_STAFF_MUTATE))
                                                                .then(class_2170.method_9244("id", class_5242.method_27643())
                                                                                .then(class_2170.method_9244("type",
                                                                                                StringArgumentType.word())
                                                                                                .suggests((ctx, builder) -> class_2172
                                                                                                                .method_9253(POI_TYPE_NAMES,
                                                                                                                                builder))
                                                                                                .executes(ctx -> executeApprove(
                                                                                                                ctx.getSource(),
                                                                                                                pois,
                                                                                                                audit,
                                                                                                                class_5242.method_27645(ctx,
                                                                                                                                "id"),
                                                                                                                StringArgumentType.getString(
                                                                                                                                ctx,
                                                                                                                                "type"),
                                                                                                                ""))
                                                                                                .then(class_2170.method_9244("reason",
                                                                                                                StringArgumentType.greedyString())
                                                                                                                .executes(ctx -> executeApprove(
                                                                                                                                ctx.getSource(),
                                                                                                                                pois,
                                                                                                                                audit,
                                                                                                                                class_5242.method_27645(ctx,
                                                                                                                                                "id"),
                                                                                                                                StringArgumentType.getString(
                                                                                                                                                ctx,
                                                                                                                                                "type"),
                                                                                                                                StringArgumentType.getString(
                                                                                                                                                ctx,
                                                                                                                                                "reason")))))))
                                                .then(class_2170.method_9247("reject")
                                                                .requires(source -> source.method_9259(
                                                                                PERMISSION_LEVEL_STAFF_MUTATE))
                                                                .then(class_2170.method_9244("id", class_5242.method_27643())
                                                                                .then(class_2170.method_9244("reason",
                                                                                                StringArgumentType.greedyString())
                                                                                                .executes(ctx -> executeReject(
                                                                                                                ctx.getSource(),
                                                                                                                pois,
                                                                                                                audit,
                                                                                                                class_5242.method_27645(ctx,
                                                                                                                                "id"),
                                                                                                                StringArgumentType.getString(
                                                                                                                                ctx,
                                                                                                                                "reason"))))))

                                                .then(class_2170.method_9247("type")
                                                                .requires(source -> source.method_9259(
                                                                                PERMISSION_LEVEL_STAFF_MUTATE))
                                                                .then(class_2170.method_9244("id", class_5242.method_27643())
                                                                                .then(class_2170.method_9244("type",
                                                                                                StringArgumentType.word())
                                                                                                .suggests((ctx, builder) -> class_2172
                                                                                                                .method_9253(POI_TYPE_NAMES_WITH_NONE,
                                                                                                                                builder))
                                                                                                .executes(ctx -> executeChangeType(
                                                                                                                ctx.getSource(),
                                                                                                                pois,
                                                                                                                audit,
                                                                                                                class_5242.method_27645(ctx,
                                                                                                                                "id"),
                                                                                                                StringArgumentType.getString(
                                                                                                                                ctx,
                                                                                                                                "type"))))))
                                                .then(class_2170.method_9247("move")
                                                                .requires(source -> source.method_9259(
                                                                                PERMISSION_LEVEL_STAFF_MUTATE))
                                                                .then(class_2170.method_9244("id", class_5242.method_27643())
                                                                                .executes(ctx -> executeMove(
                                                                                                ctx.getSource(), pois,
                                                                                                audit,
                                                                                                class_5242.method_27645(ctx,
                                                                                                                "id")))))
                                                .then(class_2170.method_9247("area")
                                                                .requires(source -> source.method_9259(
                                                                                PERMISSION_LEVEL_STAFF_MUTATE))
                                                                .then(class_2170.method_9244("id", class_5242.method_27643())
                                                                                .then(class_2170.method_9244("radius",
                                                                                                DoubleArgumentType
                                                                                                                .doubleArg(
                                                                                                                                0.1D))
                                                                                                .executes(ctx -> executeArea(
                                                                                                                ctx.getSource(),
                                                                                                                pois,
                                                                                                                audit,
                                                                                                                class_5242.method_27645(ctx,
                                                                                                                                "id"),
                                                                                                                DoubleArgumentType
                                                                                                                                .getDouble(ctx,
                                                                                                                                                "radius"))))))
                                                .then(class_2170.method_9247("disable")
                                                                .requires(source -> source.method_9259(
                                                                                PERMISSION_LEVEL_STAFF_MUTATE))
                                                                .then(class_2170.method_9244("id", class_5242.method_27643())
                                                                                .then(class_2170.method_9244("reason",
                                                                                                StringArgumentType.greedyString())
                                                                                                .executes(ctx -> executeDisable(
                                                                                                                ctx.getSource(),
                                                                                                                pois,
                                                                                                                audit,
                                                                                                                class_5242.method_27645(ctx,
                                                                                                                                "id"),
                                                                                                                StringArgumentType.getString(
                                                                                                                                ctx,
                                                                                                                                "reason"))))))
                                                .then(class_2170.method_9247("enable")
                                                                .requires(source -> source.method_9259(
                                                                                PERMISSION_LEVEL_STAFF_MUTATE))
                                                                .then(class_2170.method_9244("id", class_5242.method_27643())
                                                                                .executes(ctx -> executeEnable(
                                                                                                ctx.getSource(), pois,
                                                                                                audit,
                                                                                                class_5242.method_27645(ctx,
                                                                                                                "id")))))
                                                .then(class_2170.method_9247("archive")
                                                                .requires(source -> source.method_9259(
                                                                                PERMISSION_LEVEL_STAFF_MUTATE))
                                                                .then(class_2170.method_9244("id", class_5242.method_27643())
                                                                                .executes(ctx -> executeArchive(
                                                                                                ctx.getSource(), pois,
                                                                                                audit,
                                                                                                class_5242.method_27645(ctx,
                                                                                                                "id")))))));
        }

        /**
         * Anchors the nomination at the calling player's position. The dimension key string and
         * the three coordinates come from the class_3222 returned by source.method_9207(), and
         * that player's method_5667() value is passed as the requester. A failed result prints its
         * reason and returns 0. Nothing is audited on either path, unlike the staff mutations that
         * go through reportMutation.
         */
        private static int executeNominate(final class_2168 source, final PoiRegistryService pois,
                        final String name, final String category, final String description)
                        throws CommandSyntaxException {
                // Position and dimension are taken from this player rather than from arguments, so
                // a nomination is placed where the nominator stands.
                final class_3222 player = source.method_9207();
                final class_243 pos = player.method_19538();
                // The dimension key is converted to a string once and reused for both the registry
                // call and the confirmation message, so both show the same text.
                final String dimensionKey = player.method_37908().method_27983().method_29177().toString();
                // Parameter order differs from the command: the registry gets name, description,
                // category, while the command takes name, category, description. Coordinates go in
                // field_1352, field_1351, field_1350 order, the same order the message prints
                // them.
                final PoiMutationResult result = pois.nominate(source.method_9211(), name, description, category,
                                dimensionKey, pos.field_1352, pos.field_1351, pos.field_1350, player.method_5667());
                // Returning 0 makes Brigadier count the command as unsuccessful; the reason text
                // comes straight from the registry's result.
                if (!result.success()) {
                        source.method_9213(class_2561.method_43470("No se pudo nominar: " + result.reason()));
                        return 0;
                }
                // Coordinates are rounded to one decimal only in this message; the registry
                // received the full doubles. For example, standing at 10.26, 64.0, -3.449 prints
                // (10.3, 64.0, -3.4).
                source.method_9226(() -> class_2561.method_43470(
                                "POI nominado (" + result.poiId() + "): '" + name + "' en " + dimensionKey
                                                + " (" + fmt(pos.field_1352) + ", " + fmt(pos.field_1351) + ", "
                                                + fmt(pos.field_1350) + "). Queda en revisión de staff."),
                                false);
                return 1;
        }

        /**
         * Lists only the caller's own nominations, looked up by the player's method_5667() value,
         * so it goes through method_9207 like nominate. The header carries the count, so an empty
         * result prints a header ending in (0): with no lines after it, and the command still
         * returns 1.
         */
        private static int executeMine(final class_2168 source, final PoiRegistryService pois)
                        throws CommandSyntaxException {
                final class_3222 player = source.method_9207();
                final List<PoiRecord> mine = pois.listByRequester(source.method_9211(), player.method_5667());
                source.method_9226(
                                () -> class_2561.method_43470(
                                                "Tus nominaciones (" + mine.size() + "):"),
                                false);
                // One message per record, formatted by summarizeLine, in whatever order
                // listByRequester returned them.
                for (final PoiRecord r : mine) {
                        source.method_9226(
                                        () -> class_2561.method_43470(" - " + summarizeLine(r)), false);
                }
                return 1;
        }

        /**
         * Converts the typed word with NominationStatus.parse. An unknown word echoes the raw
         * input in an error and returns 0 without querying the registry. A recognized status is
         * handed to executeList, the same method the bare list form calls with SUBMITTED.
         */
        private static int executeListByStatusArg(final class_2168 source, final PoiRegistryService pois,
                        final String rawStatus) {
                final java.util.Optional<NominationStatus> parsed = NominationStatus.parse(rawStatus);
                if (parsed.isEmpty()) {
                        source.method_9213(class_2561.method_43470("Estado inválido: '" + rawStatus + "'."));
                        return 0;
                }
                return executeList(source, pois, parsed.get());
        }

        /**
         * Shared by the bare list, fixed to SUBMITTED, and the status-argument form. The header
         * shows the status's string form and the match count. With no matches only the header
         * appears and 1 is still returned. No player is read here, so the only gate is the level-2
         * requires predicate.
         */
        private static int executeList(final class_2168 source, final PoiRegistryService pois,
                        final NominationStatus status) {
                final List<PoiRecord> list = pois.listByStatus(source.method_9211(), status);
                source.method_9226(
                                () -> class_2561.method_43470(
                                                "POIs en " + status + " (" + list.size() + "):"),
                                false);
                // Each record becomes its own message through summarizeLine, keeping the order
                // listByStatus returned.
                for (final PoiRecord r : list) {
                        source.method_9226(() -> class_2561.method_43470(" - " + summarizeLine(r)), false);
                }
                return 1;
        }

        /**
         * Prints every stored field of one record across several messages, fetched by id through
         * find. A missing id prints an error and returns 0. The anchor line includes
         * interactionRadius, which summarizeLine leaves out, and the type line uses the PoiType's
         * displayName rather than its string form.
         */
        private static int executeInspect(final class_2168 source, final PoiRegistryService pois,
                        final java.util.UUID poiId) {
                final java.util.Optional<PoiRecord> found = pois.find(source.method_9211(), poiId);
                if (found.isEmpty()) {
                        source.method_9213(class_2561.method_43470("No existe ningún POI con id " + poiId));
                        return 0;
                }
                final PoiRecord r = found.get();
                source.method_9226(
                                () -> class_2561.method_43470(
                                                "POI " + r.poiId() + " — " + r.name()),
                                false);
                source.method_9226(() -> class_2561.method_43470(" - descripción: " + r.description()), false);
                source.method_9226(() -> class_2561.method_43470(" - categoría: " + r.category()), false);
                source.method_9226(() -> class_2561.method_43470(
                                " - ancla: " + r.dimensionKey() + " (" + fmt(r.x()) + ", " + fmt(r.y()) + ", "
                                                + fmt(r.z()) + ") radio=" + r.interactionRadius()),
                                false);
                source.method_9226(() -> class_2561.method_43470(
                                " - solicitante=" + r.requesterUuid() + " creado=" + r.createdAt()
                                                + " actualizado=" + r.updatedAt()),
                                false);
                // The stateVersion is shown alongside status, type and the active flag on a single
                // line.
                source.method_9226(() -> class_2561.method_43470(
                                " - estado=" + r.nominationStatus() + " tipo=" + r.poiType().displayName()
                                                + " activo=" + r.active() + " stateVersion=" + r.stateVersion()),
                                false);
                // The review line appears only when reviewerUuid is set; a null decisionReason is
                // printed as an empty string rather than the word null.
                if (r.reviewerUuid() != null) {
                        source.method_9226(() -> class_2561.method_43470(
                                        " - revisor=" + r.reviewerUuid() + " decididoEn=" + r.decidedAt()
                                                        + " motivo=" + (r.decisionReason() == null ? "" : r.decisionReason())),
                                        false);
                }
                return 1;
        }

        /**
         * Reached from both approve forms. Without a reason argument the tree passes an empty
         * string, so the audit detail then ends in reason= with nothing after it. The calling
         * player's method_5667() value serves both as the registry's reviewer and as the audit
         * actor.
         */
        private static int executeApprove(final class_2168 source, final PoiRegistryService pois,
                        final AuditEventService audit, final java.util.UUID poiId, final String rawType,
                        final String reason) throws CommandSyntaxException {
                final java.util.Optional<PoiType> parsedType = PoiType.parse(rawType);
                // An unparsable word and a parse result of NONE both take this branch, so
                // approving as none fails with the same message as a typo. executeChangeType, by
                // contrast, accepts NONE.
                if (parsedType.isEmpty() || parsedType.get() == PoiType.NONE) {
                        source.method_9213(
                                        class_2561.method_43470("Tipo inválido: '" + rawType
                                                        + "'. Usa pokestop o gym."));
                        return 0;
                }
                final class_3222 reviewer = source.method_9207();
                final PoiMutationResult result = pois.approve(source.method_9211(), poiId, parsedType.get(),
                                reviewer.method_5667(), reason);
                // Audit detail is type= plus the PoiType's string form, then reason= and the
                // reason text; reportMutation adds the poi=<id> prefix in front.
                return reportMutation(source, audit, "poi.approved", reviewer.method_5667(), poiId, result,
                                "type=" + parsedType.get() + " reason=" + reason);
        }

        /**
         * Mirrors executeApprove without a type. The reason is mandatory in the tree and goes both
         * to the registry and into the audit detail as reason=<text>. The calling player's id is
         * reviewer and audit actor.
         */
        private static int executeReject(final class_2168 source, final PoiRegistryService pois,
                        final AuditEventService audit, final java.util.UUID poiId, final String reason)
                        throws CommandSyntaxException {
                final class_3222 reviewer = source.method_9207();
                final PoiMutationResult result = pois.reject(source.method_9211(), poiId, reviewer.method_5667(), reason);
                return reportMutation(source, audit, "poi.rejected", reviewer.method_5667(), poiId, result,
                                "reason=" + reason);
        }

        /**
         * NONE is a valid target here, so a record's type can be cleared. Only the new type is
         * written to the audit detail; the previous type is not recorded by this method.
         */
        private static int executeChangeType(final class_2168 source, final PoiRegistryService pois,
                        final AuditEventService audit, final java.util.UUID poiId, final String rawType) {
                final java.util.Optional<PoiType> parsedType = PoiType.parse(rawType);
                if (parsedType.isEmpty()) {
                        source.method_9213(
                                        class_2561.method_43470("Tipo inválido: '" + rawType
                                                        + "'. Usa none, pokestop o gym."));
                        return 0;
                }
                // The actor comes from method_9228(), checked for null before its method_5667() is
                // read. A null is passed straight through to reportMutation and audit.record
                // instead of ending the command.
                final java.util.UUID actorUuid = source.method_9228() != null ? source.method_9228().method_5667() : null;
                final PoiMutationResult result = pois.changeType(source.method_9211(), poiId, parsedType.get());
                return reportMutation(source, audit, "poi.type_changed", actorUuid, poiId, result,
                                "newType=" + parsedType.get());
        }

        /**
         * Moves the anchor to where the calling player stands, picking dimension and coordinates
         * the same way executeNominate does, so neither is an argument.
         */
        private static int executeMove(final class_2168 source, final PoiRegistryService pois,
                        final AuditEventService audit, final java.util.UUID poiId) throws CommandSyntaxException {
                final class_3222 player = source.method_9207();
                final class_243 pos = player.method_19538();
                final String dimensionKey = player.method_37908().method_27983().method_29177().toString();
                final PoiMutationResult result = pois.moveAnchor(source.method_9211(), poiId, dimensionKey,
                                pos.field_1352, pos.field_1351, pos.field_1350);
                // Audit detail example for a player at 1.0, 70.25, -8.0: to=<dimension>
                // (1.0,70.3,-8.0). There are no spaces after the commas, unlike the nominate
                // message.
                return reportMutation(source, audit, "poi.anchor_moved", player.method_5667(), poiId, result,
                                "to=" + dimensionKey + " (" + fmt(pos.field_1352) + "," + fmt(pos.field_1351) + ","
                                                + fmt(pos.field_1350) + ")");
        }

        /**
         * The radius has already passed the 0.1 lower bound declared in the tree, and this method
         * adds no upper bound. The audit detail prints the raw double, not fmt, so 2.5 appears as
         * radius=2.5 and 3 as radius=3.0. Actor handling is the same null-tolerant method_9228()
         * pattern as executeChangeType.
         */
        private static int executeArea(final class_2168 source, final PoiRegistryService pois,
                        final AuditEventService audit, final java.util.UUID poiId, final double radius) {
                final java.util.UUID actorUuid = source.method_9228() != null ? source.method_9228().method_5667() : null;
                final PoiMutationResult result = pois.changeArea(source.method_9211(), poiId, radius);
                return reportMutation(source, audit, "poi.area_changed", actorUuid, poiId, result,
                                "radius=" + radius);
        }

        /**
         * The required reason goes to disable and is also copied into the audit detail as
         * reason=<text>. The actor may be null, as in executeChangeType.
         */
        private static int executeDisable(final class_2168 source, final PoiRegistryService pois,
                        final AuditEventService audit, final java.util.UUID poiId, final String reason) {
                final java.util.UUID actorUuid = source.method_9228() != null ? source.method_9228().method_5667() : null;
                final PoiMutationResult result = pois.disable(source.method_9211(), poiId, reason);
                return reportMutation(source, audit, "poi.disabled", actorUuid, poiId, result, "reason=" + reason);
        }

        /**
         * Takes no reason. The empty detail makes the audit text poi=<id> followed by a trailing
         * space.
         */
        private static int executeEnable(final class_2168 source, final PoiRegistryService pois,
                        final AuditEventService audit, final java.util.UUID poiId) {
                final java.util.UUID actorUuid = source.method_9228() != null ? source.method_9228().method_5667() : null;
                final PoiMutationResult result = pois.enable(source.method_9211(), poiId);
                return reportMutation(source, audit, "poi.enabled", actorUuid, poiId, result, "");
        }

        /**
         * Same shape as executeEnable: only the id, an empty audit detail and a possibly null
         * actor.
         */
        private static int executeArchive(final class_2168 source, final PoiRegistryService pois,
                        final AuditEventService audit, final java.util.UUID poiId) {
                final java.util.UUID actorUuid = source.method_9228() != null ? source.method_9228().method_5667() : null;
                final PoiMutationResult result = pois.archive(source.method_9211(), poiId);
                return reportMutation(source, audit, "poi.archived", actorUuid, poiId, result, "");
        }

        /**
         * Common tail of every staff mutation. A failed result prints its reason, returns 0 and
         * writes no audit entry, so audit records exist only for results the registry reported as
         * successful. On success the audit text is poi=, the id, a space, then the detail, for
         * example poi=<id> radius=2.5. The OK line is the only method_9226 call in this class that
         * passes true as its second argument.
         */
        private static int reportMutation(final class_2168 source, final AuditEventService audit,
                        final String auditType, final java.util.UUID actorUuid, final java.util.UUID poiId,
                        final PoiMutationResult result, final String detail) {
                if (!result.success()) {
                        source.method_9213(class_2561.method_43470("No se pudo completar la acción: " + result.reason()));
                        return 0;
                }
                // The audit entry is written before the OK message. If record throws, the OK
                // message is never sent even though the registry already reported success.
                audit.record(source.method_9211(), auditType, actorUuid, "poi=" + poiId + " " + detail);
                source.method_9226(() -> class_2561.method_43470("OK (" + poiId + ")"), true);
                return 1;
        }

        /**
         * One-line form used by mine and list: id, quoted name, bracketed category, status,
         * display type, dimension, and coordinates at one decimal. It leaves out the radius and
         * review data that inspect shows. Example for a record at 12.34, 64, -5.5: <id> 'Fuente'
         * [parque] <status> tipo=<display> <dimension> (12.3,64.0,-5.5).
         */
        private static String summarizeLine(final PoiRecord poi) {
                return poi.poiId()
                                + " '"
                                + poi.name()
                                + "' ["
                                + poi.category()
                                + "] "
                                + poi.nominationStatus()
                                + " tipo="
                                + poi.poiType().displayName()
                                + " "
                                + poi.dimensionKey()
                                + " ("
                                + fmt(poi.x())
                                + ","
                                + fmt(poi.y())
                                + ","
                                + fmt(poi.z())
                                + ")";
        }

        /**
         * Locale.ROOT keeps a dot as the decimal separator whatever the server's default locale.
         * %.1f rounds half-up to one decimal: 12.34 gives 12.3, 7 gives 7.0 and -0.96 gives -1.0.
         */
        private static String fmt(final double v) {
                return String.format(Locale.ROOT, "%.1f", v);
        }
}

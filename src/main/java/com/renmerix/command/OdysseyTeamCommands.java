/*
 * Registers the `/odyssey team` admin commands. `get` and `list` need the query permission level;
 * `set`, `clear`, `reset` and `give-contract` need the higher mutate level; `lobby` has no check.
 * Mutating handlers share an order: release the target's gym defenders when a `GymDefenderService`
 * is present, change the team through `TeamService`, write an audit record with the acting
 * entity's UUID (null when the source has no entity), then message both the command source and the
 * target player. `reset` also sends `OpenTeamSelectionPayload` so the client opens team selection,
 * and `give-contract` inserts contract items and drops any remainder at the player.
 */
package com.renmerix.command;

import com.renmerix.catalog.OdysseyItems;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.api.AuditEventService;
import com.renmerix.core.api.GymDefenderService;
import com.renmerix.core.api.TeamService;
import com.renmerix.network.OpenTeamSelectionPayload;
import com.renmerix.team.TeamAssignmentResult;
import com.renmerix.team.TeamId;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class OdysseyTeamCommands {
    /**
     * Read-only queries need level 2, while anything that changes a team or hands out items needs
     * level 3, so query access can be granted without mutation rights.
     */
    private static final int PERMISSION_LEVEL_QUERY = 2;
    private static final int PERMISSION_LEVEL_MUTATE = 3;

    private OdysseyTeamCommands() {
    }

    /**
     * Convenience overload that takes the gym defender service from RenmeRix.
     */
    public static void register(
            CommandDispatcher<class_2168> dispatcher,
            TeamService teamService,
            AuditEventService audit) {
        // Pulls the defender service from `RenmeRix`. The handlers skip defender release when that
        // service is null, so a missing service only disables eviction.
        register(dispatcher, teamService, audit, RenmeRix.gymDefenders());
    }

    /**
     * The service references are captured in the command lambdas at registration time, so swapping
     * services later requires registering again.
     */
    public static void register(
            CommandDispatcher<class_2168> dispatcher,
            TeamService teamService,
            AuditEventService audit,
            GymDefenderService gymDefenderService) {
        // The `team` argument is a free word; `suggests` only offers mystic, valor and instinct,
        // and `executeSet` validates the input through `TeamId.parse`. For `give-contract`,
        // `amount` is optional: the bare form gives 1, and the explicit form accepts 1 to 64.
        // `lobby` lacks a `requires` check and delegates to
        // `OdysseyLobbyCommands.executeTravelSelf` for the caller.
        dispatcher.register(class_2170.method_9247("odyssey")
                .then(class_2170.method_9247("team")
                        .then(class_2170.method_9247("get")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_QUERY))
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(ctx -> executeGet(
                                                ctx.getSource(),
                                                teamService,
                                                class_2186.method_9315(ctx, "player")))))
                        .then(class_2170.method_9247("list")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_QUERY))
                                .executes(ctx -> executeList(ctx.getSource(), teamService)))
                        .then(class_2170.method_9247("set")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_MUTATE))
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .then(class_2170.method_9244("team", StringArgumentType.word())
                                                .suggests((ctx, builder) -> class_2172.method_9253(
                                                        new String[]{"mystic", "valor", "instinct"},
                                                        builder))
                                                .executes(ctx -> executeSet(
                                                        ctx.getSource(),
                                                        teamService,
                                                        audit,
                                                        gymDefenderService,
                                                        class_2186.method_9315(ctx, "player"),
                                                        StringArgumentType.getString(ctx, "team"))))))
                        .then(class_2170.method_9247("clear")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_MUTATE))
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(ctx -> executeClear(
                                                ctx.getSource(),
                                                teamService,
                                                audit,
                                                gymDefenderService,
                                                class_2186.method_9315(ctx, "player")))))
                        .then(class_2170.method_9247("reset")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_MUTATE))
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(ctx -> executeReset(
                                                ctx.getSource(),
                                                teamService,
                                                audit,
                                                gymDefenderService,
                                                class_2186.method_9315(ctx, "player")))))
                        .then(class_2170.method_9247("give-contract")
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_MUTATE))
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(ctx -> executeGiveContract(ctx.getSource(),
                                                class_2186.method_9315(ctx, "player"), 1))
                                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, 64))
                                                .executes(ctx -> executeGiveContract(ctx.getSource(),
                                                        class_2186.method_9315(ctx, "player"),
                                                        IntegerArgumentType.getInteger(ctx, "amount"))))))
                        .then(class_2170.method_9247("lobby").executes(ctx -> OdysseyLobbyCommands.executeTravelSelf(
                                ctx.getSource(),
                                RenmeRix.lobbies())))));
    }

    /**
     * Replies with the player name, the team's display name and its enum name in parentheses,
     * without broadcasting.
     */
    private static int executeGet(
            class_2168 source,
            TeamService teamService,
            class_3222 player) {
        // The result of `currentTeam` is used directly, so this relies on it returning a `TeamId`
        // for every player.
        var team = teamService.currentTeam(source.method_9211(), player.method_5667());
        source.method_9226(() -> class_2561.method_43470(player.method_5477().getString() + ": "
                        + team.displayName() + " (" + team.name() + ")"),
                false);
        return 1;
    }

    /**
     * Covers only players currently online: a header with the count, then one non-broadcast line
     * per player.
     */
    private static int executeList(class_2168 source, TeamService teamService) {
        var playerList = source.method_9211().method_3760().method_14571();
        source.method_9226(() -> class_2561.method_43470("Equipos de jugadores conectados (" + playerList.size() + "):"), false);
        for (var player : playerList) {
            var team = teamService.currentTeam(source.method_9211(), player.method_5667());
            // Each feedback lambda captures the player and team of its own iteration, so lines are
            // not mixed up if messages are built lazily.
            source.method_9226(() -> class_2561.method_43470(" - " + player.method_5477().getString() + ": " + team.displayName()),
                    false);
        }
        return 1;
    }

    /**
     * Changes the target's team. A same-team request is rejected before any side effect, and the
     * old team is kept in `current` so the audit record and message can show it after the clear
     * below.
     */
    private static int executeSet(
            class_2168 source,
            TeamService teamService,
            AuditEventService audit,
            GymDefenderService gymDefenderService,
            class_3222 player,
            String rawTeam) {
        var parsedOpt = TeamId.parse(rawTeam);
        // An unparsable name and an explicit NONE are both rejected; removing a team goes only
        // through `team clear`.
        if (parsedOpt.isEmpty() || parsedOpt.get() == TeamId.NONE) {
            source.method_9213(class_2561.method_43470(
                    "Equipo inválido: '" + rawTeam + "'. Usa mystic, valor o instinct (usa 'team clear' para quitar el equipo)."));
            return 0;
        }
        var newTeam = parsedOpt.get();
        var current = teamService.currentTeam(source.method_9211(), player.method_5667());
        // This check runs before defender release, so re-assigning the same team evicts nothing.
        if (current == newTeam) {
            source.method_9213(class_2561.method_43470("§e" + player.method_5477().getString() + " ya pertenece al Equipo " + newTeam.displayName() + "."));
            return 0;
        }

        // Defenders are released before the team changes. The eviction count is broadcast to
        // operators and shown to the player only when it is above 0.
        if (gymDefenderService != null) {
            int evicted = gymDefenderService.releaseAllDefendersOfPlayer(source.method_9211(), player.method_5667());
            if (evicted > 0) {
                source.method_9226(() -> class_2561.method_43470("§eSe retiraron " + evicted + " Pokémon defensores de gimnasios de "
                        + player.method_5477().getString() + " para evitar conflictos territoriales."), true);
                player.method_43496(class_2561.method_43470("§eTus Pokémon defensores en gimnasios han sido retirados de vuelta a tu cuenta debido al cambio de equipo."));
            }
        }

        // A player who already has a real team is cleared first, so `assign` always starts from a
        // player without a team.
        if (current != null && current != TeamId.NONE) {
            teamService.clear(source.method_9211(), player.method_5667());
        }

        // On failure the reason from `TeamService` is shown and 0 is returned, with no audit
        // record written.
        TeamAssignmentResult result = teamService.assign(source.method_9211(), player.method_5667(), newTeam);
        if (!result.success()) {
            source.method_9213(class_2561.method_43470("No se pudo asignar el equipo: " + result.reason()));
            return 0;
        }

        // The actor is null for sources without an entity, such as the server console, and is
        // recorded as such.
        UUID actorUuid = source.method_9228() != null ? source.method_9228().method_5667() : null;
        // `from` uses `current`, read before the clear, because after the clear
        // `result.previousTeam()` would no longer show the real old team.
        audit.record(
                source.method_9211(),
                "team.admin_assigned",
                actorUuid,
                "player=" + player.method_5667() + " from=" + current + " to=" + result.newTeam());

        // The team held before the clear above; result.previousTeam() is NONE once it has been cleared.
        source.method_9226(() -> class_2561.method_43470("§a" + player.method_5477().getString() + ": " +
                current.displayName() + " -> " + result.newTeam().displayName()), true);
        // The target is told directly as well as through the broadcast to operators, so they learn
        // of the change even without operator messages.
        player.method_43496(class_2561.method_43470("§aUn administrador te ha asignado al Equipo " + newTeam.displayName() + "."));
        return 1;
    }

    /**
     * Removes the team without selecting a new one. Unlike `set`, it does not check whether the
     * player had a team, so clearing someone already without one still writes an audit record and
     * sends messages.
     */
    private static int executeClear(
            class_2168 source,
            TeamService teamService,
            AuditEventService audit,
            GymDefenderService gymDefenderService,
            class_3222 player) {
        if (gymDefenderService != null) {
            int evicted = gymDefenderService.releaseAllDefendersOfPlayer(source.method_9211(), player.method_5667());
            if (evicted > 0) {
                source.method_9226(() -> class_2561.method_43470("§eSe retiraron " + evicted + " Pokémon defensores de gimnasios de "
                        + player.method_5477().getString() + "."), true);
                player.method_43496(class_2561.method_43470("§eTus Pokémon defensores en gimnasios han sido retirados de vuelta a tu cuenta."));
            }
        }

        // The team held before the clear comes from the result's `previousTeam`, which the audit
        // record and the feedback both use.
        TeamAssignmentResult result = teamService.clear(source.method_9211(), player.method_5667());

        UUID actorUuid = source.method_9228() != null ? source.method_9228().method_5667() : null;
        audit.record(
                source.method_9211(),
                "team.cleared",
                actorUuid,
                "player=" + player.method_5667() + " from=" + result.previousTeam());

        source.method_9226(() -> class_2561.method_43470(player.method_5477().getString() + ": equipo limpiado (era " +
                result.previousTeam().displayName() + ")"), true);
        player.method_43496(class_2561.method_43470("§eUn administrador ha limpiado tu equipo. Ahora estás sin equipo (NONE)."));
        return 1;
    }

    /**
     * Same steps as `executeClear`, except for a distinct audit event name and the extra payload
     * that prompts the player to choose again.
     */
    private static int executeReset(
            class_2168 source,
            TeamService teamService,
            AuditEventService audit,
            GymDefenderService gymDefenderService,
            class_3222 player) {
        if (gymDefenderService != null) {
            int evicted = gymDefenderService.releaseAllDefendersOfPlayer(source.method_9211(), player.method_5667());
            if (evicted > 0) {
                source.method_9226(() -> class_2561.method_43470("§eSe retiraron " + evicted + " Pokémon defensores de gimnasios de "
                        + player.method_5477().getString() + "."), true);
                player.method_43496(class_2561.method_43470("§eTus Pokémon defensores en gimnasios han sido retirados de vuelta a tu cuenta."));
            }
        }

        TeamAssignmentResult result = teamService.clear(source.method_9211(), player.method_5667());

        UUID actorUuid = source.method_9228() != null ? source.method_9228().method_5667() : null;
        audit.record(
                source.method_9211(),
                "team.reset_to_selection",
                actorUuid,
                "player=" + player.method_5667() + " from=" + result.previousTeam());

        // The payload is sent after the clear, so the selection screen opens while the player has
        // no team.
        ServerPlayNetworking.send(player, new OpenTeamSelectionPayload());

        source.method_9226(() -> class_2561.method_43470("§aEquipo de " + player.method_5477().getString() +
                " reiniciado con éxito. Se le ha abierto la pantalla de selección de equipo."), true);
        player.method_43496(class_2561.method_43470("§6§l¡Tu equipo ha sido reiniciado por un administrador! §fPor favor elige tu nuevo equipo en la pantalla."));
        return 1;
    }

    /**
     * Always returns 1, and the message reports the requested amount even when part of it ends up
     * dropped at the player.
     */
    private static int executeGiveContract(class_2168 source, class_3222 player, int amount) {
        class_1799 stack = new class_1799(OdysseyItems.TEAM_CONTRACT, amount);
        // The insert shrinks `stack` by the amount it stores. For example, with room for 20 of a
        // requested 64, 44 stay in `stack` and are dropped. A full insert leaves the stack empty
        // and nothing is dropped.
        boolean added = player.method_31548().method_7394(stack);
        if (!added || !stack.method_7960()) {
            player.method_7328(stack, false);
        }
        source.method_9226(() -> class_2561.method_43470("§aEntregado(s) " + amount + "x Contrato de Equipo a " + player.method_5477().getString() + "."), true);
        player.method_43496(class_2561.method_43470("§6Has recibido " + amount + "x Contrato de Equipo Odyssey. Úsalo para elegir o cambiar de equipo."));
        return 1;
    }
}

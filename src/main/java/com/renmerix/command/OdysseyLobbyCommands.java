/*
 * Builds a team lobby command tree for a Brigadier dispatcher and sends each subcommand to a
 * static handler, which parses the team, calls LobbyService and reports back to the command
 * source. register must be called with the dispatcher and the service, and the lambdas hand that
 * same service to every handler. Beyond it, the class holds only constants. Handlers return 1 on
 * success and 0 after sending an error, so the dispatcher's result count shows whether the action
 * ran. Team arguments go through TeamId.parse and reject TeamId.NONE, while self-travel asks
 * RenmeRix.teams() for the caller's current team instead.
 */
package com.renmerix.command;

import com.renmerix.core.RenmeRix;
import com.renmerix.core.api.LobbyService;
import com.renmerix.lobby.LobbyConfigEntry;
import com.renmerix.lobby.LobbyTeleportResult;
import com.renmerix.lobby.LobbyValidationResult;
import com.renmerix.team.TeamId;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Optional;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Static-only holder; the private constructor below keeps it from being instantiated.
 */
public final class OdysseyLobbyCommands {

    /**
     * Both levels are 2, so query and mutate nodes admit the same sources today; raising only
     * PERMISSION_LEVEL_MUTATE would keep list, inspect and team travel open while locking set,
     * enable, disable and reload.
     */
    private static final int PERMISSION_LEVEL_QUERY = 2;
    private static final int PERMISSION_LEVEL_MUTATE = 2;

    /**
     * Feeds tab suggestions on every team argument and fixes the order of the list output; each
     * entry must be accepted by TeamId.parse, or executeList throws from orElseThrow.
     */
    private static final String[] TEAM_NAMES = {"mystic", "valor", "instinct"};

    private OdysseyLobbyCommands() {}

    /**
     * Builds one subtree and mounts it under the literal "odyssey", so subcommands are typed as
     * "odyssey lobby ...". A Brigadier requires on a node guards that node and everything beneath
     * it, so the checks on set, enable, disable, list, inspect and reload cover all their
     * arguments.
     */
    public static void register(CommandDispatcher<net.minecraft.class_2168> dispatcher, LobbyService lobbyService) {
        // The bare node and its travel child both run executeTravelSelf with no permission check;
        // only the team argument under travel requires PERMISSION_LEVEL_QUERY, so going to your
        // own lobby is open while choosing another team's is not.
        LiteralArgumentBuilder<net.minecraft.class_2168> lobbyNode = class_2170.method_9247("lobby")
                .executes(ctx -> executeTravelSelf(ctx.getSource(), lobbyService))
                .then(class_2170.method_9247("travel")
                        .executes(ctx -> executeTravelSelf(ctx.getSource(), lobbyService))
                        .then(class_2170.method_9244("team", StringArgumentType.word())
                                .requires(source -> source.method_9259(PERMISSION_LEVEL_QUERY))
                                .suggests((ctx, builder) -> class_2172.method_9253(TEAM_NAMES, builder))
                                .executes(ctx -> executeTravelTeam(ctx.getSource(), lobbyService, StringArgumentType.getString(ctx, "team")))))
                .then(class_2170.method_9247("set").requires(source -> source.method_9259(PERMISSION_LEVEL_MUTATE))
                        .then(class_2170.method_9244("team", StringArgumentType.word())
                                .suggests((ctx, builder) -> class_2172.method_9253(TEAM_NAMES, builder))
                                // Comando rápido: cuando el jugador usa 'lobby set <team>' directamente
                                .executes(ctx -> executeSetHere(ctx.getSource(), lobbyService, StringArgumentType.getString(ctx, "team")))
                                // Comando avanzado con coordenadas: 'lobby set <team> <x> <y> <z> [yaw] [pitch] [dimension]'
                                .then(class_2170.method_9244("x", DoubleArgumentType.doubleArg())
                                        .then(class_2170.method_9244("y", DoubleArgumentType.doubleArg())
                                                .then(class_2170.method_9244("z", DoubleArgumentType.doubleArg())
                                                        .executes(ctx -> executeSetCoords(ctx.getSource(), lobbyService,
                                                                StringArgumentType.getString(ctx, "team"),
                                                                DoubleArgumentType.getDouble(ctx, "x"),
                                                                DoubleArgumentType.getDouble(ctx, "y"),
                                                                DoubleArgumentType.getDouble(ctx, "z"),
                                                                0.0F, 0.0F, null))
                                                        .then(class_2170.method_9244("yaw", FloatArgumentType.floatArg())
                                                                .then(class_2170.method_9244("pitch", FloatArgumentType.floatArg())
                                                                        .executes(ctx -> executeSetCoords(ctx.getSource(), lobbyService,
                                                                                StringArgumentType.getString(ctx, "team"),
                                                                                DoubleArgumentType.getDouble(ctx, "x"),
                                                                                DoubleArgumentType.getDouble(ctx, "y"),
                                                                                DoubleArgumentType.getDouble(ctx, "z"),
                                                                                FloatArgumentType.getFloat(ctx, "yaw"),
                                                                                FloatArgumentType.getFloat(ctx, "pitch"),
                                                                                null))
                                                                        .then(class_2170.method_9244("dimension", StringArgumentType.string())
                                                                                .executes(ctx -> executeSetCoords(ctx.getSource(), lobbyService,
                                                                                        StringArgumentType.getString(ctx, "team"),
                                                                                        DoubleArgumentType.getDouble(ctx, "x"),
                                                                                        DoubleArgumentType.getDouble(ctx, "y"),
                                                                                        DoubleArgumentType.getDouble(ctx, "z"),
                                                                                        FloatArgumentType.getFloat(ctx, "yaw"),
                                                                                        FloatArgumentType.getFloat(ctx, "pitch"),
                                                                                        StringArgumentType.getString(ctx, "dimension")))))))))))
                .then(class_2170.method_9247("enable").requires(source -> source.method_9259(PERMISSION_LEVEL_MUTATE))
                        .then(class_2170.method_9244("team", StringArgumentType.word())
                                .suggests((ctx, builder) -> class_2172.method_9253(TEAM_NAMES, builder))
                                .executes(ctx -> executeToggleEnabled(ctx.getSource(), lobbyService, StringArgumentType.getString(ctx, "team"), true))))
                .then(class_2170.method_9247("disable").requires(source -> source.method_9259(PERMISSION_LEVEL_MUTATE))
                        .then(class_2170.method_9244("team", StringArgumentType.word())
                                .suggests((ctx, builder) -> class_2172.method_9253(TEAM_NAMES, builder))
                                .executes(ctx -> executeToggleEnabled(ctx.getSource(), lobbyService, StringArgumentType.getString(ctx, "team"), false))))
                .then(class_2170.method_9247("list").requires(source -> source.method_9259(PERMISSION_LEVEL_QUERY))
                        .executes(ctx -> executeList(ctx.getSource(), lobbyService)))
                .then(class_2170.method_9247("inspect").requires(source -> source.method_9259(PERMISSION_LEVEL_QUERY))
                        .then(class_2170.method_9244("team", StringArgumentType.word())
                                .suggests((ctx, builder) -> class_2172.method_9253(TEAM_NAMES, builder))
                                .executes(ctx -> executeInspect(ctx.getSource(), lobbyService, StringArgumentType.getString(ctx, "team")))))
                .then(class_2170.method_9247("reload").requires(source -> source.method_9259(PERMISSION_LEVEL_MUTATE))
                        .executes(ctx -> executeReload(ctx.getSource(), lobbyService)));

        // The root "lobby" registered next carries only the self-travel executor, so "lobby" alone
        // works at the root but "lobby set valor" is only reachable under "odyssey".
        dispatcher.register(class_2170.method_9247("odyssey").then(lobbyNode));
        dispatcher.register(class_2170.method_9247("lobby").executes(ctx -> executeTravelSelf(ctx.getSource(), lobbyService)));
    }

    /**
     * Position, rotation and dimension all come from the executing player, so a non-player source
     * is refused with 0 before the team is even parsed.
     */
    private static int executeSetHere(net.minecraft.class_2168 source, LobbyService lobbyService, String rawTeam) {
        if (source.method_9228() instanceof class_3222 player) {
            // The filter makes a name that parses to TeamId.NONE fail like an unknown one: "valor"
            // yields a team, while "xyz" yields empty and takes the error path with result 0.
            Optional<TeamId> parsed = TeamId.parse(rawTeam).filter(t -> t != TeamId.NONE);
            if (parsed.isEmpty()) {
                source.method_9213(class_2561.method_43470("§cEquipo inválido: '" + rawTeam + "'. Opciones: mystic, valor, instinct."));
                return 0;
            }
            TeamId team = parsed.get();
            // Stored as the string form of the id reached from the player's world, the same
            // namespaced form as the "minecraft:overworld" fallback in executeSetCoords.
            String dim = player.method_37908().method_27983().method_29177().toString();
            double x = player.method_23317();
            double y = player.method_23318();
            double z = player.method_23321();
            float yaw = player.method_36454();
            float pitch = player.method_36455();

            // Passes true as the final argument, as executeSetCoords does, matching the HABILITADO
            // status reported in the feedback below.
            lobbyService.setLobby(team, dim, x, y, z, yaw, pitch, true);
            // The second feedback argument is true here and in every other mutating handler, while
            // list and inspect pass false.
            source.method_9226(() -> class_2561.method_43470(String.format(
                    "§a[Lobby] ¡Lobby del Equipo %s configurado con éxito!\n" +
                            "§7Dimensión: §f%s\n" +
                            "§7Coordenadas: §fX=%.2f, Y=%.2f, Z=%.2f (Yaw=%.1f, Pitch=%.1f)\n" +
                            "§7Estado: §aHABILITADO",
                    team.displayName(), dim, x, y, z, yaw, pitch)), true);
            return 1;
        }
        source.method_9213(class_2561.method_43470("§cEste comando sólo puede ser ejecutado por un jugador."));
        return 0;
    }

    /**
     * Reached from three executors: with only x, y and z, yaw and pitch arrive as 0.0F and
     * dimension as null; with yaw and pitch, dimension is still null. Dimension uses
     * StringArgumentType.string(), which in Brigadier accepts a colon only inside quotes, so a
     * namespaced id must be typed as "minecraft:the_nether". Unlike executeSetHere, a non-player
     * source may run it.
     */
    private static int executeSetCoords(net.minecraft.class_2168 source, LobbyService lobbyService, String rawTeam,
                                         double x, double y, double z, float yaw, float pitch, String dimension) {
        Optional<TeamId> parsed = TeamId.parse(rawTeam).filter(t -> t != TeamId.NONE);
        if (parsed.isEmpty()) {
            source.method_9213(class_2561.method_43470("§cEquipo inválido: '" + rawTeam + "'. Opciones: mystic, valor, instinct."));
            return 0;
        }
        TeamId team = parsed.get();
        String dim = dimension;
        // A missing or blank dimension falls back to the player's current world id, or to
        // "minecraft:overworld" when the source is not a player, such as the console.
        if (dim == null || dim.isBlank()) {
            if (source.method_9228() instanceof class_3222 player) {
                dim = player.method_37908().method_27983().method_29177().toString();
            } else {
                dim = "minecraft:overworld";
            }
        }
        lobbyService.setLobby(team, dim, x, y, z, yaw, pitch, true);
        // Copied into an effectively final local so the feedback lambda can capture it, since dim
        // may have been reassigned above.
        String finalDim = dim;
        source.method_9226(() -> class_2561.method_43470(String.format(
                "§a[Lobby] ¡Lobby del Equipo %s establecido en %s (X=%.2f, Y=%.2f, Z=%.2f, Yaw=%.1f)! Guardado en disco.",
                team.displayName(), finalDim, x, y, z, yaw)), true);
        return 1;
    }

    /**
     * Shared by enable and disable, which differ only in the flag; it does not check that a lobby
     * exists for the team first, leaving that to LobbyService.setLobbyEnabled.
     */
    private static int executeToggleEnabled(net.minecraft.class_2168 source, LobbyService lobbyService, String rawTeam, boolean enable) {
        Optional<TeamId> parsed = TeamId.parse(rawTeam).filter(t -> t != TeamId.NONE);
        if (parsed.isEmpty()) {
            source.method_9213(class_2561.method_43470("§cEquipo inválido: '" + rawTeam + "'."));
            return 0;
        }
        TeamId team = parsed.get();
        lobbyService.setLobbyEnabled(team, enable);
        source.method_9226(() -> class_2561.method_43470("§a[Lobby] El lobby del Equipo " + team.displayName() + " ahora está: " + (enable ? "§aHABILITADO" : "§cDESHABILITADO")), true);
        return 1;
    }

    /**
     * The team comes from RenmeRix.teams() rather than from an argument, and a player on
     * TeamId.NONE is stopped before any teleport is attempted. On success this method sends no
     * feedback of its own.
     */
    public static int executeTravelSelf(net.minecraft.class_2168 source, LobbyService lobbyService) {
        if (source.method_9228() instanceof class_3222 player) {
            // The caller's own team picks the destination, so no argument is read; the NONE case
            // is stopped on the next lines.
            TeamId team = RenmeRix.teams().currentTeam(source.method_9211(), player.method_5667());
            if (team == TeamId.NONE) {
                source.method_9213(class_2561.method_43470("§cNo perteneces a ningún equipo. Elige Mystic, Valor o Instinct primero."));
                return 0;
            }
            // Teleport failures come back as a result object rather than an exception, and its
            // reason text is appended to the error shown to the player.
            LobbyTeleportResult result = lobbyService.teleportToLobby(source.method_9211(), player, team);
            if (!result.success()) {
                source.method_9213(class_2561.method_43470("§cNo se pudo viajar al lobby: " + result.reason()));
                return 0;
            }
            return 1;
        }
        // Reached for any source whose entity is not a player, including the console.
        source.method_9213(class_2561.method_43470("§cEste comando sólo puede ser ejecutado por un jugador."));
        return 0;
    }

    /**
     * Same flow as executeTravelSelf except the team comes from the argument, so a permitted
     * player can reach any team's lobby regardless of membership; nothing is sent on success.
     */
    private static int executeTravelTeam(net.minecraft.class_2168 source, LobbyService lobbyService, String rawTeam) {
        if (source.method_9228() instanceof class_3222 player) {
            Optional<TeamId> parsed = TeamId.parse(rawTeam).filter(t -> t != TeamId.NONE);
            if (parsed.isEmpty()) {
                source.method_9213(class_2561.method_43470("§cEquipo inválido: '" + rawTeam + "'."));
                return 0;
            }
            TeamId team = parsed.get();
            LobbyTeleportResult result = lobbyService.teleportToLobby(source.method_9211(), player, team);
            if (!result.success()) {
                source.method_9213(class_2561.method_43470("§cNo se pudo viajar al lobby: " + result.reason()));
                return 0;
            }
            return 1;
        }
        source.method_9213(class_2561.method_43470("§cEste comando sólo puede ser ejecutado por un jugador."));
        return 0;
    }

    /**
     * Prints one line per TEAM_NAMES entry whether or not a configuration exists, and queries
     * readiness for each, so a team can show as unconfigured and not ready; it always returns 1.
     */
    private static int executeList(net.minecraft.class_2168 source, LobbyService lobbyService) {
        source.method_9226(() -> class_2561.method_43470("§6=== Lobbies de Equipos Odyssey ==="), false);
        for (String teamName : TEAM_NAMES) {
            // orElseThrow relies on every TEAM_NAMES entry parsing; a failure here surfaces as an
            // exception rather than a 0 result.
            TeamId team = TeamId.parse(teamName).orElseThrow();
            Optional<LobbyConfigEntry> entry = lobbyService.configFor(team);
            boolean ready = lobbyService.isReadyForTeleport(team);
            // team, entry and ready are fresh locals in each iteration, so each message supplier
            // captures its own team's values.
            source.method_9226(() -> class_2561.method_43470("§e - " + team.displayName() + ": " +
                    (entry.isPresent() ? summarize(entry.get()) : "§7(sin configuración)") +
                    " §8| §fListo=" + (ready ? "§aSI" : "§cNO")), false);
        }
        return 1;
    }

    /**
     * Validation is computed before the existence check, but its problems are shown only when an
     * entry exists; with no entry the command prints the header and "Sin configuración" and still
     * returns 1.
     */
    private static int executeInspect(net.minecraft.class_2168 source, LobbyService lobbyService, String rawTeam) {
        Optional<TeamId> parsed = TeamId.parse(rawTeam).filter(t -> t != TeamId.NONE);
        if (parsed.isEmpty()) {
            source.method_9213(class_2561.method_43470("§cEquipo inválido: '" + rawTeam + "'."));
            return 0;
        }
        TeamId team = parsed.get();
        Optional<LobbyConfigEntry> entryOpt = lobbyService.configFor(team);
        LobbyValidationResult validation = lobbyService.validate(team);

        source.method_9226(() -> class_2561.method_43470("§6=== Detalle Lobby " + team.displayName() + " ==="), false);
        if (entryOpt.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470(" §7- Sin configuración."), false);
            return 1;
        }
        LobbyConfigEntry entry = entryOpt.get();
        source.method_9226(() -> class_2561.method_43470(" §7- " + summarize(entry)), false);
        source.method_9226(() -> class_2561.method_43470(" §7- Válido: " + (validation.valid() ? "§aSI" : "§cNO")), false);
        // One red line per problem; an empty list prints nothing between the validity line and the
        // teleport line.
        for (String problem : validation.problems()) {
            source.method_9226(() -> class_2561.method_43470("   §c* " + problem), false);
        }
        // isReadyForTeleport is called inside the message supplier here, not captured beforehand
        // as executeList does.
        source.method_9226(() -> class_2561.method_43470(" §7- Teleport activo: " + (lobbyService.isReadyForTeleport(team) ? "§aSI" : "§cNO")), false);
        return 1;
    }

    /**
     * Returns 1 without checking any outcome of reload; the feedback line is sent only after
     * reload returns, so an exception from reload skips it.
     */
    private static int executeReload(net.minecraft.class_2168 source, LobbyService lobbyService) {
        lobbyService.reload();
        source.method_9226(() -> class_2561.method_43470("§a[Lobby] Configuración de lobbies recargada desde disco."), true);
        return 1;
    }

    /**
     * Reads the entry's fields directly. Each coloured value ends with §r so the next label
     * returns to default formatting, and coordinates keep one decimal, e.g. x = 12.345 prints as
     * "12.3"; a null dimension or accessRule is concatenated as "null".
     */
    private static String summarize(LobbyConfigEntry entry) {
        return "activo=" + (entry.enabled ? "§aSI§r" : "§cNO§r") +
                " dim=§b" + entry.dimension + "§r" +
                " pos=§e(" + String.format("%.1f", entry.x) + ", " + String.format("%.1f", entry.y) + ", " + String.format("%.1f", entry.z) + ")§r" +
                " regla=§d" + entry.accessRule + "§r";
    }
}

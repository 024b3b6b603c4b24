// Stand-in for the game's launcher: plays Minecraft's part for the mod in one JVM. It runs the mod's entry points
// through the Fabric loader stand-in, starts an integrated server (run folder, world folder, one world per dimension)
// with one client, and drives both with console verbs (join, commands, tick, use, place, screen, stop, ...), printing
// what the mod sends back. The same verbs are offered in-process to tests: start(runDir), run(line), close().
package net.minecraft.launch;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Stream;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.impl.networking.LocalNetwork;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_3908;
import net.minecraft.class_3929;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_5321;
import net.minecraft.class_5481;
import net.minecraft.class_634;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8710;
import net.minecraft.class_9062;
import net.minecraft.server.MinecraftServer;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class Launcher implements AutoCloseable {
    private static final String[] ACTION_RESULTS = {"SUCCESS", "CONSUME", "CONSUME_PARTIAL", "PASS", "FAIL"};
    private static final String[] ITEM_ACTION_RESULTS = {"SUCCESS", "CONSUME", "CONSUME_PARTIAL",
            "PASS_TO_DEFAULT_BLOCK_INTERACTION", "SKIP_DEFAULT_BLOCK_INTERACTION", "FAIL"};

    // The mod's entry points, the client and the launcher's own listeners exist once per JVM, as in the game;
    // the integrated server is started anew by each start().
    private static boolean gameStarted;
    private static class_310 client;
    private static Launcher current;

    private final Path runDir;
    private final boolean captureLogs;
    private final MinecraftServer server;
    private final CommandDispatcher<FabricClientCommandSource> clientDispatcher = new CommandDispatcher<>();
    private final ClientSource clientSource = new ClientSource();
    private final Map<String, class_3222> players = new LinkedHashMap<>();
    private final Map<class_3222, int[]> seen = new IdentityHashMap<>();
    private final int[] clientSeen = new int[2];
    private final StringBuilder out = new StringBuilder();
    private final String startOutput;
    private class_3222 clientPlayer;
    private class_437 shownScreen;
    private final long tickNanos = Long.getLong("odyssey.tickMillis", 50L) * 1_000_000L;
    private long lastTick = System.nanoTime();
    private boolean stopped;
    private RuntimeException failure;

    private Launcher(Path runDir, boolean captureLogs) {
        this.runDir = runDir.toAbsolutePath().normalize();
        this.captureLogs = captureLogs;
        System.setProperty("odyssey.runDir", this.runDir.toString());
        this.server = new MinecraftServer(this.runDir.resolve("world"));
        this.startOutput = capture(this::startUp);
        if (failure != null) {
            stopped = true;
            if (current == this) {
                current = null;
            }
        }
    }

    /**
     * Starts the mod (once per JVM), the integrated server in that run folder and the client. Log lines written
     * meanwhile are kept in the output. Throws if the start fails; the message carries what it printed.
     */
    public static Launcher start(Path runDir) {
        Launcher launcher = new Launcher(runDir, true);
        if (launcher.failure != null) {
            throw new IllegalStateException("The start failed:\n" + launcher.startOutput, launcher.failure);
        }
        return launcher;
    }

    /** What the start printed: the mod's start-up messages and log lines. */
    public String startOutput() {
        return startOutput;
    }

    public MinecraftServer server() {
        return server;
    }

    public static class_310 client() {
        return client;
    }

    /** The online player of that name (any case), or null. */
    public class_3222 player(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    /** Runs one console line and returns what it printed. */
    public String run(String line) {
        return capture(() -> verb(line.strip()));
    }

    @Override
    public void close() {
        if (!stopped) {
            run("stop");
        }
    }

    public static void main(String[] args) throws IOException {
        Path runDir = Path.of(System.getProperty("odyssey.runDir", "run"));
        Launcher launcher = new Launcher(runDir, false);
        System.out.print(launcher.startOutput);
        System.out.flush();
        if (launcher.failure != null) {
            System.exit(1);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!launcher.stopped && (line = in.readLine()) != null) {
            System.out.print(launcher.run(line));
            System.out.flush();
        }
        if (!launcher.stopped) {
            System.out.print(launcher.run("stop"));
            System.out.flush();
        }
    }

    // ---- start-up ----

    private void startUp() {
        if (current != null && !current.stopped) {
            throw new IllegalStateException("Another launcher is still running; stop it first");
        }
        current = this;
        startGame();
        server.consoleOutput = text -> print("[console] " + text.getString());
        print("[start] run folder " + runDir);
        List<class_5321<class_1937>> keys = new ArrayList<>();
        keys.add(class_1937.field_25179);
        for (class_2960 id : declaredDimensions()) {
            keys.add(class_5321.method_29179(class_7924.field_41223, id));
        }
        for (class_5321<class_1937> key : keys) {
            server.addWorld(key, createWorld(key));
        }
        print("[start] worlds " + keys.stream().map(k -> k.method_29177().toString()).toList());
        // This fires after the worlds exist, whereas in the game SERVER_STARTING comes before any
        // world is loaded.
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        ResourceManagerHelper.get(class_3264.field_14190).reload(new class_3300() {
        });
        // The registry access argument is null here, where Fabric passes the server's command
        // registry access.
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(), null,
                class_2170.class_5364.field_25421);
        // The client's registry access is null here too, unlike Fabric, which passes one.
        ClientCommandRegistrationCallback.EVENT.invoker().register(clientDispatcher, null);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        settle();
        print("[start] server started");
    }

    /** Once per JVM: main entry points, the client, client entry points, client resources, CLIENT_STARTED. */
    private void startGame() {
        if (gameStarted) {
            return;
        }
        gameStarted = true;
        class_2246.field_10124.method_9564(); // loading Blocks registers the vanilla blocks, as the bootstrap does
        FabricLoader loader = FabricLoader.getInstance();
        for (ModInitializer entry : loader.getEntrypoints("main", ModInitializer.class)) {
            print("[start] main " + entry.getClass().getName());
            entry.onInitialize();
        }
        client = new class_310(runDir.toFile());
        client.resourceManager = new class_3300() {
        };
        LocalNetwork.addListener((toClient, player, payload) -> {
            if (current != null) {
                current.payloadSent(toClient, player, payload);
            }
        });
        ScreenEvents.AFTER_INIT.register((c, screen, width, height) -> {
            if (current != null) {
                current.screenInitialised(screen);
            }
        });
        Injections.load();
        for (ClientModInitializer entry : loader.getEntrypoints("client", ClientModInitializer.class)) {
            print("[start] client " + entry.getClass().getName());
            entry.onInitializeClient();
        }
        ResourceManagerHelper.get(class_3264.field_14188).reload(client.resourceManager);
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        print("[start] client started");
    }

    /** The dimensions declared as data/NAMESPACE/dimension/PATH.json on the classpath. */
    private static List<class_2960> declaredDimensions() {
        TreeSet<class_2960> ids = new TreeSet<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = Launcher.class.getClassLoader();
            }
            for (URL url : Collections.list(loader.getResources("data"))) {
                URI uri = url.toURI();
                Path data;
                if ("jar".equals(uri.getScheme())) {
                    FileSystem fs;
                    try {
                        fs = FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException e) {
                        fs = FileSystems.getFileSystem(uri);
                    }
                    data = fs.getPath("/data");
                } else if ("file".equals(uri.getScheme())) {
                    data = Path.of(uri);
                } else {
                    continue;
                }
                try (Stream<Path> namespaces = Files.list(data)) {
                    for (Path namespace : namespaces.toList()) {
                        Path folder = namespace.resolve("dimension");
                        if (!Files.isDirectory(folder)) {
                            continue;
                        }
                        try (Stream<Path> files = Files.walk(folder)) {
                            files.filter(f -> f.toString().endsWith(".json")).forEach(f -> {
                                String path = folder.relativize(f).toString().replace('\\', '/');
                                ids.add(class_2960.method_60655(namespace.getFileName().toString().replace("/", ""),
                                        path.substring(0, path.length() - ".json".length())));
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not list the dimensions on the classpath", e);
        }
        return new ArrayList<>(ids);
    }

    // ---- the world stand-in's hooks ----

    /** The overworld keeps its data in the world folder, every other dimension in dimensions/NAMESPACE/PATH. */
    private class_3218 createWorld(class_5321<class_1937> key) {
        class_2960 id = key.method_29177();
        Path folder = key.equals(class_1937.field_25179) ? server.getWorldDir()
                : server.getWorldDir().resolve("dimensions").resolve(id.method_12836()).resolve(id.method_12832());
        return new class_3218(server, key, folder);
    }

    private void tickWorld(class_3218 world) {
        world.method_18765(() -> true);
    }

    private void saveAll() {
        for (class_3218 world : server.method_3738()) {
            world.save();
        }
    }

    private class_638 createClientWorld() {
        return new ClientWorld();
    }

    // ---- verbs ----

    private void verb(String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        if (stopped) {
            print("[error] the server is stopped");
            return;
        }
        try {
            dispatch(line);
        } catch (VerbException e) {
            print("[error] " + e.getMessage());
        } catch (CommandSyntaxException e) {
            print("[error] " + e.getMessage());
        } catch (RuntimeException | LinkageError e) {
            print("[error] " + e);
            e.printStackTrace();
        }
        if (!stopped) {
            try {
                settle();
            } catch (RuntimeException e) {
                print("[error] " + e);
                e.printStackTrace();
            }
        }
    }

    private void dispatch(String line) throws CommandSyntaxException {
        if (line.startsWith("/")) {
            server.method_3734().method_44252(server.method_3739(), line.substring(1));
            return;
        }
        int colon = line.indexOf(':');
        if (colon > 0 && line.substring(0, colon).matches("[A-Za-z0-9_]+")
                && line.substring(colon + 1).stripLeading().startsWith("/")) {
            playerCommand(player(line.substring(0, colon), true), line.substring(colon + 1).strip().substring(1));
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "join" -> join(arg(a, 1, "join NAME [op]"), a.length > 2 && a[2].equalsIgnoreCase("op"));
            case "leave" -> leave(player(arg(a, 1, "leave NAME"), true));
            case "tick" -> tick(a.length > 1 ? integer(a[1]) : 1);
            case "give" -> give(player(arg(a, 1, "give NAME ITEM [COUNT]"), true), arg(a, 2, "give NAME ITEM [COUNT]"),
                    a.length > 3 ? integer(a[3]) : 1);
            case "tp" -> teleport(player(arg(a, 1, "tp NAME X Y Z [DIMENSION]"), true), a);
            case "entities" -> entities(player(arg(a, 1, "entities NAME"), true));
            case "look" -> look(player(arg(a, 1, "look NAME X Y Z"), true), pos(a, 2));
            case "select" -> select(player(arg(a, 1, "select NAME SLOT"), true), integer(arg(a, 2, "select NAME SLOT")));
            case "inv" -> inventory(player(arg(a, 1, "inv NAME"), true));
            case "slot" -> slotClick(integer(arg(a, 1, "slot ID [BUTTON] [pickup|quick|swap]")),
                    a.length > 2 ? integer(a[2]) : 0, a.length > 3 ? a[3].toLowerCase(Locale.ROOT) : "pickup");
            case "move" -> move(player(arg(a, 1, "move NAME X Y Z"), true), a);
            case "use" -> use(player(arg(a, 1, "use NAME [X Y Z [FACE]]"), true), a.length >= 5 ? pos(a, 2) : null,
                    a.length > 5 ? face(a[5]) : class_2350.field_11036);
            case "place" -> place(player(arg(a, 1, "place NAME BLOCK X Y Z"), true), arg(a, 2, "place NAME BLOCK X Y Z"),
                    pos(a, 3));
            case "break" -> breakBlock(player(arg(a, 1, "break NAME X Y Z"), true), pos(a, 2));
            case "hit" -> hit(player(arg(a, 1, "hit NAME X Y Z"), true), pos(a, 2));
            case "interact" -> interact(player(arg(a, 1, "interact NAME ENTITY_ID"), true),
                    arg(a, 2, "interact NAME ENTITY_ID"));
            case "throw" -> throwBall(player(arg(a, 1, "throw NAME ENTITY_ID"), true), arg(a, 2, "throw NAME ENTITY_ID"));
            case "battle" -> battle(player(arg(a, 1, "battle NAME win|lose|flee"), true),
                    arg(a, 2, "battle NAME win|lose|flee").toLowerCase(Locale.ROOT));
            case "pokegive" -> pokegive(player(arg(a, 1, "pokegive NAME POKEMON_PROPERTIES"), true),
                    line.substring(line.indexOf(a[1]) + a[1].length()).strip());
            case "screen" -> screen();
            case "click" -> click(line.substring(a[0].length()).strip());
            case "mouse" -> mouse(number(arg(a, 1, "mouse X Y [BUTTON]")), number(arg(a, 2, "mouse X Y [BUTTON]")),
                    a.length > 3 ? integer(a[3]) : 0);
            case "key" -> key(keyCode(arg(a, 1, "key CODE")));
            case "type" -> type(line.substring(a[0].length()).strip());
            case "scroll" -> scroll(number(arg(a, 1, "scroll AMOUNT")));
            case "sneak" -> sneak(player(arg(a, 1, "sneak NAME [on|off]"), true), a.length < 3 || !a[2].equalsIgnoreCase("off"));
            case "wait" -> waitFor(integer(arg(a, 1, "wait MS")));
            case "save" -> save();
            case "stop" -> stop();
            case "help" -> print("[help] join NAME [op] | leave NAME | NAME: /command | /command | tick [N] | "
                    + "tp NAME X Y Z [DIMENSION] | look NAME X Y Z | give NAME ITEM [COUNT] | select NAME SLOT | inv NAME | move NAME X Y Z | slot ID [BUTTON] [pickup|quick|swap] | use NAME [X Y Z [FACE]] | place NAME BLOCK X Y Z | "
                    + "break NAME X Y Z | hit NAME X Y Z | entities NAME | interact NAME ENTITY_ID | throw NAME ENTITY_ID | battle NAME win|lose|flee | "
                    + "pokegive NAME SPECIES [level=N shiny ...] | screen | click LABEL | mouse X Y [BUTTON] | key CODE | type TEXT | scroll AMOUNT | sneak NAME [on|off] | wait MS | save | stop");
            default -> throw new VerbException("unknown verb: " + line + " (try help)");
        }
    }

    private void join(String name, boolean op) {
        if (!name.matches("[A-Za-z0-9_]{1,16}")) {
            throw new VerbException("not a player name: " + name);
        }
        if (player(name) != null) {
            throw new VerbException(name + " is already online");
        }
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)),
                name);
        class_3218 world = server.method_30002();
        class_3222 player = new class_3222(server, world, profile);
        class_2338 spawn = world.method_43126();
        player.method_5808(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0.0F, 0.0F);
        player.setPermissionLevel(op ? 4 : 0);
        players.put(name.toLowerCase(Locale.ROOT), player);
        seen.put(player, new int[4]);
        server.method_3760().addPlayer(player);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(player, world);
        if (clientPlayer == null) {
            clientPlayer = player;
            LocalNetwork.setClientPlayer(player);
            class_634 handler = new class_634(command -> playerCommand(player, command));
            for (class_3222 online : server.method_3760().method_14571()) {
                handler.addPlayer(online.method_7334());
            }
            class_746 own = new class_746(createClientWorld(), profile, handler);
            client.field_1724 = own;
            client.field_1687 = (class_638) own.method_37908();
            client.field_1761 = new class_636(this::screenHandlerButton);
            clientSeen[0] = own.messages.size();
            clientSeen[1] = own.overlayMessages.size();
            syncClient();
        } else if (client.field_1724 != null) {
            client.field_1724.field_3944.addPlayer(profile);
        }
        print("[join] " + name + (op ? " (op)" : "") + (player == clientPlayer ? " (client)" : "") + " uuid "
                + profile.getId());
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987,
                payload -> ServerPlayNetworking.send(player, payload), server);
    }

    private void leave(class_3222 player) {
        disconnect(player);
        result("[leave] " + player.method_5820());
    }

    private void disconnect(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        // Cobblemon stops the battle of a player who leaves, without a result.
        if (BattleRegistry.getBattleByParticipatingPlayer(player) != null) {
            BattleRegistry.getBattleByParticipatingPlayer(player).end();
        }
        flush();
        server.method_3760().removePlayer(player);
        players.remove(player.method_5820().toLowerCase(Locale.ROOT));
        seen.remove(player);
        player.method_31472();
        if (player == clientPlayer) {
            class_746 own = client.field_1724;
            if (own != null) {
                ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(own.field_3944, client);
            }
            client.method_1507(null);
            client.runTasks();
            flush();
            client.field_1724 = null;
            client.field_1687 = null;
            client.field_1761 = null;
            client.field_1765 = null;
            clientPlayer = null;
            LocalNetwork.setClientPlayer(null);
        }
    }

    /** A command typed by a player: client commands the server does not know run on the client, as Fabric does. */
    private void playerCommand(class_3222 player, String command) {
        String root = command.split(" ", 2)[0];
        if (player == clientPlayer && server.method_3734().method_9235().getRoot().getChild(root) == null
                && clientDispatcher.getRoot().getChild(root) != null) {
            try {
                clientDispatcher.execute(command, clientSource);
            } catch (CommandSyntaxException e) {
                client.field_1724.method_7353(class_2561.method_43470(e.getMessage()), false);
            }
            return;
        }
        server.method_3734().method_44252(player.method_5671(), command);
    }

    private void tick(int count) {
        if (count < 1) {
            throw new VerbException("tick count must be at least 1");
        }
        for (int i = 0; i < count && !stopped; i++) {
            pace();
            ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server);
            server.tick();
            for (class_3218 world : server.method_3738()) {
                tickWorld(world);
            }
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            server.runTasks();
            flush();
            syncClient();
            client.method_1574();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            frame();
            flush();
        }
        result("[tick] " + server.method_3780());
    }

    /** Ticks come at the game's pace (odyssey.tickMillis, default 50 ms; 0 runs them at once), as the mod's timers expect. */
    private void pace() {
        long wait = lastTick + tickNanos - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        lastTick = System.nanoTime();
    }

    private void teleport(class_3222 player, String[] a) {
        class_2338 pos = pos(a, 2);
        class_3218 world = player.method_51469();
        if (a.length > 5) {
            class_2960 id = a[5].contains(":") ? class_2960.method_60654(a[5]) : ids(a[5]).get(0);
            world = server.method_3847(class_5321.method_29179(class_7924.field_41223, id));
            if (world == null && !a[5].contains(":")) {
                world = server.method_3847(class_5321.method_29179(class_7924.field_41223, ids(a[5]).get(1)));
            }
            if (world == null) {
                throw new VerbException("no dimension " + a[5]);
            }
        }
        player.method_14251(world, pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5,
                player.method_36454(), player.method_36455());
        result("[tp] " + player.method_5820() + " to " + text(pos) + " in " + world.method_27983().method_29177());
    }

    /** Turns the player to face the centre of that block; the client's crosshair is on it. */
    private void look(class_3222 player, class_2338 pos) {
        double dx = pos.method_10263() + 0.5 - player.method_23317();
        double dy = pos.method_10264() + 0.5 - (player.method_23318() + player.method_5751());
        double dz = pos.method_10260() + 0.5 - player.method_23321();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) Math.toDegrees(Math.atan2(-dy, Math.sqrt(dx * dx + dz * dz)));
        player.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), yaw, pitch);
        if (player == clientPlayer) {
            syncClient();
            client.field_1765 = hit(pos);
        }
        result("[look] " + player.method_5820() + " at " + text(pos) + " yaw " + Math.round(yaw) + " pitch " + Math.round(pitch));
    }

    private void give(class_3222 player, String itemId, int count) {
        class_1792 item = item(itemId);
        class_1799 stack = new class_1799(item, count);
        String text = stack.toString();
        if (!player.method_7270(stack) && !stack.method_7960()) {
            player.method_7328(stack, false);
            result("[give] " + player.method_5820() + " inventory full; dropped " + stack);
        }
        result("[give] " + player.method_5820() + " " + text);
    }

    private void select(class_3222 player, int slot) {
        if (slot < 0 || slot > 8) {
            throw new VerbException("hotbar slot must be 0-8");
        }
        player.method_31548().field_7545 = slot;
        result("[select] " + player.method_5820() + " holds " + player.method_6047());
    }

    private void inventory(class_3222 player) {
        class_1661 inventory = player.method_31548();
        for (int i = 0; i < inventory.field_7547.size(); i++) {
            if (!inventory.field_7547.get(i).method_7960()) {
                print("[inv] " + player.method_5820() + " " + i + (i == inventory.field_7545 ? "*" : "") + " "
                        + inventory.field_7547.get(i));
            }
        }
        if (!inventory.field_7544.get(0).method_7960()) {
            print("[inv] " + player.method_5820() + " offhand " + inventory.field_7544.get(0));
        }
    }

    /** A movement packet: the player is now at X Y Z (decimals allowed), standing on the ground. */
    private void move(class_3222 player, String[] a) {
        if (a.length < 5) {
            throw new VerbException("usage: move NAME X Y Z");
        }
        // The position is taken as given, with none of the speed or collision checks the game's
        // server makes on a movement packet.
        player.method_5814(number(a[2]), number(a[3]), number(a[4]));
        player.method_24830(true);
        result("[move] " + player.method_5820() + " at " + a[2] + " " + a[3] + " " + a[4]);
    }

    private void use(class_3222 player, class_2338 pos, class_2350 face) {
        class_3218 world = player.method_51469();
        for (class_1268 hand : class_1268.values()) {
            class_1269 result = class_1269.field_5811;
            if (pos != null) {
                // UseBlockCallback runs only with the server player on this path; Fabric also
                // fires it on the client before the packet is sent.
                result = useOnBlock(player, world, hand, new class_3965(class_243.method_24953(pos), face, pos, false));
                result("[use] " + player.method_5820() + " on " + world.method_8320(pos) + " at " + text(pos) + " -> "
                        + name(result));
                if (result.method_23665() || result == class_1269.field_5814) {
                    return;
                }
            }
            class_1799 stack = player.method_5998(hand);
            if (!stack.method_7960()) {
                if (player == clientPlayer && client.field_1724 != null) {
                    // The client's side of the right click runs first; only a success is sent on to the server.
                    syncClient();
                    class_1269 own = UseItemCallback.EVENT.invoker().interact(client.field_1724, client.field_1687, hand)
                            .method_5467();
                    if (own != class_1269.field_5811) {
                        result("[use] " + player.method_5820() + " " + stack + " on the client -> " + name(own));
                        if (own != class_1269.field_5812) {
                            return;
                        }
                    }
                }
                result = useItem(player, world, hand);
                result("[use] " + player.method_5820() + " " + stack + " -> " + name(result));
                if (result.method_23665() || result == class_1269.field_5814) {
                    return;
                }
            }
        }
    }

    private class_1269 useOnBlock(class_3222 player, class_3218 world, class_1268 hand, class_3965 hit) {
        class_1269 event = UseBlockCallback.EVENT.invoker().interact(player, world, hand, hit);
        if (event != class_1269.field_5811) {
            return event;
        }
        class_2338 pos = hit.method_17777();
        class_2680 state = world.method_8320(pos);
        class_1799 stack = player.method_5998(hand);
        boolean holding = !player.method_6047().method_7960() || !player.method_6079().method_7960();
        if (!(player.method_5715() && holding)) {
            class_9062 withItem = state.method_55780(stack, world, player, hand, hit);
            if (withItem.ordinal() <= 2) {
                return class_1269.values()[withItem.ordinal()];
            }
            if (withItem == class_9062.field_47731 && hand == class_1268.field_5808) {
                class_1269 onUse = state.method_55781(world, player, hit);
                if (onUse.method_23665()) {
                    return onUse;
                }
            }
        }
        if (!stack.method_7960() && !player.method_7357().method_7904(stack.method_7909())) {
            // The item's useOnBlock is called directly, whereas the game goes through the stack's
            // own useOnBlock.
            return stack.method_7909().method_7884(new class_1838(player, hand, hit));
        }
        return class_1269.field_5811;
    }

    private class_1269 useItem(class_3222 player, class_3218 world, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (player.method_7357().method_7904(stack.method_7909())) {
            return class_1269.field_5811;
        }
        class_1271<class_1799> event = UseItemCallback.EVENT.invoker().interact(player, world, hand);
        if (event.method_5467() != class_1269.field_5811) {
            if (event.method_5466() != null && event.method_5466() != stack) {
                setStackInHand(player, hand, event.method_5466());
            }
            return event.method_5467();
        }
        // The game's item use also notes the stack's damage and use time before it decides the
        // hand is unchanged; only identity and count are compared here.
        int count = stack.method_7947();
        class_1271<class_1799> result = stack.method_7909().method_7836(world, player, hand);
        class_1799 value = result.method_5466();
        if (value != null && (value != stack || value.method_7947() != count)) {
            setStackInHand(player, hand, value.method_7960() ? class_1799.field_8037 : value);
        }
        return result.method_5467();
    }

    private void place(class_3222 player, String blockId, class_2338 pos) {
        class_2248 block = block(blockId);
        class_3218 world = player.method_51469();
        class_3965 hit = hit(pos);
        class_1792 item = block.method_8389();
        class_1799 held = player.method_6047();
        // Unlike a right click in the game, the block need not be held: a new one-item stack is
        // placed from whenever the main hand holds something else.
        class_1799 stack = held.method_31574(item) && item != class_2246.field_10124.method_8389() ? held : new class_1799(item);
        class_1269 result;
        if (item instanceof class_1747 blockItem && item != class_2246.field_10124.method_8389()) {
            result = blockItem.method_7712(new class_1750(world, player, class_1268.field_5808, stack, hit));
        } else {
            class_1750 context = new class_1750(world, player, class_1268.field_5808, stack, hit);
            class_2680 state = context.method_7716() ? block.method_9605(context) : null;
            if (state != null && world.method_8652(context.method_8037(), state, 11)) {
                block.method_9567(world, context.method_8037(), world.method_8320(context.method_8037()), player, stack);
                result = class_1269.field_21466;
            } else {
                result = class_1269.field_5814;
            }
        }
        result("[place] " + player.method_5820() + " " + blockId + " at " + text(pos) + " -> " + name(result) + "; now "
                + world.method_8320(pos));
    }

    private void breakBlock(class_3222 player, class_2338 pos) {
        class_3218 world = player.method_51469();
        class_2680 state = world.method_8320(pos);
        if (state.method_26215()) {
            result("[break] nothing at " + text(pos));
            return;
        }
        class_2586 blockEntity = world.method_8321(pos);
        // A refusal fires no PlayerBlockBreakEvents.CANCELED from this method, which Fabric fires
        // when a real break is cancelled.
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, player, pos, state, blockEntity)) {
            result("[break] " + player.method_5820() + " " + state + " at " + text(pos) + " cancelled");
            return;
        }
        // No game-mode or tool check is made first; the game refuses the break in adventure or
        // spectator mode and when the held item cannot mine.
        class_2248 block = state.method_26204();
        block.method_9576(world, pos, state, player);
        // Only the block's own break call and the removal run here: no drops, no tool damage and
        // no PlayerBlockBreakEvents.AFTER, all of which the game's block breaking has.
        boolean removed = world.method_8650(pos, false);
        result("[break] " + player.method_5820() + " " + state + " at " + text(pos) + (removed ? " removed" : " kept")
                + "; now " + world.method_8320(pos));
    }

    private void hit(class_3222 player, class_2338 pos) {
        if (player != clientPlayer || client.field_1724 == null) {
            throw new VerbException("hit is the client's left click: only " + (clientPlayer == null ? "the client's player"
                    : clientPlayer.method_5820()) + " can hit");
        }
        syncClient();
        class_3965 hit = hit(pos);
        client.field_1765 = hit;
        if (ClientPreAttackCallback.EVENT.invoker().onClientPlayerPreAttack(client, client.field_1724, 1)) {
            result("[hit] " + player.method_5820() + " at " + text(pos) + " cancelled by the client");
            return;
        }
        class_3218 world = player.method_51469();
        class_2680 state = world.method_8320(pos);
        if (state.method_26215()) {
            result("[hit] " + player.method_5820() + " hits the air at " + text(pos));
            return;
        }
        // The game fires Fabric's AttackBlockCallback when a player starts hitting a block; this
        // method does not invoke it.
        state.method_26179(world, pos, player);
        result("[hit] " + player.method_5820() + " starts breaking " + state + " at " + text(pos));
        float delta = state.method_26165(player, world, pos);
        // Only an instant break happens; the progress a held button builds over ticks in the game
        // is not kept, so a block with a delta under 1 stays.
        if (player.method_7337() || delta >= 1.0F) {
            breakBlock(player, pos);
        }
    }

    private void interact(class_3222 player, String target) {
        class_1297 entity = entity(player, target);
        class_3218 world = player.method_51469();
        class_1268 hand = class_1268.field_5808;
        // UseEntityCallback is fired only with the server player here; Fabric also runs it on the
        // client before the packet is sent.
        class_1269 result = UseEntityCallback.EVENT.invoker().interact(player, world, hand, entity, null);
        if (result == class_1269.field_5811) {
            class_1799 stack = player.method_5998(hand);
            result = entity.method_5688(player, hand);
            if (!result.method_23665() && !stack.method_7960() && entity instanceof class_1309 living) {
                class_1269 onEntity = stack.method_7909().method_7847(stack, player, living, hand);
                result = onEntity.method_23665() ? onEntity : class_1269.field_5811;
            }
        }
        result("[interact] " + player.method_5820() + " with " + entity.method_5477().getString() + " (#"
                + entity.method_5628() + ") -> " + name(result));
    }

    /** The entities of the player's world (players left out), with the ids interact takes. */
    private void entities(class_3222 player) {
        class_3218 world = player.method_51469();
        int count = 0;
        for (class_1297 entity : world.method_27909()) {
            if (entity instanceof class_1657) {
                continue;
            }
            count++;
            print("[entity] #" + entity.method_5628() + " " + entity.getClass().getSimpleName() + " \""
                    + entity.method_5477().getString() + "\" at " + text(entity.method_24515()) + " uuid " + entity.method_5667());
        }
        print("[entities] " + count + " in " + world.method_27983().method_29177());
    }

    /** Cobblemon's /pokegive: a new Pokémon from the properties (e.g. "pikachu level=20") joins the party. */
    private void pokegive(class_3222 player, String properties) {
        if (properties.isEmpty()) {
            throw new VerbException("pokegive NAME SPECIES [level=N shiny ...]");
        }
        PokemonProperties parsed = PokemonProperties.Companion.parse(properties);
        if (parsed.getSpecies() == null || PokemonSpecies.getByName(parsed.getSpecies()) == null) {
            throw new VerbException("unknown species in \"" + properties + "\"");
        }
        Pokemon pokemon = parsed.create(player);
        boolean added = Cobblemon.INSTANCE.getStorage().getParty(player).add(pokemon);
        result("[pokegive] " + player.method_5820() + " " + pokemon + (added ? "" : " (party and PC full)"));
    }

    /** The player throws one Poké Ball from the main hand at that Pokémon; the ball hits it (Cobblemon's capture). */
    private void throwBall(class_3222 player, String target) {
        class_1297 entity = entity(player, target);
        class_1799 held = player.method_6047();
        if (!(entity instanceof com.cobblemon.mod.common.entity.pokemon.PokemonEntity pokemon)
                || !(held.method_7909() instanceof com.cobblemon.mod.common.item.PokeBallItem)) {
            throw new VerbException("throw needs a ball in the main hand and a Pokémon");
        }
        class_1799 ball = held.method_7972();
        ball.method_7939(1);
        held.method_7934(1);
        boolean caught = new com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity(player.method_51469(), player, ball)
                .capture(pokemon);
        result("[throw] " + player.method_5820() + " " + ball + " at " + entity.method_5477().getString() + " (#"
                + entity.method_5628() + ") -> " + (caught ? "caught" : "not caught"));
    }

    private void battle(class_3222 player, String outcome) {
        if (!outcome.equals("win") && !outcome.equals("lose") && !outcome.equals("flee")) {
            throw new VerbException("battle NAME win|lose|flee");
        }
        if (!BattleRegistry.endPlayerBattle(player, outcome)) {
            result("[battle] " + player.method_5820() + " has no open battle");
            return;
        }
        result("[battle] " + player.method_5820() + " " + outcome);
    }

    private void screen() {
        class_437 screen = client.field_1755;
        if (screen == null) {
            print("[screen] none");
            return;
        }
        print("[screen] " + screen.getClass().getName() + " \"" + screen.method_25440().getString() + "\"");
        Frame context = render(screen);
        for (String text : context.drawnTexts()) {
            print("[text] " + text);
        }
        for (class_339 button : buttons(screen)) {
            print("[button] " + button.method_25369().getString() + (button.field_22763 ? "" : " (inactive)"));
        }
    }

    /** One frame of the screen (and the buttons Fabric listeners added), drawn into a context that keeps the texts. */
    private static Frame render(class_437 screen) {
        Frame context = new Frame(client);
        screen.method_25394(context, -1, -1, 0.0F);
        for (class_339 button : Screens.getButtons(screen)) {
            button.method_25394(context, -1, -1, 0.0F);
        }
        return context;
    }

    private void click(String label) {
        class_437 screen = openScreen();
        if (label.isEmpty()) {
            throw new VerbException("click LABEL");
        }
        List<class_339> buttons = buttons(screen);
        class_339 target = null;
        for (class_339 button : buttons) {
            if (button.field_22764 && button.method_25369().getString().strip().equals(label)) {
                target = button;
                break;
            }
        }
        if (target == null) {
            for (class_339 button : buttons) {
                if (button.field_22764 && button.method_25369().getString().strip().equalsIgnoreCase(label)) {
                    target = button;
                    break;
                }
            }
        }
        if (target == null) {
            Frame.Drawn drawn = render(screen).find(label);
            if (drawn != null) {
                // A label the screen draws itself: click where it is drawn, as a player would.
                result("[click] \"" + drawn.text() + "\" drawn at " + Math.round(drawn.centerX()) + " "
                        + Math.round(drawn.centerY()));
                screen.method_25402(drawn.centerX(), drawn.centerY(), 0);
                screen.method_25406(drawn.centerX(), drawn.centerY(), 0);
                return;
            }
            throw new VerbException("no button \"" + label + "\" on " + screen.getClass().getSimpleName() + "; buttons: "
                    + buttons.stream().map(b -> "\"" + b.method_25369().getString() + "\"").toList());
        }
        if (!target.field_22763) {
            result("[click] \"" + label + "\" is inactive");
            return;
        }
        double x = target.method_46426() + target.method_25368() / 2.0;
        double y = target.method_46427() + target.method_25364() / 2.0;
        result("[click] \"" + target.method_25369().getString() + "\"");
        class_364 first = null;
        for (class_364 child : screen.method_25396()) {
            if (child.method_25405(x, y)) {
                first = child;
                break;
            }
        }
        if (first == target) {
            screen.method_25402(x, y, 0);
            screen.method_25406(x, y, 0);
        } else {
            target.method_25402(x, y, 0);
        }
    }

    private void mouse(double x, double y, int button) {
        if (Injections.run("method_1601", "HEAD", 0L, button, 1, 0)) {
            Injections.run("method_1601", "HEAD", 0L, button, 0, 0);
            result("[mouse] button " + button + " taken by the mod's mixin");
            return;
        }
        class_437 screen = openScreen();
        render(screen); // the game draws a frame before a click reaches the screen (some lay out while drawing)
        boolean handled = screen.method_25402(x, y, button);
        screen.method_25406(x, y, button);
        result("[mouse] " + x + " " + y + " button " + button + (handled ? " handled" : " not handled"));
    }

    /** A key press goes to the open screen; in game, E opens the inventory as its key binding does. */
    private void key(int code) {
        class_437 screen = client.field_1755;
        if (Injections.run("method_1466", "HEAD", 0L, code, 0, 1, 0)) {
            Injections.run("method_1466", "HEAD", 0L, code, 0, 0, 0);
            result("[key] " + code + " taken by the mod's mixin");
        } else if (screen != null) {
            client.field_1774.method_1466(0L, code, 0, 1, 0);
            result("[key] " + code + " to " + screen.getClass().getSimpleName());
        } else if (code == 'E' && client.field_1724 != null) {
            result("[key] " + code + " opens the inventory");
            client.method_1507(new class_490(client.field_1724));
        } else {
            result("[key] " + code + " in game: no screen is open");
        }
    }

    /** The player holds (on) or releases (off) the sneak key. */
    private void sneak(class_3222 player, boolean on) {
        player.method_5660(on);
        if (player == clientPlayer && client.field_1724 != null) {
            client.field_1724.method_5660(on);
        }
        result("[sneak] " + player.method_5820() + (on ? " sneaks" : " stands"));
    }

    /** A mouse wheel turn: the mod's mixins on the mouse first, then the open screen. */
    private void scroll(double amount) {
        if (Injections.run("method_1598", "HEAD", 0L, 0.0, amount)) {
            result("[scroll] " + amount + " taken by the mod's mixin");
            return;
        }
        boolean handled = openScreen().method_25401(0.0, 0.0, 0.0, amount);
        result("[scroll] " + amount + (handled ? " handled" : " not handled"));
    }

    /** One rendered frame as the mod's mixins see it: the start of GameRenderer.render, the end of its world pass. */
    private void frame() {
        Injections.run("method_3192", "HEAD", null, true);
        Injections.run("method_3188", "RETURN", (Object) null);
    }

    /** Real time passes (client animations and timers read the clock), then the queued tasks run. */
    private void waitFor(int millis) {
        try {
            Thread.sleep(Math.max(0, millis));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        result("[wait] " + millis + " ms");
    }

    private void type(String text) {
        class_437 screen = openScreen();
        text.codePoints().forEach(c -> client.field_1774.method_1457(0L, c, 0));
        result("[type] \"" + text + "\" to " + screen.getClass().getSimpleName());
    }

    private void save() {
        saveAll();
        result("[save] saved " + server.getWorldDir());
    }

    private void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        flush();
        for (class_3222 player : new ArrayList<>(players.values())) {
            disconnect(player);
        }
        saveAll();
        server.stop();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        stopped = true;
        flush();
        print("[stop] server stopped");
    }

    // ---- the connection's part: tasks, screens, client state ----

    /** Runs what the verb left queued on the server and the client, as the next frames would. */
    private void settle() {
        for (int i = 0; i < 4; i++) {
            flush();
            server.runTasks();
            flush();
            syncClient();
            client.runTasks();
        }
        flush();
    }

    /** Mirrors the client's player from its server player: position, world, selected slot and inventory. */
    private void syncClient() {
        class_746 own = client.field_1724;
        if (own == null || clientPlayer == null) {
            return;
        }
        own.method_5808(clientPlayer.method_23317(), clientPlayer.method_23318(), clientPlayer.method_23321(),
                clientPlayer.method_36454(), clientPlayer.method_36455());
        class_1661 from = clientPlayer.method_31548();
        class_1661 to = own.method_31548();
        copy(from.field_7547, to.field_7547);
        copy(from.field_7548, to.field_7548);
        copy(from.field_7544, to.field_7544);
        to.field_7545 = from.field_7545;
        if (own.field_7512 != own.field_7498 && clientPlayer.field_7512.field_7763 == own.field_7512.field_7763) {
            clientPlayer.field_7512.syncTo(own.field_7512);
        }
    }

    private static void copy(List<class_1799> from, List<class_1799> to) {
        for (int i = 0; i < from.size() && i < to.size(); i++) {
            class_1799 stack = from.get(i);
            class_1799 mirror = to.get(i);
            if (!class_1799.method_31577(stack, mirror) || stack.method_7947() != mirror.method_7947()) {
                to.set(i, stack.method_7972());
            }
        }
    }

    /** The client clicked a slot of its open handled screen: the server player's handler gets the click. */
    private void slotClick(int slotId, int button, String action) {
        if (clientPlayer == null) {
            throw new VerbException("no client player");
        }
        class_1713 type = switch (action) {
            case "pickup" -> class_1713.field_7790;
            case "quick" -> class_1713.field_7794;
            case "swap" -> class_1713.field_7791;
            default -> throw new VerbException("slot ID [BUTTON] [pickup|quick|swap]");
        };
        class_1703 handler = clientPlayer.field_7512;
        // No sync id or revision is checked, unlike the game's slot-click handling, so the click
        // goes to whatever handler the server player has open.
        handler.method_7593(slotId, button, type, clientPlayer);
        handler.method_7623();
        result("[slot] " + clientPlayer.method_5820() + " " + action + " slot " + slotId + " button " + button + "; cursor "
                + handler.method_34255());
    }

    /** The client clicked a button of its open handled screen: the server player's handler gets it. */
    private void screenHandlerButton(int syncId, int buttonId) {
        if (clientPlayer == null) {
            return;
        }
        class_1703 handler = clientPlayer.field_7512;
        if (handler.field_7763 != syncId) {
            result("[menu] button " + buttonId + " for a closed menu (sync id " + syncId + ")");
            return;
        }
        // Spectators and handlers the player can no longer use are not refused here as they are in
        // the game, and contents are synced whether or not the button was accepted.
        boolean accepted = handler.method_7604(clientPlayer, buttonId);
        handler.method_7623();
        result("[menu] " + clientPlayer.method_5820() + " button " + buttonId + (accepted ? " accepted" : " refused"));
    }

    /** A menu the server opened for the client's player is shown by the client, as the open-screen packet does. */
    private void openClientMenu(class_3908 factory, class_1703 serverHandler) {
        class_746 own = client.field_1724;
        if (own == null) {
            return;
        }
        syncClient();
        class_1703 handler = serverHandler.method_17358().create(serverHandler.field_7763, own.method_31548());
        class_437 screen = class_3929.createScreen(serverHandler.method_17358(), handler, own.method_31548(),
                factory.method_5476());
        if (screen == null) {
            print("[menu] no screen is registered for " + factory.method_5476().getString());
            return;
        }
        own.field_7512 = handler;
        client.method_1507(screen);
    }

    private void screenInitialised(class_437 screen) {
        if (screen != shownScreen) {
            flush();
            shownScreen = screen;
            print("[screen opened] " + screen.getClass().getName() + " \"" + screen.method_25440().getString() + "\"");
        }
    }

    private void payloadSent(boolean toClient, class_3222 player, class_8710 payload) {
        flush();
        print("[payload " + (toClient ? "S2C " : "C2S ") + player.method_5820() + "] " + LocalNetwork.typeName(payload));
    }

    /** Prints what players were sent since the last flush: messages, packets, menus; and a closed client screen. */
    private void flush() {
        for (class_3222 player : new ArrayList<>(seen.keySet())) {
            int[] at = seen.get(player);
            String name = player.method_5820();
            for (; at[0] < player.messages.size(); at[0]++) {
                class_2561 message = player.messages.get(at[0]);
                boolean overlay = at[1] < player.overlayMessages.size() && player.overlayMessages.get(at[1]) == message;
                if (overlay) {
                    at[1]++;
                }
                print("[to " + name + (overlay ? " actionbar] " : "] ") + message.getString());
            }
            List<class_2596<?>> packets = player.field_13987.sentPackets;
            for (; at[2] < packets.size(); at[2]++) {
                print("[packet " + name + "] " + packets.get(at[2]));
            }
            while (at[3] < player.openedHandlers.size()) {
                int index = at[3]++; // counted before the client opens it: opening the screen flushes again
                class_3908 factory = player.openedFactories.get(index);
                print("[menu " + name + "] " + factory.method_5476().getString());
                if (player == clientPlayer) {
                    openClientMenu(factory, player.openedHandlers.get(index));
                }
            }
        }
        class_746 own = client == null ? null : client.field_1724;
        if (own != null) {
            for (; clientSeen[0] < own.messages.size(); clientSeen[0]++) {
                class_2561 message = own.messages.get(clientSeen[0]);
                boolean overlay = clientSeen[1] < own.overlayMessages.size()
                        && own.overlayMessages.get(clientSeen[1]) == message;
                if (overlay) {
                    clientSeen[1]++;
                }
                print("[client " + own.method_5820() + (overlay ? " actionbar] " : "] ") + message.getString());
            }
        }
        if (client != null && client.field_1755 == null && shownScreen != null) {
            shownScreen = null;
            print("[screen closed]");
        }
    }

    // ---- helpers ----

    /** Prints a verb's own report after what the mod sent while the verb ran. */
    private void result(String line) {
        flush();
        print(line);
    }

    /** Appends a line; a text of several lines gets the first line's [tag] on each of them. */
    private void print(String line) {
        String[] lines = line.split("\\R", -1);
        String tag = lines.length > 1 && line.startsWith("[") && line.indexOf("] ") > 0
                ? line.substring(0, line.indexOf("] ") + 2) : "";
        out.append(lines[0]).append('\n');
        for (int i = 1; i < lines.length; i++) {
            out.append(tag).append(lines[i]).append('\n');
        }
    }

    /** Runs the action and returns what it printed; when capturing, the lines written to stdout/stderr go in as [log]. */
    private String capture(Runnable action) {
        out.setLength(0);
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        LogLines logs = new LogLines();
        if (captureLogs) {
            System.setOut(new PrintStream(new Tee(oldOut, logs), true, StandardCharsets.UTF_8));
            System.setErr(new PrintStream(new Tee(oldErr, logs), true, StandardCharsets.UTF_8));
        }
        try {
            action.run();
        } catch (RuntimeException e) {
            failure = e;
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            print("[error] " + e);
            System.err.print(trace);
        } finally {
            if (captureLogs) {
                System.out.flush();
                System.err.flush();
                System.setOut(oldOut);
                System.setErr(oldErr);
                logs.end();
            }
        }
        String result = out.toString();
        out.setLength(0);
        return result;
    }

    private class_3222 player(String name, boolean required) {
        class_3222 player = player(name);
        if (player == null && required) {
            throw new VerbException("no player " + name + " is online");
        }
        return player;
    }

    private class_437 openScreen() {
        class_437 screen = client.field_1755;
        if (screen == null) {
            throw new VerbException("no screen is open");
        }
        return screen;
    }

    private static List<class_339> buttons(class_437 screen) {
        List<class_339> buttons = new ArrayList<>();
        for (class_364 child : screen.method_25396()) {
            if (child instanceof class_339 widget) {
                buttons.add(widget);
            }
        }
        for (class_339 widget : Screens.getButtons(screen)) {
            if (!buttons.contains(widget)) {
                buttons.add(widget);
            }
        }
        return buttons;
    }

    private static class_1792 item(String id) {
        class_1792 air = class_2246.field_10124.method_8389();
        for (class_2960 candidate : ids(id)) {
            class_1792 item = class_7923.field_41178.method_10223(candidate);
            if (item != null && item != air && class_7923.field_41178.method_10250(candidate)) {
                return item;
            }
        }
        throw new VerbException("unknown item " + id);
    }

    private static class_2248 block(String id) {
        for (class_2960 candidate : ids(id)) {
            if (class_7923.field_41175.method_10250(candidate)) {
                return class_7923.field_41175.method_10223(candidate);
            }
        }
        throw new VerbException("unknown block " + id);
    }

    /** The id as typed; without a namespace, minecraft and then the mod's namespace. */
    private static List<class_2960> ids(String id) {
        if (id.contains(":")) {
            return List.of(class_2960.method_60654(id));
        }
        return List.of(class_2960.method_60655("minecraft", id), class_2960.method_60655("cobble_go_odyssey", id));
    }

    private class_1297 entity(class_3222 player, String target) {
        class_1297 found = null;
        List<class_3218> worlds = new ArrayList<>();
        // Other dimensions are searched too, after the player's own; the game's interact packet
        // finds entities only in the player's world.
        worlds.add(player.method_51469());
        for (class_3218 world : server.method_3738()) {
            if (world != player.method_51469()) {
                worlds.add(world);
            }
        }
        if (target.matches("-?\\d+")) {
            int id = Integer.parseInt(target);
            for (class_3218 world : worlds) {
                found = world.method_8469(id);
                if (found != null) {
                    break;
                }
            }
        } else {
            UUID uuid;
            try {
                uuid = UUID.fromString(target);
            } catch (IllegalArgumentException e) {
                throw new VerbException("ENTITY_ID is a number or a UUID: " + target);
            }
            for (class_3218 world : worlds) {
                found = world.method_14190(uuid);
                if (found != null) {
                    break;
                }
            }
        }
        if (found == null) {
            throw new VerbException("no entity " + target);
        }
        return found;
    }

    private static void setStackInHand(class_1657 player, class_1268 hand, class_1799 stack) {
        class_1661 inventory = player.method_31548();
        if (hand == class_1268.field_5810) {
            inventory.field_7544.set(0, stack);
        } else {
            inventory.field_7547.set(inventory.field_7545, stack);
        }
    }

    /** The clicked face by name (up, down, north, south, east, west). */
    private static class_2350 face(String name) {
        for (class_2350 face : class_2350.values()) {
            if (face.method_15434().equalsIgnoreCase(name)) {
                return face;
            }
        }
        throw new VerbException("unknown face " + name + " (up, down, north, south, east, west)");
    }

    private static class_3965 hit(class_2338 pos) {
        return new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
    }

    private static String name(class_1269 result) {
        return ACTION_RESULTS[result.ordinal()];
    }

    private static String text(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }

    private static String arg(String[] a, int index, String usage) {
        if (a.length <= index) {
            throw new VerbException("usage: " + usage);
        }
        return a[index];
    }

    private static class_2338 pos(String[] a, int from) {
        if (a.length < from + 3) {
            throw new VerbException("expected X Y Z");
        }
        return new class_2338(integer(a[from]), integer(a[from + 1]), integer(a[from + 2]));
    }

    private static int integer(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new VerbException("not a whole number: " + text);
        }
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new VerbException("not a number: " + text);
        }
    }

    /** A GLFW key code, a key name (ESCAPE, ENTER, TAB, BACKSPACE, LEFT, RIGHT, UP, DOWN, SPACE) or one letter/digit. */
    private static int keyCode(String text) {
        return switch (text.toUpperCase(Locale.ROOT)) {
            case "ESCAPE", "ESC" -> 256;
            case "ENTER" -> 257;
            case "TAB" -> 258;
            case "BACKSPACE" -> 259;
            case "RIGHT" -> 262;
            case "LEFT" -> 263;
            case "DOWN" -> 264;
            case "UP" -> 265;
            case "SPACE" -> 32;
            default -> {
                if (text.matches("\\d{2,}")) {
                    yield Integer.parseInt(text);
                }
                if (text.length() == 1 && Character.isLetterOrDigit(text.charAt(0))) {
                    yield Character.toUpperCase(text.charAt(0));
                }
                throw new VerbException("unknown key " + text);
            }
        };
    }

    /** A verb that cannot run as typed; printed as an error line. */
    private static final class VerbException extends RuntimeException {
        VerbException(String message) {
            super(message);
        }
    }

    /** Turns what is written into [log] lines of the output, in place. */
    private final class LogLines extends OutputStream {
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        @Override
        public void write(int b) {
            if (b == '\n') {
                end();
            } else if (b != '\r') {
                line.write(b);
            }
        }

        void end() {
            if (line.size() > 0) {
                out.append("[log] ").append(line.toString(StandardCharsets.UTF_8)).append('\n');
                line.reset();
            }
        }
    }

    /** Writes to the original stream and keeps a copy. */
    private static final class Tee extends OutputStream {
        private final OutputStream first;
        private final OutputStream second;

        Tee(OutputStream first, OutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void write(int b) throws IOException {
            first.write(b);
            second.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            first.write(b, off, len);
            second.write(b, off, len);
        }

        @Override
        public void flush() throws IOException {
            first.flush();
            second.flush();
        }
    }

    /** A drawing context that also keeps where each text is drawn on the screen (after the matrix transforms). */
    private static final class Frame extends class_332 {
        private final List<Drawn> drawn = new ArrayList<>();

        Frame(class_310 client) {
            super(client, client.method_22940().method_23000());
        }

        record Drawn(String text, float x, float y, float width, float height) {
            double centerX() {
                return x + width / 2.0;
            }

            double centerY() {
                return y + height / 2.0;
            }
        }

        /** The drawn text equal to the label (formatting codes and case aside), last drawn first. */
        Drawn find(String label) {
            String wanted = plain(label);
            for (int i = drawn.size() - 1; i >= 0; i--) {
                if (plain(drawn.get(i).text()).equals(wanted)) {
                    return drawn.get(i);
                }
            }
            return null;
        }

        private static String plain(String text) {
            return text.replaceAll("§.", "").strip().toLowerCase(Locale.ROOT);
        }

        private void keep(int before, class_327 renderer, int x, int y, boolean centered) {
            List<String> texts = drawnTexts();
            Matrix4f matrix = method_51448().method_23760().method_23761();
            for (int i = before; i < texts.size(); i++) {
                String text = texts.get(i);
                int width = renderer.method_1727(text);
                float left = centered ? x - width / 2.0F : x;
                Vector3f from = matrix.transformPosition(new Vector3f(left, y, 0.0F));
                Vector3f to = matrix.transformPosition(new Vector3f(left + width, y + 9, 0.0F));
                drawn.add(new Drawn(text, Math.min(from.x, to.x), Math.min(from.y, to.y), Math.abs(to.x - from.x),
                        Math.abs(to.y - from.y)));
            }
        }

        @Override
        public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
            int before = drawnTexts().size();
            super.method_25300(renderer, text, centerX, y, color);
            keep(before, renderer, centerX, y, true);
        }

        @Override
        public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
            int before = drawnTexts().size();
            super.method_27534(renderer, text, centerX, y, color);
            keep(before, renderer, centerX, y, true);
        }

        @Override
        public void method_35719(class_327 renderer, class_5481 text, int centerX, int y, int color) {
            int before = drawnTexts().size();
            super.method_35719(renderer, text, centerX, y, color);
            keep(before, renderer, centerX, y, true);
        }

        @Override
        public int method_25303(class_327 renderer, String text, int x, int y, int color) {
            int before = drawnTexts().size();
            int end = super.method_25303(renderer, text, x, y, color);
            keep(before, renderer, x, y, false);
            return end;
        }

        @Override
        public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
            int before = drawnTexts().size();
            int end = super.method_51433(renderer, text, x, y, color, shadow);
            keep(before, renderer, x, y, false);
            return end;
        }

        @Override
        public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
            int before = drawnTexts().size();
            int end = super.method_51439(renderer, text, x, y, color, shadow);
            keep(before, renderer, x, y, false);
            return end;
        }

        @Override
        public int method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) {
            int before = drawnTexts().size();
            int end = super.method_51430(renderer, text, x, y, color, shadow);
            keep(before, renderer, x, y, false);
            return end;
        }
    }

    /** The client's world: it shows the blocks, block entities and entities of the world the client's player is in. */
    private static final class ClientWorld extends class_638 {
        private static class_3218 shown() {
            Launcher launcher = current;
            return launcher == null || launcher.clientPlayer == null ? null : launcher.clientPlayer.method_51469();
        }

        @Override
        public class_5321<class_1937> method_27983() {
            class_3218 world = shown();
            return world == null ? super.method_27983() : world.method_27983();
        }

        @Override
        public long method_8510() {
            class_3218 world = shown();
            return world == null ? super.method_8510() : world.method_8510();
        }

        @Override
        public class_2680 method_8320(class_2338 pos) {
            class_3218 world = shown();
            return world == null ? super.method_8320(pos) : world.method_8320(pos);
        }

        @Override
        public class_2586 method_8321(class_2338 pos) {
            class_3218 world = shown();
            return world == null ? super.method_8321(pos) : world.method_8321(pos);
        }

        @Override
        public class_1297 method_8469(int id) {
            class_3218 world = shown();
            return world == null ? super.method_8469(id) : world.method_8469(id);
        }
    }

    /** The source of the client's own commands: feedback is shown to the client's player. */
    private final class ClientSource implements FabricClientCommandSource {
        @Override
        public void sendFeedback(class_2561 message) {
            if (client.field_1724 != null) {
                client.field_1724.method_7353(message, false);
            }
        }
    }
}

// Stand-in for Minecraft's MinecraftServer: the integrated server of one run. Holds the worlds by key, the player
// manager, the tick counter, the command manager and the console's command source, a queue of tasks run on the
// next tick, the advancements, and the world folder that save paths resolve under.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2989;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_3738;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_5455;

public class MinecraftServer implements Executor {
    private final Path worldDir;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(this);
    private final class_2170 commandManager = new class_2170();
    private final class_2989 advancementLoader = new class_2989();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    /** Every message sent to the console, in order. */
    public final List<class_2561> consoleMessages = new ArrayList<>();
    /** Where console messages are also written; prints to standard output unless the launcher replaces it. */
    public Consumer<class_2561> consoleOutput = text -> System.out.println("[Server] " + text.getString());
    private int ticks;
    private boolean running = true;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public Path getWorldDir() {
        return worldDir;
    }

    /** Adds a world under its key (the launcher creates the overworld and the mod's dimensions). */
    public void addWorld(class_5321<class_1937> key, class_3218 world) {
        worlds.put(key, world);
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public class_3218 method_30002() {
        // If no overworld is registered, this stub returns the first added world (null only when
        // there are none), where Minecraft returns null.
        class_3218 overworld = worlds.get(class_1937.field_25179);
        return overworld != null || worlds.isEmpty() ? overworld : worlds.values().iterator().next();
    }

    public Iterable<class_3218> method_3738() {
        return worlds.values();
    }

    /**
     * Always the same fixed registry manager, not one built from this server's loaded data.
     */
    public class_5455 method_30611() {
        return class_5455.field_40585;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public class_2989 method_3851() {
        return advancementLoader;
    }

    public class_2168 method_3739() {
        // The source always sits at the origin, where Minecraft places the console source at the
        // overworld spawn.
        return new class_2168(this, method_30002(), null, new class_243(0, 0, 0), 4, "Server", class_2561.method_43470("Server"));
    }

    public void method_43496(class_2561 message) {
        consoleMessages.add(message);
        if (consoleOutput != null) {
            consoleOutput.accept(message);
        }
    }

    public int method_3780() {
        return ticks;
    }

    /**
     * One server tick: advances the counter, runs the tasks queued before it and ticks the online players (the
     * worlds, which tick the other entities, are ticked by the launcher).
     */
    public void tick() {
        ticks++;
        runTasks();
        for (class_3222 player : new ArrayList<>(playerManager.method_14571())) {
            player.method_5773();
        }
    }

    /** Runs the queued tasks, including those they queue in turn. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public void method_18858(class_3738 task) {
        tasks.add(task);
    }

    @Override
    public void execute(Runnable runnable) {
        tasks.add(runnable);
    }

    public CompletableFuture<Void> submit(Runnable runnable) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                runnable.run();
                future.complete(null);
            } catch (RuntimeException e) {
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    public <V> CompletableFuture<V> submit(Supplier<V> supplier) {
        CompletableFuture<V> future = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                future.complete(supplier.get());
            } catch (RuntimeException e) {
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    /** A folder under the world folder (ROOT is the world folder itself). */
    public Path method_27050(class_5218 savePath) {
        if (savePath == class_5218.field_24188) {
            return worldDir;
        }
        String relative = String.valueOf(savePath);
        return worldDir.resolve(relative.startsWith("/") ? relative.substring(1) : relative).normalize();
    }

    public boolean method_3816() {
        return false;
    }

    public boolean method_3806() {
        return running;
    }

    public void stop() {
        running = false;
    }
}

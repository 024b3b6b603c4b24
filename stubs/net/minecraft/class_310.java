// Stand-in for Minecraft's MinecraftClient (class_310): the one client of the start, with its player, world, open screen,
// options and a queue of tasks that the start drains on the client tick.
package net.minecraft;

import java.io.File;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public class_239 field_1765;
    public class_636 field_1761;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    public final class_309 field_1774 = new class_309(this);
    public final class_312 field_1729 = new class_312();
    public final File field_1697;
    public class_3300 resourceManager;
    private final class_1041 window = new class_1041(854, 480, 2);
    private final class_1144 soundManager = new class_1144();
    private final class_374 toastManager = new class_374();
    private final class_1142 musicTracker = new class_1142();
    private final class_1060 textureManager = new class_1060();
    private final class_1071 skinProvider = new class_1071();
    private final class_4599 bufferBuilders = new class_4599();
    private final class_276 framebuffer = new class_276(854, 480);
    /**
     * The tick delta is always 1.0 here, whatever argument is passed, while Minecraft's counter
     * gives a partial tick that changes from frame to frame.
     */
    private final class_9779 renderTickCounter = ignoreFreeze -> 1.0F;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

    public class_310(File runDirectory) {
        this.field_1697 = runDirectory;
        instance = this;
    }

    public static class_310 method_1551() {
        // When no client exists yet, this stub makes one in the odyssey.runDir folder (default
        // run), while Minecraft's getInstance only returns the instance already made.
        if (instance == null) {
            new class_310(new File(System.getProperty("odyssey.runDir", "run")));
        }
        return instance;
    }

    /** Queues a task for the client thread; {@link #runTasks()} runs the queue in order. */
    @Override
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Runs every queued task, including those queued while draining. */
    public void runTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    /** The client's own tick: queued tasks, the open screen's tick and the sounds. Fabric's tick events are the start's. */
    public void method_1574() {
        runTasks();
        if (field_1755 != null) {
            field_1755.method_25393();
        }
        soundManager.tick();
        runTasks();
    }

    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null && old != screen) {
            old.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_374 method_1566() {
        return toastManager;
    }

    public class_1142 method_1538() {
        return musicTracker;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_1071 method_1582() {
        return skinProvider;
    }

    public class_4599 method_22940() {
        return bufferBuilders;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    public class_9779 method_60646() {
        return renderTickCounter;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    public class_634 method_1562() {
        return field_1724 == null ? null : field_1724.field_3944;
    }
}
